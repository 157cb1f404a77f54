/*
 * Browses external storage as a list, starting from its root directory. Tapping a folder descends
 * into it, and tapping a file toggles its selection through the host activity's CallBack. The back
 * button or onBackPressed climbs to the parent directory; at the start directory it asks the host
 * to finish. refreshFilesList rebuilds the entries from mCurrentDir, marks each as checked by
 * asking CallBack, and updates the path label, the back button and isRootReached.
 */
package com.galvolix.sendo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvolix.sendo.R;
import com.galvolix.sendo.adapter.FilesAdapter;
import com.galvolix.sendo.model.FileItem;
import com.galvolix.sendo.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class FilesFragment extends BaseFragment implements View.OnClickListener {


    @BindView(R.id.lv_files_explorer)
    ListView mListView;
    @BindView(R.id.tv_no_files)
    TextView mNoFiles;

    @BindView(R.id.detail_label)
    TextView mDetailsLabel;
    @BindView(R.id.back_btn)
    ImageView mBack;

    private File mCurrentDir;
    /**
     * Evaluated once, when the class is loaded.
     */
    private static final String DEFAULT_INITIAL_DIRECTORY = Environment.getExternalStorageDirectory().getPath();

    FilesAdapter mAdapter;
    /**
     * Static, so all instances share it. It is true when mCurrentDir equals the start directory;
     * refreshFilesList sets it and onBackPressed reads it.
     */
    public static boolean isRootReached = true;
    /**
     * Set in onAttach only when the context implements CallBack and cleared in onDetach, so every
     * use checks it for null.
     */
    CallBack mCallBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_files, container, false);
        ButterKnife.bind(this, view);

        // The adapter starts with a null list, which stays until refreshFilesList first runs in
        // onActivityCreated.
        mAdapter = new FilesAdapter(null, getActivity());
        mListView.setAdapter(mAdapter);
        mCurrentDir = new File(DEFAULT_INITIAL_DIRECTORY);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Anything that is not a regular file, such as a directory, becomes the new
                // current directory.
                File sel = new File(mAdapter.getItem(position).getPath());
                if (sel.isFile()) {
                    FileItem fileItem = mAdapter.getItem(position);
                    if (getActivity() == null || fileItem == null) {
                        return;
                    }
                    if (mCallBack != null) {
                        boolean checked = mCallBack.toggleCheck(fileItem);
                        // Updates the tapped row directly from the state toggleCheck returns,
                        // without redrawing the adapter.
                        view.findViewById(R.id.active).setVisibility(checked ? View.VISIBLE : View.GONE);
                    }
                } else {
                    mCurrentDir = sel;
                    refreshFilesList();
                }
            }
        });
        mBack.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first listing runs here, after onCreateView has set mCurrentDir.
        refreshFilesList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null && context instanceof CallBack) {
            mCallBack = (CallBack) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallBack = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null)
            mAdapter.filter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void refreshFilesList() {

        // Collect files in the current directory
        ArrayList<FileItem> list = new ArrayList<>();

        // Compares path strings: at the start directory the back button is hidden, and in its
        // Download subfolder it is shown.
        if (!mCurrentDir.getPath().equals(DEFAULT_INITIAL_DIRECTORY)) {
            mBack.setVisibility(View.VISIBLE);
            isRootReached = false;
        } else {
            // no parent directories
            isRootReached = true;
            mBack.setVisibility(View.INVISIBLE);
        }
        mDetailsLabel.setText(mCurrentDir.getPath());

        // listFiles returns null for an unreadable path, which is handled like an empty folder.
        File[] files = mCurrentDir.listFiles();
        if (files != null && files.length > 0) {

            for (File file : files) {
                // Hidden files are left out of the list.
                if (!file.isHidden()) {
                    FileItem fileItem = getFileItem(file);
                    fileItem.setChecked(mCallBack != null && mCallBack.isFileChecked(fileItem.getPath()));
                    list.add(fileItem);
                }
            }

        }
        // When nothing is listed, the adapter keeps its previous list while the list view is
        // hidden.
        if (list.size() > 0) {
            mNoFiles.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mAdapter.changeList(list);

        } else {
            mNoFiles.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    private FileItem getFileItem(File file) {
        FileItem item = new FileItem();
        // Size and date are stored both as display strings and as raw values.
        item.setSize(AppUtils.getReadableFileSize(file.length()));
        item.setSizeValue(file.length());
        item.setName(file.getName());
        item.setLastModifiedValue(file.lastModified());
        item.setLastModified(AppUtils.formatDate(file.lastModified()));
        item.setFileType(AppUtils.getFileType(file.getAbsolutePath()));
        item.setPath(file.getAbsolutePath());
        item.setChecked(mCallBack != null && mCallBack.isFileChecked(item.getPath()));
        return item;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Example: in the Download subfolder, back moves to the start directory and sets
        // isRootReached; the next back calls onFinish.
        if (!isRootReached) { // not in root directory
            // At the filesystem root getParentFile returns null, so the directory stays unchanged.
            if (mCurrentDir.getParentFile() != null) {
                mCurrentDir = mCurrentDir.getParentFile();
                refreshFilesList();
            }
        } else {
            if (mCallBack != null) {
                mCallBack.onFinish();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Hides the soft keyboard, then reloads the current directory.
        AppUtils.hideSoftKey(getActivity());
        refreshFilesList();
    }

    @Override
    public void onMore() {

    }

    @Override
    public void onSort(int type) {

    }

    @Override
    public void onReselect() {
        // Skipped before the view exists or while the list is empty.
        if (mListView != null && mAdapter != null && !mAdapter.isEmpty()) {
            mListView.smoothScrollBy(0, 0);
            if (mListView.getFirstVisiblePosition() < 8) {
                mListView.smoothScrollToPosition(0);
            } else {
                mListView.setSelection(0);
            }

        }
    }

    @Override
    public void deselectAll() {
        // Only asks the adapter to redraw; no item's checked flag is changed here.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void checkItem(FileItem fileItem) {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public int getSortType() {
        // Always reports sort type 0; onSort ignores its argument.
        return 0;
    }
}
