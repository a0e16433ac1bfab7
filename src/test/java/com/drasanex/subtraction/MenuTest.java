/*
 * Drives MainActivity under Robolectric through the action bar menu (language, achievements,
 * leaderboard), the achievement screens and Back. Each test starts its own activity. setUp clears
 * the scores and unlocks held in Games.Leaderboards and Games.Achievements and sets the Globales
 * mode, place and MainActivity.menuApp to a home state. tearDown puts the locale and those statics
 * back. Every tap, menu choice or Back is followed by a 50 ms settle. tap fails on views that are
 * not shown. winRound works each answer out from the question text and taps the matching row, so
 * no test depends on which random questions come up.
 */
package com.drasanex.subtraction;

import static com.drasanex.subtraction.AppHost.waitMs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.games.Games;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The action bar menu (language, achievements, leaderboard) and Back, driven through MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * ROWS are the tappable answer rows and ANSWERS their labels, paired by index.
     */
    private static final int[] ROWS = {R.id.layout_respuesta1, R.id.layout_respuesta2, R.id.layout_respuesta3, R.id.layout_respuesta4};
    private static final int[] ANSWERS = {R.id.respuesta1, R.id.respuesta2, R.id.respuesta3, R.id.respuesta4};

    /**
     * Taken when the test object is built, so tearDown can undo deviceLocale's change to the
     * process default.
     */
    private final Locale startLocale = Locale.getDefault();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Reflection on Games' objects, so it throws if those fields are absent. setUp declares
        // Exception for that.
        freshPlayGames();
        // Frames come as the clock moves, as on a device: the result screen's pulse restarts
        // itself without end, which a host that draws frames without moving on never leaves.
        ShadowChoreographer.setPaused(true);
        // Mode 0, place "home" and no menu, so each test begins from the same static state and
        // reads only the menu its own activity builds.
        Globales.MODO_JUEGO = 0;
        Globales.donde_app = "home";
        MainActivity.menuApp = null;
    }

    @After
    public void tearDown() {
        deviceLocale(startLocale);
        Globales.MODO_JUEGO = 0;
        Globales.donde_app = "home";
        MainActivity.menuApp = null;
    }

    // ---- one test a job ----

    @Test
    public void germanFromTheLanguageMenuRetitlesRebuildsTheScreenAndIsKeptForTheNextStart() {
        activity = start();
        Fragment before = screen();

        // Goes through the activity's own menu handler with the item it created, not through a
        // view click.
        choose(R.id.changelangde);

        assertEquals("Plus und Minus", activity.getSupportActionBar().getTitle());
        assertTrue(screen() instanceof SeleccionModoFragment);
        // A new fragment instance of the same class shows that the screen was rebuilt, not just
        // retitled.
        assertNotSame(before, screen());
        // Visible texts under the container in layout order: the title, then the five mode
        // buttons.
        assertEquals(Arrays.asList("Plus und Minus", "Normal", "Entspannt", "Lernen", "Duell", "Prüfung"), texts());
        // Menu item 2 carries the flag of the language in use.
        assertEquals(R.drawable.de, shadowOf(MainActivity.menuApp.getItem(2).getIcon()).getCreatedFromResId());

        // The next start is a new process in the device's own language.
        activity.finish();
        deviceLocale(Locale.US);
        MainActivity.menuApp = null;
        activity = start();

        assertEquals("Plus und Minus", activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Plus und Minus", "Normal", "Entspannt", "Lernen", "Duell", "Prüfung"), texts());
        assertEquals(R.drawable.de, shadowOf(MainActivity.menuApp.getItem(2).getIcon()).getCreatedFromResId());
    }

    @Test
    public void achievementsLeftAfterARoundListsAPercentForOneNotReachedAndATickForOneReached() {
        activity = start();
        openSubLevel(R.id.modoNormal, 0, 0);
        // 19 right answers in a row before this round, as the app counts them.
        LogrosHelper.guardar_shared("logros_ac", 19);
        // Ten right answers move the count from 19 to 29, past the 20 the first achievement needs.
        winRound();

        tap(view(R.id.btnLogrosRestantes));

        assertTrue(screen() instanceof LogrosFragment);
        ViewGroup list = view(R.id.container_logros);
        // The achievements screen lists 14 rows, the streak first.
        assertEquals(14, list.getChildCount());
        View streak = list.getChildAt(0);
        assertEquals("Streak of 20", text(streak, R.id.nombre));
        assertEquals(R.drawable.logro1, shadowOf(((ImageView) streak.findViewById(R.id.logro_img)).getDrawable()).getCreatedFromResId());
        assertTrue(streak.findViewById(R.id.correcto).isShown());
        assertFalse(streak.findViewById(R.id.percent).isShown());
        View answers = list.getChildAt(1);
        assertFalse(answers.findViewById(R.id.correcto).isShown());
        assertTrue(answers.findViewById(R.id.percent).isShown());
        // The round's ten answers against a target of 200 give 10 / 200 = 5 %, with 190 still to
        // go.
        assertEquals("5 %", text(answers, R.id.percent));
        assertEquals("You need 190 more answers", text(answers, R.id.logro_texto));
    }

    @Test
    public void leaderboardItemOpensTheModesLeaderboardAndAFinishedRoundsTotalReachesIt() {
        activity = start();
        openSubLevel(R.id.modoNormal, 0, 0);

        assertTrue(MainActivity.menuApp.findItem(R.id.menu_leaderboard).isVisible());
        // Before any round the leaderboard intent carries an empty score array.
        choose(R.id.menu_leaderboard);
        ShadowActivity.IntentForResult board = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Games.ACTION_SHOW_LEADERBOARD, board.intent.getAction());
        assertEquals("ranking_modo_normal", board.intent.getStringExtra(Games.EXTRA_LEADERBOARD_ID));
        // The leaderboard is opened for result with request code 100.
        assertEquals(100, board.requestCode);
        assertEquals(0, board.intent.getLongArrayExtra(Games.EXTRA_SCORES).length);

        // 19 right answers in a row before this round, as the app counts them.
        LogrosHelper.guardar_shared("logros_ac", 19);
        winRound();
        // Read from the result screen before it is left, since pointsWon looks at the screen on
        // show.
        int points = pointsWon();
        // Reaching "streak of 20" in normal mode unlocks it in Play Games as well.
        assertEquals(Arrays.asList("logro_gps_1"), unlockedInPlayGames());
        tap(view(R.id.btnProximoLevel));
        assertTrue(screen() instanceof LogrosPostJuegoFragment);

        choose(R.id.menu_leaderboard);
        board = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("ranking_modo_normal", board.intent.getStringExtra(Games.EXTRA_LEADERBOARD_ID));
        // The score sent with the second request equals the points the round showed.
        assertArrayEquals(new long[]{points}, board.intent.getLongArrayExtra(Games.EXTRA_SCORES));
    }

    @Test
    public void backFromTheSubLevelListGoesToTheLevelListAndBackOnHomeAsksBeforeLeaving() {
        activity = start();
        tap(activity.findViewById(R.id.modoNormal));
        tap(((ViewGroup) view(R.id.level_selector_container)).getChildAt(0).findViewById(R.id.clickeableGoLevel));
        assertTrue(screen() instanceof SubLevelSelectorFragment);

        back();
        assertTrue(screen() instanceof LevelSelectorFragment);
        back();
        assertTrue(screen() instanceof SeleccionModoFragment);

        // Back on the home screen asks before leaving. Each of the three buttons is tried on a new
        // dialog.
        AlertDialog exit = backOnHome();
        assertEquals("Are you sure you want to exit?", shadowOf(exit).getMessage().toString());
        // The positive button opens the app's store page and does not finish the activity.
        tap(exit.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=com.drasanex.subtraction"), rate.getData());

        // The negative button shares the general text through a chooser, and the activity stays.
        tap(backOnHome().getButton(DialogInterface.BUTTON_NEGATIVE));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.getString(R.string.share_general), send.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(activity.isFinishing());

        // Only the neutral button finishes the activity.
        tap(backOnHome().getButton(DialogInterface.BUTTON_NEUTRAL));
        assertTrue(activity.isFinishing());
    }

    // ---- rules the jobs rest on ----

    @Test
    public void languageChangeRebuildsTheSameListForTheSameLevelWithItsTextsReloaded() {
        activity = start();
        // No game mode chosen yet: the exam's lists load the levels themselves.
        tap(activity.findViewById(R.id.examen));
        tap(((ViewGroup) view(R.id.level_selector_container)).getChildAt(0).findViewById(R.id.clickeableGoLevel));
        // Checked in English first, so the later German title proves the texts were reloaded.
        assertEquals("Addition", text(screen().getView(), R.id.titulo_level));
        choose(R.id.changelangde);
        // After the language change the same list class is on show.
        assertTrue(screen() instanceof SubLevelSelectorExamenFragment);
        assertEquals("Plus", text(screen().getView(), R.id.titulo_level));
        // Two Backs, from the sub-level list to the level list and then to home.
        back();
        back();

        tap(activity.findViewById(R.id.modoNormal));
        // Row 1 of the normal mode's levels is the subtraction level.
        tap(((ViewGroup) view(R.id.level_selector_container)).getChildAt(1).findViewById(R.id.clickeableGoLevel));
        assertEquals("Minus", text(screen().getView(), R.id.titulo_level));
        choose(R.id.changelangpt);

        assertTrue(screen() instanceof SubLevelSelectorFragment);
        assertEquals("Subtrações", text(screen().getView(), R.id.titulo_level));
        // The first sub-level row is reloaded in Portuguese as well as the title.
        assertEquals("Subtrações de 2 a 10", text(((ViewGroup) view(R.id.level_selector_container)).getChildAt(0), R.id.titulo));
        assertEquals(R.drawable.pt, shadowOf(MainActivity.menuApp.getItem(2).getIcon()).getCreatedFromResId());
        // The achievements were reloaded in the new language as well.
        choose(R.id.menu_logros);
        assertEquals("Sequência de 20", text(((ViewGroup) view(R.id.container_logros)).getChildAt(0), R.id.nombre));
    }

    @Test
    public void backFromARoundGoesToItsLevelsSubLevelListWithTheTimerStoppedAndTheOtherListsGoHome() {
        activity = start();
        openSubLevel(R.id.modoNormal, 1, 0);
        // Row 1 (0-based) is level 2.
        assertEquals(2, LevelPlayGameFragment.nivel_id);

        // Zeroed so that any ad shown after Back would leave it non-zero.
        Globales.last_interstitial = 0;
        back();
        assertTrue(screen() instanceof SubLevelSelectorFragment);
        // The list that opens is the one for level 2, passed in the "id" argument.
        assertEquals(2, screen().getArguments().getInt("id"));
        // The question's ten seconds pass with nobody on that screen: no lost round, no ad over the list.
        waitMs(15000);
        assertTrue(screen() instanceof SubLevelSelectorFragment);
        // Still 0, so no ad followed the lapsed question time.
        assertEquals(0, Globales.last_interstitial);
        back();
        back();
        assertTrue(screen() instanceof SeleccionModoFragment);

        tap(activity.findViewById(R.id.duelos));
        assertTrue(screen() instanceof LevelSelectorDueloFragment);
        back();
        assertTrue(screen() instanceof SeleccionModoFragment);
        tap(activity.findViewById(R.id.examen));
        assertTrue(screen() instanceof LevelSelectorExamenFragment);
        back();
        assertTrue(screen() instanceof SeleccionModoFragment);
        // Back from the duel and exam level lists goes home without the exit question.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aDoneAchievementOpensAShareDialogWithItsImageAndTheOthersShowWhatIsMissing() {
        activity = start();
        openSubLevel(R.id.modoNormal, 0, 0);
        // Each winRound is ten right answers. With the first round's next-level tap between them,
        // the two rounds make 20 in a row.
        winRound();
        tap(view(R.id.btnProximoLevel));
        winRound();
        // Two perfect rounds in a row: the streak of 20 is done.
        tap(view(R.id.btnProximoLevel));
        assertTrue(screen() instanceof LogrosPostJuegoFragment);

        choose(R.id.menu_logros);
        ViewGroup list = view(R.id.container_logros);
        // Sub-levels 1 and 2 of "Addition" won without mistakes, 3 not yet: the missing one is named.
        View firstSums = list.getChildAt(11);
        assertEquals("66 %", text(firstSums, R.id.percent));
        assertEquals("Still to win: Sums up to 40", text(firstSums, R.id.logro_texto));
        View perfectSums = list.getChildAt(8);
        assertEquals("66 %", text(perfectSums, R.id.percent));
        assertEquals("Still to win without mistakes: Sums up to 40", text(perfectSums, R.id.logro_texto));

        tap(firstSums);
        // A row not yet done opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        tap(list.getChildAt(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("Streak of 20", ((TextView) dialog.findViewById(R.id.nombre)).getText().toString());
        assertEquals(R.drawable.logro1, shadowOf(((ImageView) dialog.findViewById(R.id.logro_img)).getDrawable()).getCreatedFromResId());

        // Sharing closes the dialog and sends a JPEG file.
        tap(dialog.findViewById(R.id.botonShare));
        assertFalse(dialog.isShowing());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(image.getPath().endsWith("logro_1_modo_1.jpg"));
        // The file must exist and hold data, so the image was written before sharing.
        assertTrue(new File(image.getPath()).length() > 0);
    }

    @Test
    public void inRelaxedModeTheLeaderboardAndTheSubmittedTotalAreRelaxedOnesAndAchievementsStayLocal() {
        activity = start();
        openSubLevel(R.id.modoRelajado, 0, 0);

        LogrosHelper.guardar_shared("logros_ac", 19);
        winRound();
        int points = pointsWon();
        tap(view(R.id.btnProximoLevel));
        // The streak is marked done locally, yet nothing is unlocked in Play Games, because only
        // normal mode sends unlocks there.
        assertTrue(LogrosHelper.logros.get(0).superado);
        assertEquals(0, unlockedInPlayGames().size());

        choose(R.id.menu_leaderboard);
        Intent board = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Relaxed mode uses its own leaderboard id, carrying the round's points.
        assertEquals("ranking_modo_relajado", board.getStringExtra(Games.EXTRA_LEADERBOARD_ID));
        assertArrayEquals(new long[]{points}, board.getLongArrayExtra(Games.EXTRA_SCORES));
    }

    // ---- helpers ----

    private static MainActivity start() {
        MainActivity started = AppHost.start();
        // AppHost.start idles once. The extra settle lets posted work and a frame run before the
        // first check.
        settle();
        return started;
    }

    /** Taps a mode on the home screen, then the level row and the sub-level row (0-based). */
    private void openSubLevel(int mode, int level, int subLevel) {
        tap(activity.findViewById(mode));
        // Level rows are tapped on their clickeableGoLevel part, sub-level rows as a whole.
        tap(((ViewGroup) view(R.id.level_selector_container)).getChildAt(level).findViewById(R.id.clickeableGoLevel));
        tap(((ViewGroup) view(R.id.level_selector_container)).getChildAt(subLevel));
        assertTrue(screen() instanceof LevelPlayGameFragment);
    }

    /** Answers the ten questions of the round on screen right, each within its time. */
    private void winRound() {
        View game = screen().getView();
        for (int q = 0; q < 10; q++) {
            // solve turns the question text into a number. The loop below finds the one answer
            // label with that value, since a question's four answers differ.
            int answer = solve(text(game, R.id.pregunta));
            int row = -1;
            for (int i = 0; i < 4; i++) {
                if (number(text(game, ANSWERS[i])) == answer) {
                    row = i;
                }
            }
            // Fails if no label matches, rather than tapping a wrong row.
            assertTrue(row >= 0);
            game.findViewById(ROWS[row]).performClick();
            // 1.1 s lets the next question replace the answered one.
            waitMs(1100);
        }
        // A further wait after the tenth answer so the result panel and its points text are shown.
        waitMs(1100);
        assertTrue(game.findViewById(R.id.container_resultado).isShown());
        assertTrue(game.findViewById(R.id.desbloqueo).isShown());
    }

    /** The points of the round just won, as its result screen tells them. */
    private int pointsWon() {
        // The first run of digits in the desbloqueo text is the round's points. A text with no
        // digits fails the find check.
        java.util.regex.Matcher number = java.util.regex.Pattern.compile("\\d+").matcher(text(screen().getView(), R.id.desbloqueo));
        assertTrue(number.find());
        return Integer.parseInt(number.group());
    }

    private static int solve(String question) {
        String[] parts = question.split(" ");
        // Works left to right like the generator test's evaluate. number strips parentheses so
        // answers such as "(-3)" parse.
        int result = number(parts[0]);
        for (int i = 1; i < parts.length; i += 2) {
            result += parts[i].equals("+") ? number(parts[i + 1]) : -number(parts[i + 1]);
        }
        return result;
    }

    private static int number(String text) {
        return Integer.parseInt(text.replace("(", "").replace(")", ""));
    }

    private List<String> unlockedInPlayGames() {
        // The achievements intent built from the helper's client lists what has been unlocked.
        return Arrays.asList(Games.Achievements.getAchievementsIntent(activity.gameHelper.getApiClient())
                .getStringArrayExtra(Games.EXTRA_ACHIEVEMENTS));
    }

    private AlertDialog backOnHome() {
        back();
        // The newest alert dialog is taken as the exit question and must be showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void choose(int itemId) {
        // menuApp must already hold the activity's menu. Otherwise findItem is called on null.
        activity.onOptionsItemSelected(MainActivity.menuApp.findItem(itemId));
        settle();
    }

    private void back() {
        activity.onBackPressed();
        settle();
    }

    private static void tap(View view) {
        // Fails on a view that is not shown, so a test cannot reach a hidden control.
        assertTrue(view.isShown());
        view.performClick();
        settle();
    }

    /** Runs what is due and lets a frame pass. */
    private static void settle() {
        // 50 ms, run by waitMs as five 10 ms steps.
        waitMs(50);
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // Unchecked cast: a wrong target type fails only where the caller uses the result.
        return (T) screen().getView().findViewById(id);
    }

    private List<String> texts() {
        return AppHost.visibleTexts(activity.findViewById(R.id.container));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Play Games' stand-in keeps scores and unlocks for the process: each test is a new one. */
    private static void freshPlayGames() throws Exception {
        // Field names looked up at run time. Clearing the map and set lets each test start with no
        // scores and no unlocks.
        java.lang.reflect.Field scores = Games.Leaderboards.getClass().getDeclaredField("scores");
        scores.setAccessible(true);
        ((java.util.Map<?, ?>) scores.get(Games.Leaderboards)).clear();
        java.lang.reflect.Field unlocked = Games.Achievements.getClass().getDeclaredField("unlocked");
        unlocked.setAccessible(true);
        ((java.util.Set<?>) unlocked.get(Games.Achievements)).clear();
    }

    /** Sets the default locale and the resources' language, as a device in that language has them. */
    private static void deviceLocale(Locale locale) {
        Locale.setDefault(locale);
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // A copy of the current configuration with only the locale changed, written back so
        // resources resolve in that language.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
