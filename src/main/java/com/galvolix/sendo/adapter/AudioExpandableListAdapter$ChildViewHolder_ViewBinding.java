/*
 * Binds the title, checked-marker and album-art views of one audio list row to an
 * AudioExpandableListAdapter.ChildViewHolder, and clears them again on unbind. Each field is
 * looked up by id when the binding is created. Unbinding twice throws, because the target is
 * dropped on the first call.
 */
package com.galvolix.sendo.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvolix.sendo.R;

public class AudioExpandableListAdapter$ChildViewHolder_ViewBinding implements Unbinder {
  private AudioExpandableListAdapter.ChildViewHolder target;

  public AudioExpandableListAdapter$ChildViewHolder_ViewBinding(AudioExpandableListAdapter.ChildViewHolder target,
      View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_audio_title, "field 'mTitle'", TextView.class);
    // The checked marker is found as a plain View with no type check, which matches the field's
    // declared type.
    target.mActive = Utils.findRequiredView(source, R.id.active, "field 'mActive'");
    target.mAlbumArt = Utils.findRequiredViewAsType(source, R.id.photo, "field 'mAlbumArt'", ImageView.class);
  }

  @Override
  public void unbind() {
    AudioExpandableListAdapter.ChildViewHolder target = this.target;
    // The target is set to null before the fields are cleared, so a repeated call is caught here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mActive = null;
    target.mAlbumArt = null;
  }
}
