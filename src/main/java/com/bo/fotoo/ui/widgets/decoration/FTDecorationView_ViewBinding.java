/*
 * Wires the views of a decoration layout into the fields of an FTDecorationView. The constructor
 * looks up each view by resource id inside the given source view and assigns it to the matching
 * target field. The fields cover the time and date block, the weather block and the photo details
 * block. It must run on a source view that already holds that layout, and unbind() does nothing.
 */
package com.bo.fotoo.ui.widgets.decoration;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bo.fotoo.R;

public class FTDecorationView_ViewBinding implements Unbinder {
  public FTDecorationView_ViewBinding(FTDecorationView target, View source) {
    target.mRootTime = Utils.b(source, R.id.root_container_time, "field 'mRootTime'", ViewGroup.class);
    target.mContainerTime = Utils.b(source, R.id.date_time_container, "field 'mContainerTime'", LinearLayout.class);
    target.mTvTime = Utils.b(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
    target.mTvDate = Utils.b(source, R.id.tv_date, "field 'mTvDate'", TextView.class);
    // Only the weather divider is looked up with findRequiredView, which returns a plain View, so
    // mDividerWeather is typed as View rather than a subclass. Its quoted field name labels
    // ButterKnife's error when that id is absent.
    target.mDividerWeather = Utils.findRequiredView(source, R.id.divider_weather, "field 'mDividerWeather'");
    target.mLayoutWeather = Utils.b(source, R.id.layout_weather, "field 'mLayoutWeather'", ViewGroup.class);
    target.mIvWeatherIcon = Utils.b(source, R.id.iv_weather_icon, "field 'mIvWeatherIcon'", ImageView.class);
    target.mTvWeather = Utils.b(source, R.id.tv_weather, "field 'mTvWeather'", TextView.class);
    target.mRootDetails = Utils.b(source, R.id.root_container_details, "field 'mRootDetails'", ViewGroup.class);
    target.mContentDetails = Utils.b(source, R.id.content_container_details, "field 'mContentDetails'", ViewGroup.class);
    target.mTvPhotoName = Utils.b(source, R.id.tv_photo_name, "field 'mTvPhotoName'", TextView.class);
    target.mTvPhotoParentName = Utils.b(source, R.id.tv_photo_parent, "field 'mTvPhotoParentName'", TextView.class);
    target.mTvPhotoTimeTaken = Utils.b(source, R.id.tv_photo_time_taken, "field 'mTvPhotoTimeTaken'", TextView.class);
    target.mTvPhotoLocation = Utils.b(source, R.id.tv_photo_location, "field 'mTvPhotoLocation'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
