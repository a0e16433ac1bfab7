package com.drasanex.subtraction;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of a run: what an Android device would do around the app.
 */
public class AppHost {

    private static ActivityController<MainActivity> controller;

    /**
     * Starts MainActivity as the launcher does and lets its first screen settle.
     */
    public static MainActivity start() {
        // The Facebook SDK binds to the advertising-id service, which this host does not have.
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * The system takes the app away, as when the user leaves it and it is closed: the started
     * activity is paused, stopped and destroyed.
     */
    public static void close() {
        controller.pause().stop().destroy();
    }

    /**
     * Lets the time pass on the main thread, 10 ms at a time, running what falls due; 0 runs what
     * is due now. Once a frame is pending, idleFor skips to the end of the time it is given and
     * runs there what fell due on the way, so timers chained one after another would run late.
     */
    public static void waitMs(long millis) {
        long waited = 0;
        do {
            long step = Math.min(10, millis - waited);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            waited += step;
        } while (waited < millis);
    }

    /**
     * The texts of the visible TextViews (buttons included) under a view, in layout order.
     */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
