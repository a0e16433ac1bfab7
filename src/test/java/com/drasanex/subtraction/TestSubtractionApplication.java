package com.drasanex.subtraction;

import java.lang.reflect.Method;

/**
 * Robolectric runs this in place of SubtractionApplication (by the name "Test" + the manifest's).
 * Parse's static state outlives a test in Robolectric's shared class loader; it is cleared first,
 * as a new process would start with it empty.
 */
public class TestSubtractionApplication extends SubtractionApplication {

    @Override
    public void onCreate() {
        try {
            Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
            reset.setAccessible(true);
            reset.invoke(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        super.onCreate();
    }
}
