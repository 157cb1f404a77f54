package com.galvolix.sendo.fragment;

import androidx.fragment.app.Fragment;

import com.galvolix.sendo.model.FileItem;

/**
 * A page of TabsContainer. The host forwards back presses, refreshes, tab reselects and selection
 * clearing to the page it shows; each page gets its CallBack by casting the context it is attached
 * to.
 */
public abstract class BaseFragment extends Fragment {

    public abstract void onBackPressed();

    public abstract void onRefresh();

    public abstract void onReselect();

    public abstract void deselectAll();

    public abstract void onSort(int sortType);

    public abstract int getSortType();

    public abstract void onMore();

    /**
     * Implemented by the host activity, which keeps the one selection that all pages share.
     */
    public interface CallBack {

        /**
         * Returns true when the item became selected, false when it was deselected or can't be.
         */
        boolean toggleCheck(FileItem fileItem);

        boolean isFileChecked(String path);

        /**
         * A page has nothing left to go back to.
         */
        void onFinish();

        /**
         * Drops selected files that no longer exist.
         */
        void filterList();
    }
}
