/*
 * Checks in Robolectric that starting the app puts the mode-selection fragment in the container,
 * sets the global screen marker to "home", and shows the heading and the five mode rows.
 */
package com.drasanex.subtraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void mainActivityOpensTheHomeScreenWithItsFiveModes() {
        MainActivity activity = AppHost.start();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SeleccionModoFragment);
        assertEquals("home", Globales.donde_app);
        for (int row : new int[]{R.id.modoNormal, R.id.modoRelajado, R.id.modoAprendizaje, R.id.duelos, R.id.examen}) {
            // isShown() is true only when the row and all its ancestors are visible, so a hidden
            // parent would fail this too.
            assertTrue(activity.findViewById(row).isShown());
        }
        assertEquals(Arrays.asList("Add and Subtract", "Normal", "Relaxed", "Learning", "Duel", "Exam"),
                AppHost.visibleTexts(activity.findViewById(R.id.container)));
    }
}
