/*
 * Keeps the app list stored through PrefManager in step with package installs, removals and
 * changes. onStartCommand creates one PackageIntentReceiver, whose constructor registers it on the
 * service context, and onDestroy unregisters it. The receiver takes the package name from the
 * intent's data URI. It then adds an AppItem2 built from AppUtils data, removes the entry by name,
 * or clears the whole list.
 */
package com.galvolix.sendo.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.galvolix.sendo.model.AppItem;
import com.galvolix.sendo.model.AppItem2;
import com.galvolix.sendo.utils.AppUtils;
import com.galvolix.sendo.utils.PrefManager;

public class PackageObserveService extends Service {

    PrefManager mPrefManager;
    PackageIntentReceiver mPackageIntentReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set before the receiver exists, since onReceive reads this outer field; a repeat start
        // reassigns it with whatever PrefManager.getInstance returns.
        mPrefManager = PrefManager.getInstance(this);
        // The constructor registers the receiver, so building a second one on a repeat start would
        // register it twice.
        if(mPackageIntentReceiver == null){
            mPackageIntentReceiver = new PackageIntentReceiver(this);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(mPackageIntentReceiver != null){
            this.unregisterReceiver(mPackageIntentReceiver);
        }
    }

    public class PackageIntentReceiver extends BroadcastReceiver{

        Context mContext;
        public PackageIntentReceiver(Context context){
            mContext = context;
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
            // Package broadcasts carry a package: data URI, and a filter without this scheme would
            // not match them.
            filter.addDataScheme("package");
            mContext.registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(TextUtils.isEmpty(action))return;
            Uri uri = intent.getData();
            if(uri == null) return;
            String uriString = uri.toString();
            if(TextUtils.isEmpty(uriString))return;
            if(!uriString.startsWith("package"))return;
            // For example, "package:com.example.app" becomes "com.example.app".
            String packageName = uriString.replace("package:", "").trim();

            if(TextUtils.isEmpty(packageName))return;

            switch (action){
                case Intent.ACTION_PACKAGE_ADDED:
                    ApplicationInfo appInfo;
                    try{
                        appInfo = mContext.getPackageManager().getApplicationInfo(packageName, 0);
                        if(appInfo == null) return;
                    } catch (PackageManager.NameNotFoundException e) {
                        // The package may be gone by the time the broadcast is handled, and the
                        // event is then ignored.
                        return;
                    }

                    AppItem item = AppUtils.getAppInfo(mContext, appInfo);
                    if(item == null) return;
                    AppItem2 newApp = new AppItem2(item.getPath(), null, item.getLastModifiedValue(),
                            item.getSizeValue(), item.isLauncher(), item.getAppType(), packageName);
                    mPrefManager.addItem(newApp);
                    break;
                case Intent.ACTION_PACKAGE_REMOVED:
                    // An app update normally arrives as REMOVED followed by ADDED, so its entry is
                    // dropped and then rebuilt.
                    mPrefManager.removeItem(packageName);
                    break;
                // Given the filter, only ACTION_PACKAGE_CHANGED reaches here, and it empties the
                // whole list rather than touching one entry.
                default:
                    mPrefManager.clearAppList();
                    break;
            }
        }
    }
}
