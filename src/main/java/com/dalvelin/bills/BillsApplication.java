package com.dalvelin.bills;

import android.app.Application;

import com.orhanobut.hawk.Hawk;

/**
 * Opens the Hawk store once, before any screen reads it.
 */
public class BillsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Hawk.init(this).build();
    }
}
