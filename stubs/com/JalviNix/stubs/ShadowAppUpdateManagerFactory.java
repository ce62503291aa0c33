/*
 * Play Store stand-in: a Robolectric shadow of AppUpdateManagerFactory. Here no Play Store app
 * answers, so create(Context) hands out the manager kept in {@link #manager}; when it is empty it
 * makes and keeps app-update's own FakeAppUpdateManager, which answers "no update" until a run or
 * test sets its state.
 */
package com.JalviNix.stubs;

import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AppUpdateManagerFactory.class)
public class ShadowAppUpdateManagerFactory {

    public static AppUpdateManager manager;

    @Implementation
    protected static AppUpdateManager create(Context context) {
        if (manager == null) manager = new FakeAppUpdateManager(context);
        return manager;
    }
}
