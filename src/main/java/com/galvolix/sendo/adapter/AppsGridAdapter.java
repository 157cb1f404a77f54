/*
 * Feeds a grid of installed apps and app files, with an optional last cell that shows or hides
 * system apps. It keeps three lists: mApps is what the grid shows, mOriginApps is the full set
 * with non-system apps first and system apps after, and mSysApps is the system subset. getCount
 * adds the toggle cell after mApps, and getItem returns null for that position, which is how
 * ViewHolder.bind knows to draw the toggle. The checked state of an app comes from the context
 * when it implements BaseFragment.CallBack, and from the item's own flag otherwise.
 */
package com.galvolix.sendo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvolix.sendo.R;
import com.galvolix.sendo.fragment.BaseFragment;
import com.galvolix.sendo.glide.ApplicationIconDecoder;
import com.galvolix.sendo.glide.PassthroughModelLoader;
import com.galvolix.sendo.model.AppItem;
import com.galvolix.sendo.utils.AppUtils;
import com.galvolix.sendo.utils.DebouncingOnClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppsGridAdapter extends BaseAdapter {

    private Context mContext;
    private AppObserver mObserver;
    private LayoutInflater mInflater;
    /**
     * mApps holds system apps only while they are shown. mSysApps keeps them so they can be added
     * back to mApps.
     */
    private List<AppItem> mApps, mOriginApps, mSysApps;
    private boolean mShowOverflowIcon, mSysAppsShown, mSearching;

    public interface AppObserver {
        void onMoreClicked(View view, int position);
    }

    public AppsGridAdapter(Context context) {
        mContext = context;
        mApps = new ArrayList<>();
        mSysApps = new ArrayList<>();
        mOriginApps = new ArrayList<>();
        mShowOverflowIcon = true;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setAppObserver(AppObserver observer) {
        mObserver = observer;
    }

    @Override
    public int getCount() {
        // One extra cell for the "system apps" show/hide toggle when not searching
        if (!mSearching && mSysApps.size() > 0) {
            // For example, 5 visible apps plus at least one system app give 6 cells, and position
            // 5 is the toggle.
            return mApps.size() + 1;
        } else {
            return mApps.size();
        }
    }

    public void setShowOverflowIcon(boolean show) {
        mShowOverflowIcon = show;
    }

    @Override
    public AppItem getItem(int position) {
        // Any position outside mApps, including the toggle position, gives null, and bind depends
        // on that.
        if (position >= 0 && position < mApps.size()) {
            return mApps.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever an app is inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;

        if (view == null) {
            view = mInflater.inflate(R.layout.apps_grid_item, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.bind(position);

        return view;
    }

    /**
     * Removes only the first match in mApps; mOriginApps is left to the caller.
     */
    private void deleteApp(String packageName) {
        Iterator<AppItem> iterator = mApps.iterator();
        while (iterator.hasNext()) {
            AppItem appItem = iterator.next();
            if (appItem.getPackageName().equals(packageName)) {
                iterator.remove();
                break;
            }
        }
    }

    public List<AppItem> getList() {
        return mApps;
    }

    /**
     * Splits the input by type. For example, [A(1), S(2), B(1)] gives mApps [A, B], mSysApps [S]
     * and mOriginApps [A, B, S], and mApps becomes [A, B, S] if system apps are shown. A null list
     * leaves all three empty, and search mode is always turned off.
     */
    public void setList(List<AppItem> list) {
        mApps.clear();
        mOriginApps.clear();
        mSysApps.clear();
        if (list != null) {
            for (AppItem app : list) {
                // App type 2 marks a system app
                if (app.getAppType() == 2) {
                    mSysApps.add(app);
                } else {
                    mApps.add(app);
                }
            }
            mOriginApps.addAll(mApps);
            mOriginApps.addAll(mSysApps);
            if (isSysAppsShown()) {
                mApps.addAll(mSysApps);
            }
        }
        mSearching = false;
        notifyDataSetChanged();
    }

    /**
     * Clears only each item's own checked flag; state kept by a BaseFragment.CallBack context is
     * not touched here.
     */
    public void resetItems() {
        for (AppItem app : mOriginApps) {
            app.setChecked(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Matches case-insensitively on a substring of the name across mOriginApps, system apps
     * included, and returns a new list without changing what the grid shows.
     */
    public List<AppItem> search(String query) {
        List<AppItem> filteredModelList = new ArrayList<>();
        if (mOriginApps.size() > 0) {
            for (AppItem model : mOriginApps) {
                final String text = model.getName().toLowerCase();
                if (text.contains(query.toLowerCase())) {
                    filteredModelList.add(model);
                }
            }
        }
        return filteredModelList;
    }

    public List<AppItem> getOriginalList() {
        return mOriginApps;
    }

    /**
     * An app is dropped only when its package is not installed and its file path does not exist
     * either. It is removed from mOriginApps through the iterator and from mApps through
     * deleteApp.
     */
    public void filterList(Activity activity) {
        if (mOriginApps.isEmpty()) {
            return;
        }
        Iterator<AppItem> iterator = mOriginApps.iterator();
        while (iterator.hasNext()) {
            AppItem app = iterator.next();
            if (!AppUtils.isAppInstalled(activity, app.getPackageName()) && !new File(app.getPath()).exists()) {
                iterator.remove();
                deleteApp(app.getPackageName());
            }
        }
        notifyDataSetChanged();
    }

    public boolean isSysAppsShown() {
        return mSysAppsShown;
    }

    public void setSysAppsShown(boolean sysAppsShown) {
        mSysAppsShown = sysAppsShown;
    }

    /**
     * Appends to the shown list only; mOriginApps, and so search, does not see these items.
     */
    public void addItems(List<AppItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        mApps.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Removes type 2 apps from the shown list only; mSysApps keeps them for when they are shown
     * again.
     */
    public void removeSysApps() {
        Iterator<AppItem> iterator = mApps.iterator();
        while (iterator.hasNext()) {
            AppItem app = iterator.next();
            if (app.getAppType() == 2) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    public List<AppItem> getSysApps() {
        return mSysApps;
    }

    /**
     * Empties the shown and full lists without notifying the grid.
     */
    public void clear() {
        mApps.clear();
        mOriginApps.clear();
    }

    /**
     * Only changes what getCount and bind do on their next run; no redraw is asked for here.
     */
    public void setSearching(boolean searching) {
        mSearching = searching;
    }

    /**
     * Replaces any entry with the same package, then inserts the new one at the given position.
     */
    public void add(int position, AppItem item) {
        if (position < 0) {
            return;
        }

        boolean isChecked;
        Iterator<AppItem> iterator = mOriginApps.iterator();
        while (iterator.hasNext()) {
            AppItem app = iterator.next();
            // The checked state is worked out for every entry, but it is used only for the one
            // whose package matches. With a CallBack context it is looked up by the old entry's
            // path.
            if (mContext instanceof BaseFragment.CallBack) {
                isChecked = ((BaseFragment.CallBack)mContext).isFileChecked(app.getPath());
            } else {
                isChecked = app.isChecked();
            }
            // Replace an existing entry for the same package, keeping its checked state
            if (TextUtils.equals(item.getPackageName(), app.getPackageName())) {
                item.setChecked(isChecked);
                // Removes the old entry from mOriginApps here and from mApps through deleteApp, so
                // each list is left with no duplicate of the package.
                iterator.remove();
                deleteApp(app.getPackageName());
            }
        }
        // Sizes are checked after removal, and insertion happens only when position <= size. For
        // example, with 3 shown apps, position 5 is skipped for mApps but may still go into
        // mOriginApps.
        if (mApps.size() >= position) {
            mApps.add(position, item);
        }
        if (mOriginApps.size() >= position) {
            mOriginApps.add(position, item);
        }
        notifyDataSetChanged();
    }

    /**
     * Scans the full list, so hidden system apps and apps filtered out by a search still count. It
     * returns at the first checked app, and null entries are skipped.
     */
    public boolean hasCheckedItems() {
        boolean isChecked;
        for (AppItem app : mOriginApps) {
            if (app == null) {
                continue;
            }

            if (mContext != null && mContext instanceof BaseFragment.CallBack) {
                isChecked = ((BaseFragment.CallBack)mContext).isFileChecked(app.getPath());
            } else {
                isChecked = app.isChecked();
            }

            if (isChecked) {
                return true;
            }
        }
        return false;
    }

    /**
     * Caches the views of one recycled cell. mView is the cell's root, and it is passed to the
     * observer so a menu can be anchored to it.
     */
    class ViewHolder {

        @BindView(R.id.systemIcon)
        ImageView mSysIcon;
        @BindView(R.id.iv_app_photo)
        ImageView mAppIcon;
        @BindView(R.id.tv_app_name)
        TextView mAppName;
        @BindView(R.id.tv_app_size)
        TextView mAppSize;
        @BindView(R.id.active)
        LinearLayout mActive;
        @BindView(R.id.overflow)
        FrameLayout mOverflowIcon;

        View mView;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
            mView = view;
        }

        /**
         * Draws either an app cell or, when getItem returns null and no search is running, the
         * system-apps toggle. While searching, a null item leaves the view as it was.
         */
        public void bind(final int position) {

            AppItem item = getItem(position);

            if (item != null) {
                if (mShowOverflowIcon) {
                    mOverflowIcon.setVisibility(View.VISIBLE);
                } else {
                    mOverflowIcon.setVisibility(View.GONE);
                }
                // A new listener is set on every bind so that the captured position matches the
                // cell's current position after recycling.
                mOverflowIcon.setOnClickListener(new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        if (mObserver != null) {
                            mObserver.onMoreClicked(mView, position);
                        }
                    }
                });

                // The default icon is set first so a recycled cell does not flash the previous
                // app's icon. Glide then passes the ApplicationInfo through unchanged, lets
                // ApplicationIconDecoder turn it into a Drawable, and skips the disk cache.
                mAppIcon.setImageResource(R.drawable.app_icon);
                Glide.with(mContext)
                        .using(new PassthroughModelLoader(), ApplicationInfo.class)
                        .from(ApplicationInfo.class)
                        .as(Drawable.class)
                        .animate(R.anim.fade_in)
                        .error(R.drawable.app_icon)
                        .placeholder(R.drawable.app_icon)
                        .decoder(new ApplicationIconDecoder(mContext))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .load(item.getInfo())
                        .into(mAppIcon);
                mAppIcon.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the system icon's space in the layout.
                mSysIcon.setVisibility(View.INVISIBLE);

                mAppName.setText(item.getName());

                long size = item.getSizeValue();
                // Spaces are removed from the readable size, so for example "1.5 MB" becomes
                // "1.5MB".
                mAppSize.setText(AppUtils.getReadableFileSize(size).replace(" ", ""));

                boolean isChecked;
                if (mContext instanceof BaseFragment.CallBack) {
                    isChecked = ((BaseFragment.CallBack)mContext).isFileChecked(item.getPath());
                } else {
                    isChecked = item.isChecked();
                }
                mActive.setVisibility(isChecked ? View.VISIBLE : View.GONE);

                // The grey color is set again each time because a recycled view may still carry
                // the red color of the toggle cell.
                mAppSize.setTextColor(Color.parseColor("#7a8a8c"));

            } else if (!mSearching) {
                // Trailing cell: toggle for showing or hiding system apps

                mActive.setVisibility(View.GONE);
                // The toggle cell hides the checked marker, the overflow button and the app icon,
                // and shows the system icon in their place.
                mOverflowIcon.setVisibility(View.INVISIBLE);
                mAppIcon.setVisibility(View.INVISIBLE);
                mSysIcon.setVisibility(View.VISIBLE);

                mAppName.setText(mContext.getString(R.string.sys_apps));
                // The second line names the action the toggle offers: hide while system apps are
                // shown, show while they are hidden.
                if (isSysAppsShown()) {
                    mAppSize.setText(mContext.getString(R.string.hide));
                } else {
                    mAppSize.setText(mContext.getString(R.string.show));
                }

                mAppSize.setTextColor(Color.parseColor("#ff0000"));
            }
        }
    }
}
