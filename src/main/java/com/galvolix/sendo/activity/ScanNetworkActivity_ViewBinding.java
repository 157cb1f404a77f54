/*
 * Fills ScanNetworkActivity's three @BindView fields from its view tree and sets them back to null
 * on unbind; ButterKnife.bind in that activity's onCreate relies on this.
 */
package com.galvolix.sendo.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvolix.sendo.R;

public class ScanNetworkActivity_ViewBinding implements Unbinder {
  private ScanNetworkActivity target;

  @UiThread
  public ScanNetworkActivity_ViewBinding(ScanNetworkActivity target) {
    // When no root is given, the search starts from the window's decor view, so the content view
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScanNetworkActivity_ViewBinding(ScanNetworkActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // field name is used only in that error message.
    target.mQrcodeScan = Utils.findRequiredViewAsType(source, R.id.qrcode_scan, "field 'mQrcodeScan'", FrameLayout.class);
    target.mDeviceScanList = Utils.findRequiredViewAsType(source, R.id.devices_scan_list, "field 'mDeviceScanList'", ListView.class);
    target.mDeviceScanProgress = Utils.findRequiredViewAsType(source, R.id.devices_scan_progress, "field 'mDeviceScanProgress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ScanNetworkActivity target = this.target;
    // A second unbind throws, because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mQrcodeScan = null;
    target.mDeviceScanList = null;
    target.mDeviceScanProgress = null;
  }
}
