/*
 * Holds typed references to the views of the decorations_settings layout, obtained through inflate
 * or bind. inflate inflates without attaching, adds the root to parent only when asked, then
 * passes the root to bind. bind looks up each required child by id in a fixed order and stops at
 * the first one missing, throwing with that id's resource name. All fields are final and set once,
 * so a binding matches one inflated tree.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.FTTextItemView;
import com.bo.fotoo.ui.widgets.decoration.FTDecorationView;
import com.bosphere.verticalslider.VerticalSlider;

/**
 * The decorations overview: a preview over a background picture, the size slider with its
 * percentage, and the rows to the time and photo details screens.
 */
public final class DecorationsSettingsBinding {
  /**
   * Returned by getRoot. bind casts whatever root it gets to FrameLayout, so the layout's root
   * must be one.
   */
  private final FrameLayout rootView;

  public final ImageView imageBackground;

  public final FTDecorationView decorationView;

  /**
   * Typed as a plain View, so a view of any type with id layout_size_control binds.
   */
  public final View layoutSizeFactor;

  public final VerticalSlider sliderSizeFactor;

  public final TextView textSizeFactor;

  public final FTTextItemView itemTime;

  public final FTTextItemView itemPhotoDetails;

  private DecorationsSettingsBinding(FrameLayout rootView, ImageView imageBackground,
      FTDecorationView decorationView, View layoutSizeFactor, VerticalSlider sliderSizeFactor,
      TextView textSizeFactor, FTTextItemView itemTime, FTTextItemView itemPhotoDetails) {
    this.rootView = rootView;
    this.imageBackground = imageBackground;
    this.decorationView = decorationView;
    this.layoutSizeFactor = layoutSizeFactor;
    this.sliderSizeFactor = sliderSizeFactor;
    this.textSizeFactor = textSizeFactor;
    this.itemTime = itemTime;
    this.itemPhotoDetails = itemPhotoDetails;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static DecorationsSettingsBinding inflate(LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a parent and stays unattached.
    return inflate(inflater, null, false);
  }

  public static DecorationsSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated with parent but not attached, so the root takes its layout params from parent. It
    // is added by hand only when asked, and parent must not be null in that case.
    View root = inflater.inflate(R.layout.decorations_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DecorationsSettingsBinding bind(View rootView) {
    int id;
    // Each lookup stores its id first. A null result breaks out of this block past the return,
    // leaving id at the first view not found.
    missingId: {
      id = R.id.iv_image;
      ImageView imageBackground = ViewBindings.findChildViewById(rootView, id);
      if (imageBackground == null) {
        break missingId;
      }
      id = R.id.decorations;
      FTDecorationView decorationView = ViewBindings.findChildViewById(rootView, id);
      if (decorationView == null) {
        break missingId;
      }
      id = R.id.layout_size_control;
      View layoutSizeFactor = ViewBindings.findChildViewById(rootView, id);
      if (layoutSizeFactor == null) {
        break missingId;
      }
      id = R.id.slider_size;
      VerticalSlider sliderSizeFactor = ViewBindings.findChildViewById(rootView, id);
      if (sliderSizeFactor == null) {
        break missingId;
      }
      id = R.id.slider_percent;
      TextView textSizeFactor = ViewBindings.findChildViewById(rootView, id);
      if (textSizeFactor == null) {
        break missingId;
      }
      id = R.id.layout_date_time;
      FTTextItemView itemTime = ViewBindings.findChildViewById(rootView, id);
      if (itemTime == null) {
        break missingId;
      }
      id = R.id.layout_photo_details;
      FTTextItemView itemPhotoDetails = ViewBindings.findChildViewById(rootView, id);
      if (itemPhotoDetails == null) {
        break missingId;
      }
      // Reached only when all seven views were found. The root cast happens here, after the
      // lookups.
      return new DecorationsSettingsBinding((FrameLayout) rootView, imageBackground,
          decorationView, layoutSizeFactor, sliderSizeFactor, textSizeFactor, itemTime,
          itemPhotoDetails);
    }
    // Example: if slider_size is missing and the three views before it were found, the message
    // ends in the resource name of R.id.slider_size, in the form package:id/slider_size.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
