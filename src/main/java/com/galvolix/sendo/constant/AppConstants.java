package com.galvolix.sendo.constant;

import android.os.Environment;

import java.io.File;

public class AppConstants {

    /**
     * Built once when the class loads, and ends with a separator so a file name can be appended
     * directly.
     */
    public static final String SAVE_DIR = Environment.getExternalStorageDirectory() + File.separator + "Sendo" + File.separator;
    public static final String NETWORK_SHARED_KEY = "YOUR_NETWORK_SHARED_KEY";
    public static final String APP_LINK_PREFIX = "https://play.google.com/store/apps/details?id=";
    // prefix of hotspot SSIDs
    public static final String SSID_PREFIX = "CLOG_";
    //3 columns in grid for photos
    public static final int PHOTO_STICKY_GRID_NUM_OF_COLUMNS = 3;

    //number of columns in photo grid
    public static final int PHOTO_GRID_NUM_OF_COLUMNS = 2;

    public static final int SAVED_GRID_PADDING = 4;

}
