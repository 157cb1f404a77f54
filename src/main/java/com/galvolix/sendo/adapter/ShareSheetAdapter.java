/*
 * Backs a RecyclerView of share targets. The constructor sorts the caller's AppItem list in place
 * by a fixed priority worked out from each package name. Each row is then bound to an inflated
 * layout that shows a label and an icon. Icons come from AppUtils once per package and are kept in
 * a static map that every adapter instance shares, guarded by a lock on the class. The app's own
 * package is drawn differently depending on its position, and taps go to the SheetItemListener
 * with the item and the position it was bound at.
 */
package com.galvolix.sendo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvolix.sendo.R;
import com.galvolix.sendo.model.AppItem;
import com.galvolix.sendo.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ShareSheetAdapter extends RecyclerView.Adapter<ShareSheetAdapter.ViewHolder> {

    /**
     * May be null, in which case taps are ignored.
     */
    private SheetItemListener listener;
    /**
     * The same list object the caller passed in; the constructor sorts it in place and remove()
     * changes it, so the caller sees both changes.
     */
    private ArrayList<AppItem> items;
    private Context context;

    /**
     * Created on the first put and static, so entries keyed by package name outlive any single
     * adapter.
     */
    private static Map<String, Drawable> sAppsIcons;


    public ShareSheetAdapter(Context context, ArrayList<AppItem> items, SheetItemListener listener) {
        this.context = context;
        this.listener = listener;
        // Must come after context is assigned, because the comparator calls isCurrentApp, which
        // reads context.
        init(items);
    }

    /**
     * Locks on the class so that lazy creation and puts from different instances do not race on
     * the shared map.
     */
    private static void addAppIconToMemoryCache(String packageName, Drawable icon) {
        synchronized (ShareSheetAdapter.class) {
            if (sAppsIcons == null) {
                sAppsIcons = new HashMap<>();
            }
            sAppsIcons.put(packageName, icon);
        }
    }

    /**
     * Returns null both before the map exists and when the package has no entry; callers treat
     * either case as a miss.
     */
    private static Drawable getMemoryCachedAppIcon(String packageName) {
        synchronized (ShareSheetAdapter.class) {
            if (sAppsIcons != null) {
                return sAppsIcons.get(packageName);
            }
            return null;
        }
    }

    private void init(ArrayList<AppItem> items) {
        this.items = items;
        // Sorts by descending priority, and Collections.sort is stable, so equal priorities keep
        // their input order; for example, priorities [0, 12, 7] end up as [12, 7, 0].
        Collections.sort(items, new Comparator<AppItem>() {
            @Override
            public int compare(AppItem lhs, AppItem rhs) {
                int lhsPriority = getPriority(lhs.getPackageName());
                int rhsPriority = getPriority(rhs.getPackageName());

                // Returning 1 when lhs has the lower priority places lhs after rhs.
                if (lhsPriority < rhsPriority) {
                    return 1;
                } else if (lhsPriority == rhsPriority) {
                    return 0;
                }

                return -1;
            }
        });
    }

    /**
     * Checks run top to bottom and the first match wins, so a package that is both the current app
     * and contains "email" gets 12. Two package names share priority 2, and anything unmatched
     * gets 0 and sorts last.
     */
    private int getPriority(String packageName) {
        if (isCurrentApp(packageName)) {
            return 12;
        } else if (isBluetooth(packageName)) {
            return 11;
        } else if (isGmail(packageName)) {
            return 10;
        } else if (isEmailApp(packageName)) {
            return 9;
        } else if (isWiFiDirect(packageName)) {
            return 8;
        } else if (isWhatsApp(packageName)) {
            return 7;
        } else if (isFacebookApp(packageName)) {
            return 6;
        } else if (isGooglePlusApp(packageName)) {
            return 5;
        } else if (isGoogleDocApp(packageName)) {
            return 4;
        } else if (isMessengerApp(packageName)) {
            return 3;
        } else if (isInstagramApp(packageName)) {
            return 2;
        } else if (isDropboxApp(packageName)) {
            return 2;
        } else if (isGooglePhotosApp(packageName)) {
            return 1;
        }
        return 0;
    }

    private boolean isCurrentApp(String packageName) {
        String currentPackageName = context.getPackageName();
        return currentPackageName.equals(packageName);
    }

    private boolean isGmail(String packageName) {
        return "com.google.android.gm".equals(packageName);
    }

    private boolean isBluetooth(String packageName) {
        // Suffix match, so any package ending in either string counts, whatever its prefix.
        return packageName.endsWith("android.bluetooth") || packageName.endsWith("mediatek.bluetooth");
    }

    private boolean isWiFiDirect(String packageName) {
        return packageName.endsWith("android.app.FileShareClient");
    }

    private boolean isEmailApp(String packageName) {
        // The contains check matches "email" anywhere in the name, such as "com.example.emailer".
        return packageName.endsWith("android.email") || packageName.contains("email");
    }

    private boolean isWhatsApp(String packageName) {
        return "com.whatsapp".equals(packageName);
    }

    private boolean isFacebookApp(String packageName) {
        return "com.facebook.katana".equals(packageName);
    }

    private boolean isGooglePlusApp(String packageName) {
        return "com.google.android.apps.plus".equals(packageName);
    }

    private boolean isMessengerApp(String packageName) {
        return "com.facebook.orca".equals(packageName);
    }

    private boolean isInstagramApp(String packageName) {
        return "com.instagram.android".equals(packageName);
    }

    private boolean isDropboxApp(String packageName) {
        return "com.dropbox.android".equals(packageName);
    }

    private boolean isGoogleDocApp(String packageName) {
        return "com.google.android.apps.docs".equals(packageName);
    }

    private boolean isGooglePhotosApp(String packageName) {
        return "com.google.android.apps.photos".equals(packageName);
    }

    /**
     * An out-of-range position throws IndexOutOfBoundsException from ArrayList. The full refresh
     * rebinds every row, so holders pick up their shifted positions.
     */
    public void remove(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.share_sheet_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Guards against a stale position so items.get cannot throw.
        if (position < 0 || position >= items.size()) {
            return;
        }
        viewHolder.setData(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;
        TextView textView;
        /**
         * Filled in by setData and read by onClick; they stay null and 0 until the first bind.
         */
        public AppItem item;
        public int position;

        ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            imageView = itemView.findViewById(R.id.iv_sheet_item_icon);
            textView = itemView.findViewById(R.id.tv_sheet_item_title);
        }

        void setData(AppItem item, int position) {
            if (item == null) return;
            this.item = item;
            this.position = position;
            String packageName = item.getPackageName();
            // The app's own entry is shown as Wi-Fi at the top and as broadcast elsewhere
            if (isCurrentApp(packageName)) {
                // This early return skips the icon cache entirely and uses a fixed drawable
                // resource.
                if (position != 0) {
                    textView.setText(context.getString(R.string.broadcast));
                    imageView.setImageResource(R.drawable.ic_broadcast_48);
                    return;
                }
                textView.setText(context.getString(R.string.wifi));
            } else {
                textView.setText(item.getName());
            }

            // A null result from AppUtils is stored too, but it reads back as a miss, so the
            // lookup runs again on the next bind.
            Drawable icon = getMemoryCachedAppIcon(packageName);
            if (icon == null) {
                icon = AppUtils.getApplicationIcon(context, packageName);
                addAppIconToMemoryCache(packageName, icon);
            }
            imageView.setImageDrawable(icon);

        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Reports the position saved at bind time, not a freshly looked-up adapter
                // position.
                listener.onItemClick(item, position);
            }
        }
    }

    /**
     * Implemented by the host to react to a tapped share target.
     */
    public interface SheetItemListener {
        void onItemClick(AppItem item, int position);
    }

}
