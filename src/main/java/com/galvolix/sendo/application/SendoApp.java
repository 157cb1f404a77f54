/*
 * Application subclass whose onCreate only runs the platform's default startup.
 */
package com.galvolix.sendo.application;

import android.app.Application;

public class SendoApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

    }
}
