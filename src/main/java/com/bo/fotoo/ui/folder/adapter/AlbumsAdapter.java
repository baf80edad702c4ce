/*
 * Extends the folder list so album entries get their own row type and layout, with a thumbnail, a
 * title and a photo count. Album rows are told apart from other rows in getItemViewType and
 * inflated in onCreateViewHolder. AlbumHolder binds them with the base adapter's check state.
 * Tapping anywhere on an album row toggles its checkbox instead of opening the entry, so each
 * change reaches the shared listener through onFolderChecked.
 */
package com.bo.fotoo.ui.folder.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.folder.model.AlbumItem;
import com.bo.fotoo.ui.folder.model.FolderEntry;
import com.bo.fotoo.ui.folder.model.FolderItem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public class AlbumsAdapter extends FoldersAdapter {

  public AlbumsAdapter(FoldersAdapter.OnFolderActionListener listener) {
    super(listener);
  }

  @Override
  public int getItemViewType(int position) {
    // Reads from whichever list is on screen, the same choice the base adapter makes, so positions
    // match what is shown.
    FolderItem item = (isUnfiltered() ? folders : filteredFolders).get(position);
    if (item instanceof AlbumItem) {
      // 101 stays clear of the base adapter's types 1 to 4, so album rows never reuse a folder
      // row's holder.
      return 101;
    }
    return super.getItemViewType(position);
  }

  @Override
  public BaseHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    if (viewType == 101) {
      View view = LayoutInflater.from(viewGroup.getContext()).inflate(
          R.layout.ft_view_list_item_album_with_thumbnail, viewGroup, false);
      return new AlbumHolder(view);
    }
    return super.onCreateViewHolder(viewGroup, viewType);
  }

  class AlbumHolder extends BaseHolder implements View.OnClickListener,
      View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {

    ImageView ivThumbnail;
    TextView tvTitle;
    TextView tvPhotoCount;
    CheckBox cbSelect;

    /**
     * Pixel width read from a dimension resource when the holder's views are bound, and used as
     * the thumbnail's target size.
     */
    int imageSize;

    AlbumHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      if (listener != null) {
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
      }
      cbSelect.setEnabled(true);
      cbSelect.setOnCheckedChangeListener(this);
    }

    @Override
    void bind(FolderItem item) {
      itemView.setTag(item);

      if (item instanceof AlbumItem) {
        AlbumItem album = (AlbumItem) item;
        tvTitle.setText(album.title);
        tvPhotoCount.setText(itemView.getResources().getString(R.string.num_photos, album.count));
        if (!TextUtils.isEmpty(album.thumbnail)) {
          RequestCreator requestCreator;
          // A "http" prefix also covers "https" URLs. Any other non-empty value is loaded as a
          // local file path.
          if (album.thumbnail.startsWith("http")) {
            requestCreator = Picasso.with(itemView.getContext()).load(album.thumbnail);
          } else {
            requestCreator = Picasso.with(itemView.getContext()).load(new File(album.thumbnail));
          }
          requestCreator.a(imageSize, 0);
          requestCreator.c();
          requestCreator.a(R.color.img_placeholder);
          requestCreator.into(ivThumbnail);
        } else {
          // Cancelling any request still pending for this recycled ImageView keeps an earlier
          // row's image from landing after the placeholder is set.
          Picasso.with(itemView.getContext()).cancelRequest(ivThumbnail);
          ivThumbnail.setImageResource(R.color.img_placeholder);
        }
      } else {
        ivThumbnail.setImageResource(R.color.img_placeholder);
        tvTitle.setText(null);
        tvPhotoCount.setText(null);
      }

      // The listener is detached while the box is set from the selection state, so binding a row
      // never reports a check change back to the listener.
      cbSelect.setOnCheckedChangeListener(null);
      if (isItemChecked(item)) {
        cbSelect.setChecked(true);
      } else {
        cbSelect.setChecked(false);
      }
      cbSelect.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      Object object = itemView.getTag();
      if (object instanceof FolderEntry) {
        FolderEntry entry = (FolderEntry) object;
        if (listener != null) {
          listener.onFolderChecked(entry, isChecked);
        }
      }
    }

    @Override
    public void onClick(View v) {
      // A row tap simulates a checkbox tap, which fires onCheckedChanged and so reaches the
      // listener the same way a direct tap on the box does.
      cbSelect.performClick();
    }

    @Override
    public boolean onLongClick(View v) {
      Object tag = itemView.getTag();
      if (tag instanceof FolderEntry) {
        FolderEntry entry = (FolderEntry) tag;
        // The long click counts as consumed only when the listener says the entry is checked.
        return listener.isFolderChecked(entry);
      }
      return false;
    }
  }
}
