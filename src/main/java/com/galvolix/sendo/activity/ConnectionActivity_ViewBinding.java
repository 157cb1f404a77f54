/*
 * Connects ConnectionActivity's spinner field to the view with id spin_kit_wave, found in the
 * decor view or a given root, and clears it again on unbind.
 */
package com.galvolix.sendo.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvolix.sendo.R;
import com.github.ybq.android.spinkit.SpinKitView;

public class ConnectionActivity_ViewBinding implements Unbinder {
    private ConnectionActivity target;

    public ConnectionActivity_ViewBinding(ConnectionActivity connectionActivity) {
        this(connectionActivity, connectionActivity.getWindow().getDecorView());
    }

    public ConnectionActivity_ViewBinding(ConnectionActivity connectionActivity, View view) {
        this.target = connectionActivity;
        // Throws if the id is missing or the view is not a SpinKitView.
        connectionActivity.mSpinKitView = Utils.findRequiredViewAsType(view, R.id.spin_kit_wave, "field 'mSpinKitView'", SpinKitView.class);
    }

    @Override
    public void unbind() {
        ConnectionActivity connectionActivity = this.target;
        // Unbinding twice throws, because the first call sets target to null.
        if (connectionActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        connectionActivity.mSpinKitView = null;
    }
}
