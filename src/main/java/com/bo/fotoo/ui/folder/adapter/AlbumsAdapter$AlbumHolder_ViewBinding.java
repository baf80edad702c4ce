/*
 * Fills an AlbumHolder's view fields from the ids in its inflated row layout and stores the
 * thumbnail width dimension, in pixels, as imageSize. That width is the target size the holder
 * asks for when it loads the thumbnail.
 */
package com.bo.fotoo.ui.folder.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bo.fotoo.R;

public class AlbumsAdapter$AlbumHolder_ViewBinding implements Unbinder {
  public AlbumsAdapter$AlbumHolder_ViewBinding(AlbumsAdapter.AlbumHolder target, View source) {
    target.ivThumbnail = Utils.b(source, R.id.ft_iv_thumbnail, "field 'ivThumbnail'", ImageView.class);
    target.tvTitle = Utils.b(source, R.id.ft_tv_title, "field 'tvTitle'", TextView.class);
    target.tvPhotoCount = Utils.b(source, R.id.ft_tv_photo_count, "field 'tvPhotoCount'", TextView.class);
    target.cbSelect = Utils.b(source, R.id.ft_cb_select, "field 'cbSelect'", CheckBox.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    target.imageSize = res.getDimensionPixelSize(R.dimen.dialog_folder_select_item_thumb_width);
  }

  @Override
  public void unbind() {
  }
}
