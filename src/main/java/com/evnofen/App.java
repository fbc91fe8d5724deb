/*
 * Initializes the preference helper at process start, before any activity reads or writes
 * settings.
 */
package com.evnofen;

import android.app.Application;

import com.evnofen.utils.SharedPreferencesUtils;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferencesUtils.init(this);
    }
}
