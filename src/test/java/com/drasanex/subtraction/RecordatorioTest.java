/*
 * Drives NotificactionsService under Robolectric using three stored preferences: the language, the
 * last time the app was used ("hora") and the time of the last reminder ("last_not"). On each poll
 * the service compares these with the wall clock to decide whether to post a reminder, vibrate and
 * move last_not forward. Tests write the preferences with guardar, start the service and then
 * advance the main looper with sondeo. Posting happens on a background thread, so the tests also
 * wait in real time before they check anything. A last test checks that the boot broadcast starts
 * the service.
 */
package com.drasanex.subtraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RecordatorioTest {

    /**
     * Milliseconds in a day and in a minute, matching the millisecond times the service compares.
     */
    private static final long DIA = 24L * 60 * 60 * 1000;
    private static final long MINUTO = 60L * 1000;

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final ShadowNotificationManager notificaciones =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** Stores the language and the two times as the app writes them. */
    private void guardar(String lang, long hora, long lastNot) {
        // commit writes synchronously, so the values are already stored when the next poll reads
        // them.
        prefs.edit().putString("locale_lang", lang).putLong("hora", hora).putLong("last_not", lastNot).commit();
    }

    /** One poll of the service: its 30-minute handler, then the thread postData starts. */
    private void sondeo() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
    }

    @Test
    @Config(qualifiers = "es")
    public void afterFourDaysAwayInSpanishTheServicePostsTheReminder() throws Exception {
        // The service reads the wall clock (new Date), which the looper does not advance.
        long antes = new Date().getTime() - 4 * DIA - 5 * MINUTO;
        // Both times are four days and five minutes back, so the app and the last reminder are
        // both more than four days old, and the current time falls just after the same time of
        // day.
        guardar("es", antes, antes);
        Robolectric.buildService(NotificactionsService.class).create().startCommand(0, 1);
        sondeo();

        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // The notification and the vibration come from the background thread, so the test checks
        // every 20 ms for up to 20 s of real time and stops as soon as both are seen.
        long limite = System.nanoTime() + 20_000_000_000L;
        while ((notificaciones.size() == 0 || shadowOf(vibrator).getMilliseconds() == 0)
                && System.nanoTime() < limite) {
            Thread.sleep(20);
        }

        assertEquals(1, notificaciones.size());
        // The reminder is posted under id 10001.
        Notification n = notificaciones.getNotification(10001);
        assertEquals("Sumas y Restas", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("¡Te extrañamos! Vuelve a practicar sumas y restas.",
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.cruz, n.getSmallIcon().getResId());
        Intent abre = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), abre.getComponent().getClassName());
        assertEquals("service", abre.getStringExtra("from"));
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        // After posting, the service stores the current time as last_not, which is later than four
        // days past antes.
        assertTrue(prefs.getLong("last_not", 0) > antes + 4 * DIA);
    }

    @Test
    public void noReminderInEnglishOrWithinFourDaysOfTheLastOrOutsideTheHour() throws Exception {
        long ahora = new Date().getTime();
        long antes = ahora - 4 * DIA - 5 * MINUTO;
        // Started once; each case below rewrites the preferences and polls the same service.
        Robolectric.buildService(NotificactionsService.class).create().startCommand(0, 1);

        // Each row holds the language flag (1 for Spanish), hora and last_not, and each differs
        // from the posting case above in one respect only.
        long[][] casos = {
                {0, antes, antes},                         // English
                {1, antes, ahora - DIA},                   // a reminder came a day ago
                {1, ahora - 3 * DIA - 5 * MINUTO, antes},  // the app was opened three days ago
                {1, antes - 2 * 60 * MINUTO, antes},       // two hours past the day's hour
        };
        for (long[] caso : casos) {
            guardar(caso[0] == 1 ? "es" : "en", caso[1], caso[2]);
            sondeo();
            // Gives the background thread time to finish before checking that it posted nothing.
            Thread.sleep(1500);
            assertEquals(0, notificaciones.size());
            // With no reminder, last_not must still hold the value the case wrote.
            assertEquals(caso[2], prefs.getLong("last_not", 0));
        }
    }

    @Test
    public void theBootBroadcastStartsTheService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the main looper so the broadcast reaches its receiver, which then asks for the
        // service.
        shadowOf(Looper.getMainLooper()).idle();

        Intent iniciado = shadowOf(app).getNextStartedService();
        assertNotNull(iniciado);
        assertEquals(NotificactionsService.class.getName(), iniciado.getComponent().getClassName());
    }
}
