/*
 * Order matters here: test mode must be set before super.onCreate, because that call is where
 * Fresco is initialized.
 */
package com.seldelio.forum;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric uses this in place of FormApplication: Fresco's native loader has no library folder
 * here, so SoLoader runs in test mode before FormApplication.onCreate initializes Fresco.
 */
public class TestFormApplication extends FormApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
