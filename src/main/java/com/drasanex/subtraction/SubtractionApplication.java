package com.drasanex.subtraction;

import android.app.Application;

import com.parse.Parse;

/**
 * Initializes Parse before MainActivity uses ParseAnalytics and ParseInstallation.
 */
public class SubtractionApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(this, getString(R.string.parse_app_id), getString(R.string.parse_client_key));
    }
}
