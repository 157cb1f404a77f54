package com.galvolix.sendo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvolix.sendo.model.AppItem2;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Singleton over the private "pref" file. Every write uses commit, which saves synchronously.
 */
public class PrefManager {
    private static PrefManager instance;

    private static final String APP_KEY = "apps";
    private static final String SSID_KEY = "ssid";
    private static final String DEVICE_NAME_KEY = "deviceName";
    private static final String GRANT_PERM_BLUETOOTH = "grant_bluetooth_perm";
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private PrefManager(Context context) {
        preferences = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Only the first caller's context is used to open the preferences.
     */
    public static PrefManager getInstance(Context context) {
        if (instance == null) {
            instance = new PrefManager(context);
        }
        return instance;
    }

    // --------- App List -----------//
    public void saveAppList(List<AppItem2> appList) {
        Gson gson = new Gson();
        String json = gson.toJson(appList);
        editor.putString(APP_KEY, json);
        editor.commit();
    }

    public List<AppItem2> getAppList() {
        List<AppItem2> items = new ArrayList<>();
        Gson gson = new Gson();
        // With no saved key the result is an empty list, never null.
        if (preferences.contains(APP_KEY)) {
            String json = preferences.getString(APP_KEY, null);
            AppItem2[] itemList = gson.fromJson(json, AppItem2[].class);
            items.addAll(Arrays.asList(itemList));
        }
        return items;
    }

    /**
     * Returns the commit result, or true when there was nothing to remove.
     */
    public boolean clearAppList() {
        if (preferences.contains(APP_KEY)) {
            editor.remove(APP_KEY);
            return editor.commit();
        }
        return true;
    }

    // --- permission ----//
    public void saveGrantPermTurnBluetooth(boolean granted) {
        // This uses a fresh editor, so only this key is written in this commit.
        preferences.edit().putBoolean(GRANT_PERM_BLUETOOTH, granted).commit();
    }

    public boolean isBluetoothGrantedPerm() {
        return preferences.getBoolean(GRANT_PERM_BLUETOOTH, false);
    }

    // ---------- Manager app list ---------//
    public void addItem(AppItem2 newItem) {
        // Null is ignored, and so is any item while no list is cached: a list of it alone would
        // pass for all apps. The new item goes to the front, so the list is newest first, and
        // replaces an entry of the same package (the service and the Apps tab both add it).
        if (newItem == null || !preferences.contains(APP_KEY)) return;
        removeItem(newItem.getPackageName());
        List<AppItem2> oldList = getAppList();
        // Two commits happen here: first the removal, then the rewritten list.
        clearAppList();

        oldList.add(0,newItem);
        saveAppList(oldList);
    }

    public void removeItem(String packageName) {
        // Like addItem, nothing changes while no list is cached.
        if (!preferences.contains(APP_KEY)) return;
        List<AppItem2> oldList = getAppList();
        Iterator<AppItem2> iterator = oldList.iterator();
        while (iterator.hasNext()) {
            // Every item with a matching package name is removed, not just the first.
            if (iterator.next().getPackageName().equals(packageName)) {
                iterator.remove();
            }
        }
        clearAppList();
        saveAppList(oldList);
    }

    // ---------- SSID ---------//
    public void saveSSID(String ssid) {
        editor.putString(SSID_KEY, ssid);
        editor.commit();
    }

    public String getSSID() {
        return preferences.getString(SSID_KEY, null);
    }
    // ---------- DEVICE NAME ----------//
    public void saveDeviceName(String name) {
        editor.putString(DEVICE_NAME_KEY, name);
        editor.commit();
    }

    public String getDeviceName() {
        return preferences.getString(DEVICE_NAME_KEY, null);
    }
}
