/*
 * Attaches the three view fields of an AudioListAdapter.ViewHolder to the views with matching ids
 * in a row, and detaches them in unbind. Utils.findRequiredViewAsType fails if a view is missing
 * or has the wrong type, so the row layout must contain all three ids.
 */
package com.galvolix.sendo.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvolix.sendo.R;

public class AudioListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AudioListAdapter.ViewHolder target;

  public AudioListAdapter$ViewHolder_ViewBinding(AudioListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mAlbumArt = Utils.findRequiredViewAsType(source, R.id.photo, "field 'mAlbumArt'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_audio_title, "field 'mTitle'", TextView.class);
    target.mActive = Utils.findRequiredViewAsType(source, R.id.active, "field 'mActive'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    AudioListAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first call nulls target. Clearing the holder's fields
    // then drops its references to the row's views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAlbumArt = null;
    target.mTitle = null;
    target.mActive = null;
  }
}
