/*
 * Binds the four views of FilesSendActivity by id, checking that each has the expected type, and
 * sets them to null again on unbind.
 */
package com.galvolix.sendo.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvolix.sendo.R;

public class FilesSendActivity_ViewBinding implements Unbinder {
    private FilesSendActivity target;

    public FilesSendActivity_ViewBinding(FilesSendActivity target) {
        // Views are looked up from the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    public FilesSendActivity_ViewBinding(FilesSendActivity target, View source) {
        this.target = target;

        target.mListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mListView'", ListView.class);
        target.mBtnClose = Utils.findRequiredViewAsType(source, R.id.btn_close, "field 'mBtnClose'", FrameLayout.class);
        target.mCancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'mCancel'", FrameLayout.class);
        target.mTxtCancel = Utils.findRequiredViewAsType(source, R.id.txt_cancel, "field 'mTxtCancel'", TextView.class);
    }

    @Override
    public void unbind() {
        FilesSendActivity target = this.target;
        // Unbinding is allowed only once; a second call throws because target has already been
        // cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mListView = null;
        target.mBtnClose = null;
        target.mCancel = null;
        target.mTxtCancel = null;
    }
}
