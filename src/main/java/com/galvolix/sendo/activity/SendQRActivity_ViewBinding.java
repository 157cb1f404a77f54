/*
 * Fills SendQRActivity's file-count text, QR image and pulsator fields from its view tree, and
 * sets them back to null on unbind, for ButterKnife.bind on that activity.
 */
package com.galvolix.sendo.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvolix.sendo.R;
import pl.bclogic.pulsator4droid.library.PulsatorLayout;

public class SendQRActivity_ViewBinding implements Unbinder {
  private SendQRActivity target;

  @UiThread
  public SendQRActivity_ViewBinding(SendQRActivity target) {
    // With no root given, views are looked up from the window's decor view, so the content view
    // must be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SendQRActivity_ViewBinding(SendQRActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not the expected type; the quoted
    // field name appears only in that error.
    target.mTextNumFiles = Utils.findRequiredViewAsType(source, R.id.text_num_files, "field 'mTextNumFiles'", TextView.class);
    target.mQrcode = Utils.findRequiredViewAsType(source, R.id.qrcode, "field 'mQrcode'", ImageView.class);
    target.mPulsator = Utils.findRequiredViewAsType(source, R.id.pulsator, "field 'mPulsator'", PulsatorLayout.class);
  }

  @Override
  public void unbind() {
    SendQRActivity target = this.target;
    // Unbinding twice throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextNumFiles = null;
    target.mQrcode = null;
    target.mPulsator = null;
  }
}
