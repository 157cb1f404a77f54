package com.galvolix.sendo.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvolix.sendo.R;
import com.galvolix.sendo.adapter.ShareSheetAdapter;
import com.galvolix.sendo.model.AppItem;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

/**
 * Bottom sheet that shows share targets under a title, four to a row, through ShareSheetAdapter
 * (which sorts the given list in place). A tap hands the sheet, the tapped position and its app to
 * the listener, which decides whether to dismiss.
 */
public class ShareBottomSheetDialog extends BottomSheetDialogFragment {

    private static final String TAG = "ShareBottomSheetDialog";

    private String mTitle;
    private ArrayList<AppItem> mItems;
    private OnSheetItemClickListener mListener;

    public static void show(AppCompatActivity activity, String title, ArrayList<AppItem> items,
                            OnSheetItemClickListener listener) {
        ShareBottomSheetDialog dialog = new ShareBottomSheetDialog();
        dialog.mTitle = title;
        dialog.mItems = items;
        dialog.mListener = listener;
        dialog.show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A sheet recreated by the system has lost its list and listener, so it closes.
        if (mItems == null) {
            dismissAllowingStateLoss();
            return null;
        }
        View view = inflater.inflate(R.layout.share_bottom_sheet, container, false);
        ((TextView) view.findViewById(R.id.tv_sheet_title)).setText(mTitle);
        RecyclerView list = view.findViewById(R.id.rv_sheet_items);
        list.setLayoutManager(new GridLayoutManager(getContext(), 4));
        list.setAdapter(new ShareSheetAdapter(getContext(), mItems, new ShareSheetAdapter.SheetItemListener() {
            @Override
            public void onItemClick(AppItem item, int position) {
                mListener.onItemClick(ShareBottomSheetDialog.this, position, item);
            }
        }));
        return view;
    }

    public interface OnSheetItemClickListener {
        void onItemClick(BottomSheetDialogFragment dialog, int which, AppItem item);
    }
}
