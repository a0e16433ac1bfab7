package com.drasanex.subtraction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric and prints the texts its first screen shows:
 * mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        MainActivity activity = AppHost.start();
        System.out.println("== " + activity.getSupportActionBar().getTitle());
        for (String text : AppHost.visibleTexts(activity.findViewById(R.id.container))) {
            System.out.println(text);
        }
    }
}
