/*
 * Plays the app end to end through MainActivity under Robolectric, the way a player uses it. Each
 * test stores results with store, starts the app through AppHost, then clicks views and moves the
 * clock on with waitMs before it checks the screens, the database and the intents that were
 * started. Globales and LevelPlayGameFragment keep static state that outlives a test, so
 * resetStaticState sets it back before each one. The helpers read rows, stars and answers from the
 * view tree, and rightAnswer works out the sum from the question text itself, so the tests do not
 * depend on which questions are generated.
 */
package com.drasanex.subtraction;

import static com.drasanex.subtraction.AppHost.waitMs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Solo play as a player goes through it: a mode on the home screen, its level list, a level's
 * sub-levels, a round, its result and the new-achievements screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SoloPlayTest {

    private static final int NORMAL = TypeModoJuego.MODO_NORMAL;

    private MainActivity activity;

    /**
     * Static fields stay in the JVM from one test to the next, so a mode, sound choice, hack flag
     * or timer from an earlier test would leak into this one without this reset.
     */
    @Before
    public void resetStaticState() {
        Globales.MODO_JUEGO = 0;
        Globales.soundOn = true;
        Globales.tiempo_por_pregunta = 10;
        Globales.donde_app = "home";
        Globales.niveles.clear();
        Globales.logros_superados.clear();
        Globales.MODO_NORMAL_HACK = false;
        Globales.MODO_RELAJADO_HACK = false;
        Globales.MODO_APRENDIZAJE_HACK = false;
        // The fragment's two static fields are cleared so that nothing a round left in them in an
        // earlier test can act in this one.
        LevelPlayGameFragment.cronometro = null;
        LevelPlayGameFragment.timerPub = null;
        // Frames (layout, animations) come as the clock is advanced, as on a device. Unpaused,
        // Robolectric moves the clock on by itself for each frame asked for, and the result
        // screen's button pulse, which starts itself again at each end, would never let it rest.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void choosingAModeOpensItsLevelListWithThatModesPointsAndStars() {
        // Only normal-mode results are stored, so the relaxed and learning lists checked below
        // must show 0 points.
        store(NORMAL, 1, 1, 100, 1);
        store(NORMAL, 1, 2, 80, 1);
        start();

        tap(R.id.modoRelajado);
        assertTrue(screen() instanceof LevelSelectorFragment);
        assertEquals(TypeModoJuego.MODO_RELAJADO, Globales.MODO_JUEGO);
        // One row for each level.
        assertEquals(3, rows().size());
        assertEquals("Addition", text(rows().get(0), R.id.titulo));
        assertEquals("Points: 0", text(rows().get(0), R.id.subtitulo));
        assertEquals(0, stars(rows().get(0)));

        back();
        assertTrue(screen() instanceof SeleccionModoFragment);
        tap(R.id.modoNormal);
        assertEquals(NORMAL, Globales.MODO_JUEGO);
        // The normal list adds up the level's sub-level scores: 100 + 80 = 180.
        assertEquals("Points: 180", text(rows().get(0), R.id.subtitulo));
        // 180 points on level 1: 180 / 1 * 5 / 300 = 3 stars.
        assertEquals(3, stars(rows().get(0)));
        assertEquals("Subtraction", text(rows().get(1), R.id.titulo));
        assertEquals("Points: 0", text(rows().get(1), R.id.subtitulo));

        back();
        tap(R.id.modoAprendizaje);
        assertTrue(screen() instanceof LevelSelectorFragment);
        assertEquals(TypeModoJuego.MODO_APRENDIZAJE, Globales.MODO_JUEGO);
        assertEquals("Points: 0", text(rows().get(0), R.id.subtitulo));
    }

    @Test
    public void aLevelOpensItsSubLevelsAndALockedOneIsRefused() {
        // Level id 2 is the row at index 1, and openLevel(1) below opens it, so list positions are
        // the level id minus 1.
        store(NORMAL, 2, 1, 120, 1);
        start();
        tap(R.id.modoNormal);

        openLevel(1);
        assertTrue(screen() instanceof SubLevelSelectorFragment);
        assertEquals("Subtraction", ((TextView) activity.findViewById(R.id.titulo_level)).getText().toString());
        // One row for each of the level's ten sub-levels.
        assertEquals(10, rows().size());
        assertEquals("Points: 120", text(rows().get(0), R.id.subtitulo));
        // 120 points on level 2: 120 / 2 * 5 / 100 = 3 stars.
        assertEquals(3, stars(rows().get(0)));
        // Sub-level 2 is open because sub-level 1 scored above its minimum; sub-level 3 stays
        // locked because sub-level 2 has no result.
        assertTrue(playable(rows().get(1)));
        assertFalse(playable(rows().get(2)));

        // A locked row still takes the click, but it shows a refusal dialog and does not leave the
        // list.
        rows().get(2).performClick();
        settle();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refused.isShowing());
        assertEquals(activity.getString(R.string.debes_superar_nivel), shadowOf(refused).getMessage().toString());
        refused.dismiss();
        assertTrue(screen() instanceof SubLevelSelectorFragment);

        // Row index 1 is sub-level 2, which sets both Globales ids to 2.
        openSubLevel(1);
        assertTrue(screen() instanceof LevelPlayGameFragment);
        assertEquals(2, Globales.n_id);
        assertEquals(2, Globales.s_id);
        assertEquals("Subtraction 5 to 10", text(R.id.nivelinfo));
        assertEquals("Question 1 / 10", text(R.id.nropregunta));
        // rightAnswer throws when no answer matches, so this checks that the question on screen
        // has its answer among the four.
        assertTrue(rightAnswer() >= 0);
    }

    @Test
    public void aRoundWonSavesLevelIdTimesSecondsLeftAndHeartsKeptAndUnlocksTheNextSubLevel() {
        // Level 2, sub-level 1, with no stored result.
        openRound(R.id.modoNormal, 1, 0);

        // Every answer right 5.5 s after its question shows: 4 whole seconds left. On question 1
        // a wrong tap first: a heart lost, and the timer starts again.
        answerWrong();
        // Hearts empty from the third one down: one wrong answer empties vida3 and leaves vida2
        // full.
        assertEquals(R.drawable.ic_favorite_border_black_24dp, image(R.id.vida3));
        assertEquals(R.drawable.ic_favorite_black_24dp, image(R.id.vida2));
        waitMs(5500);
        // The banner takes no room from the round.
        assertTrue(activity.findViewById(R.id.containerjuego).getHeight() > 0);
        answerRight();
        // (4 seconds + 2 hearts) x level 2.
        assertEquals("Points 12", text(R.id.puntaje));
        waitMs(1000);
        // Questions 2 to 10 get the same 5.5 s delay, so each scores the same 4 seconds as
        // question 1.
        playRight(2, 5500);

        // (10 x 4 seconds + 2 hearts) x level 2 = 84.
        assertEquals("You won 84 points!", text(R.id.desbloqueo));
        assertEquals("Continue", text(R.id.btnProximoLevel));
        // get_nivel_info takes the sub-level first, then the level, then the mode.
        NivelInfo saved = new DataBaseHandler(activity).get_nivel_info(1, 2, NORMAL);
        assertEquals(84, saved.puntaje);
        assertEquals(1, saved.veces);

        tap(R.id.share);
        // Sharing starts a chooser that wraps the send intent holding the text.
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, shared.getAction());
        assertEquals("I won 84 points in Subtraction (Normal mode) playing Add and Subtract!",
                ((Intent) shared.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Continue goes on to the next sub-level, the one the won round opened.
        tap(R.id.btnProximoLevel);
        assertTrue(screen() instanceof LevelPlayGameFragment);
        assertEquals(2, Globales.n_id);
        assertEquals(2, Globales.s_id);
        assertEquals("Subtraction 5 to 10", text(R.id.nivelinfo));

        // 84 points do not beat the sub-level's 100: the won round itself opened the next one.
        back();
        assertTrue(screen() instanceof SubLevelSelectorFragment);
        assertEquals("Points: 84", text(rows().get(0), R.id.subtitulo));
        // 84 points on level 2: 84 / 2 * 5 / 100 = 2.1, so 2 stars.
        assertEquals(2, stars(rows().get(0)));
        assertTrue(playable(rows().get(1)));
        assertFalse(playable(rows().get(2)));
    }

    @Test
    public void aSubLevelRowOpensOnAScoreAboveThePreviousMinimumOrAfterThreeLearningPlays() {
        // A normal score of exactly 100, and a learning result with a score of 0 after two plays.
        store(NORMAL, 2, 1, 100, 1);
        store(TypeModoJuego.MODO_APRENDIZAJE, 2, 1, 0, 2);
        start();
        tap(R.id.modoNormal);
        openLevel(1);
        // 100 only equals the minimum, and the rule asks for more.
        assertFalse(playable(rows().get(1)));

        back();
        // Replaces the stored row; the list is opened again so that it reads the new score.
        store(NORMAL, 2, 1, 101, 1);
        openLevel(1);
        assertTrue(playable(rows().get(1)));
        assertFalse(playable(rows().get(2)));

        back();
        back();
        tap(R.id.modoAprendizaje);
        openLevel(1);
        // The learning result has a score of 0 and two plays, so the next row stays locked.
        assertFalse(playable(rows().get(1)));

        back();
        // A third learning play opens the next row even with a score of 0.
        store(TypeModoJuego.MODO_APRENDIZAJE, 2, 1, 0, 3);
        openLevel(1);
        assertTrue(playable(rows().get(1)));
        assertFalse(playable(rows().get(2)));
    }

    @Test
    public void theLastSubLevelWonSharesItsPointsAndOffersTheNextMode() {
        // The score stored for sub-level 9 of level 3 opens sub-level 10, the row at index 9
        // opened below.
        store(TypeModoJuego.MODO_RELAJADO, 3, 9, 200, 1);
        openRound(R.id.modoRelajado, 2, 9);
        playRightFrom(1);

        assertEquals("Congratulations! You finished relaxed mode.", text(R.id.resultado));
        // Relaxed mode scores the full 10 seconds however fast the answer: (10 x 10 + 3) x 3 =
        // 309.
        assertEquals(309, new DataBaseHandler(activity).get_nivel_info(10, 3, TypeModoJuego.MODO_RELAJADO).puntaje);
        tap(R.id.share);
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the share button shares", shared);
        // (10 x 10 seconds + 3 hearts) x level 3.
        assertEquals("I won 309 points in Mixed addition and subtraction (Relaxed mode) playing Add and Subtract!",
                ((Intent) shared.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // After the last sub-level of relaxed mode, the button offers normal mode and switches to
        // it.
        assertEquals("Try normal mode", text(R.id.btnProximoLevel));
        tap(R.id.btnProximoLevel);
        assertTrue(screen() instanceof LevelSelectorFragment);
        assertEquals(NORMAL, Globales.MODO_JUEGO);
    }

    @Test
    public void aRoundIsLostWhenTheTenSecondsRunOutOrTheLastHeartEmpties() {
        // Level 1, sub-level 1.
        openRound(R.id.modoNormal, 0, 0);

        // Nine seconds in, the round still runs; four more pass the question's ten seconds and the
        // result screen shows.
        waitMs(9000);
        assertFalse(activity.findViewById(R.id.container_resultado).isShown());
        waitMs(4000);
        assertLost();

        // "Try again" starts the same sub-level again at question 1, with the round's screen back.
        tap(R.id.btnProximoLevel);
        assertTrue(activity.findViewById(R.id.container_general).isShown());
        assertFalse(activity.findViewById(R.id.container_resultado).isShown());
        assertEquals("Question 1 / 10", text(R.id.nropregunta));

        // answerWrong only taps answers that still have a click listener, so three calls tap the
        // three wrong answers of this question.
        answerWrong();
        answerWrong();
        assertEquals(R.drawable.ic_favorite_black_24dp, image(R.id.vida1));
        answerWrong();
        // The last heart empties only on the third wrong answer.
        assertEquals(R.drawable.ic_favorite_border_black_24dp, image(R.id.vida1));
        waitMs(2500);
        assertLost();
        // A lost round stores no result.
        assertNull(new DataBaseHandler(activity).get_nivel_info(1, 1, NORMAL));
    }

    @Test
    public void aRoundClosedWithTheAppDuringItsTimerOrItsPauseRunsNoFurther() {
        // Closed while a question's ten seconds run; they would run out a moment later.
        openRound(R.id.modoNormal, 0, 0);
        // The 13 s wait moves the clock past where the question's timer would end, after the app
        // is closed.
        AppHost.close();
        waitMs(13000);

        // Closed in the one-second pause after a right answer.
        openRound(R.id.modoNormal, 0, 0);
        // Closed during the one-second pause between a right answer and the next question.
        answerRight();
        AppHost.close();
        waitMs(13000);
    }

    @Test
    public void relaxedModeKeepsTheHeartsWithoutTheTimerAndLearningModeHasNeither() {
        openRound(R.id.modoRelajado, 0, 0);

        // Relaxed mode shows the hearts, and 15 s without an answer still leave the round running.
        assertTrue(activity.findViewById(R.id.vidas).isShown());
        waitMs(15000);
        assertTrue(activity.findViewById(R.id.container_general).isShown());
        answerRight();
        // A right answer scores the full 10 seconds, plus 3 hearts, on level 1.
        assertEquals("Points 13", text(R.id.puntaje));
        waitMs(1000);
        assertEquals("Question 2 / 10", text(R.id.nropregunta));
        answerWrong();
        answerWrong();
        answerWrong();
        // With the third heart gone, the result screen shows within 2.5 s.
        waitMs(2500);
        assertLost();

        // Three backs return from the lost round to the mode screen.
        back();
        back();
        back();
        assertTrue(screen() instanceof SeleccionModoFragment);
        tap(R.id.modoAprendizaje);
        openLevel(0);
        openSubLevel(0);
        // Learning mode hides the hearts: three wrong answers and 15 s of waiting do not end the
        // round.
        assertFalse(activity.findViewById(R.id.vidas).isShown());
        answerWrong();
        answerWrong();
        answerWrong();
        waitMs(15000);
        assertTrue(activity.findViewById(R.id.container_general).isShown());
        answerRight();
        waitMs(1000);
        // Question 1 is answered above, so the rest of the round runs from question 2.
        playRightFrom(2);
        assertEquals("Continue", text(R.id.btnProximoLevel));
        // Learning mode: 10 seconds for each right answer, no hearts.
        assertEquals(100, new DataBaseHandler(activity).get_nivel_info(1, 1, TypeModoJuego.MODO_APRENDIZAJE).puntaje);
    }

    @Test
    public void aFirstTimeAchievementOpensTheAchievementsScreenAfterTheRound() {
        // Sub-levels 1 and 2 of level 1 already won, so winning sub-level 3 completes the first
        // three.
        store(NORMAL, 1, 1, 103, 1);
        store(NORMAL, 1, 2, 103, 1);
        openRound(R.id.modoNormal, 0, 2);
        playRightFrom(1);
        assertEquals("12 achievements left", text(R.id.btnLogrosRestantes));

        // Sub-level 3 won with every answer right ("Sharp at sums") and sub-levels 1 to 3 of
        // level 1 all won ("First sums"): shown one at a time.
        tap(R.id.btnProximoLevel);
        assertTrue(screen() instanceof LogrosPostJuegoFragment);
        // AppHost.visibleTexts collects the texts that are shown, so a hidden achievement item
        // does not count.
        List<String> shown = AppHost.visibleTexts(activity.findViewById(R.id.container));
        assertTrue(shown.toString(), shown.contains("Sharp at sums"));
        assertFalse(shown.contains("First sums"));

        // visibleButton takes the button from the one item shown; Continue hides it and shows the
        // next one.
        visibleButton(R.id.botonContinuar).performClick();
        settle();
        shown = AppHost.visibleTexts(activity.findViewById(R.id.container));
        assertTrue(shown.toString(), shown.contains("First sums"));
        assertFalse(shown.contains("Sharp at sums"));

        // Sharing an achievement writes an image file and sends its Uri, and the test checks that
        // the file is not empty.
        visibleButton(R.id.botonShare).performClick();
        settle();
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, shared.getAction());
        Uri image = ((Intent) shared.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(image.getPath().endsWith("logro_12_modo_1.jpg"));
        assertTrue(new File(image.getPath()).length() > 0);

        // The last Continue leaves the achievements screen for a round of the next sub-level,
        // level 1 sub-level 4.
        visibleButton(R.id.botonContinuar).performClick();
        settle();
        assertTrue(screen() instanceof LevelPlayGameFragment);
        assertEquals(1, Globales.n_id);
        assertEquals(4, Globales.s_id);

        // The same sub-level won again: only the achievement it newly earns (20 right in a row)
        // is shown; the two above are not shown a second time.
        back();
        openSubLevel(2);
        playRightFrom(1);
        tap(R.id.btnProximoLevel);
        assertTrue(screen() instanceof LogrosPostJuegoFragment);
        shown = AppHost.visibleTexts(activity.findViewById(R.id.container));
        assertTrue(shown.toString(), shown.contains("Streak of 20"));
        // The list holds only achievements earned by this round, so the two shown before do not
        // come back.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.container_logrados)).getChildCount());
        visibleButton(R.id.botonContinuar).performClick();
        settle();
        assertEquals(4, Globales.s_id);
    }

    @Test
    public void theSoundButtonsChoiceIsKeptForTheNextScreens() throws Exception {
        openRound(R.id.modoNormal, 0, 0);
        // resetStaticState turned the sound on, so the round starts with the sound-on icon.
        assertEquals(R.drawable.soundon2, image(R.id.sonido));
        answerWrong();
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.ohno));

        tap(R.id.sonido);
        assertEquals(R.drawable.soundoff2, image(R.id.sonido));
        // Clears the record of played sounds, so the next check sees only what plays after muting.
        shadowOf(soundPool()).clearPlayed();
        answerWrong();
        assertFalse(shadowOf(soundPool()).wasResourcePlayed(R.raw.ohno));

        back();
        openSubLevel(0);
        // A new round reads the choice, so it starts muted.
        assertEquals(R.drawable.soundoff2, image(R.id.sonido));

        // A new start of the app reads the choice back from preferences.
        Globales.soundOn = true;
        start();
        assertFalse(Globales.soundOn);
    }

    // --- helpers -------------------------------------------------------------------------------

    /** Writes or replaces a stored result as finished rounds leave it. */
    private static void store(int modo, int nivel, int subnivel, int puntaje, int veces) {
        // With no row yet, one is inserted first, so that the get below returns a row with its own
        // id.
        DataBaseHandler db = new DataBaseHandler(RuntimeEnvironment.getApplication());
        if (db.get_nivel_info(subnivel, nivel, modo) == null) {
            db.setNivelInfo(new NivelInfo(0, subnivel, nivel, puntaje, 1, modo, puntaje));
        }
        NivelInfo saved = db.get_nivel_info(subnivel, nivel, modo);
        // The score and the best score both get the value, together with the play count.
        saved.puntaje = puntaje;
        saved.mejor_puntaje = puntaje;
        saved.veces = veces;
        // Saved with the stored row's id, so the row is replaced and not added a second time.
        db.setNivelInfo(saved);
    }

    private Fragment screen() {
        // The fragment in the main container is the screen shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void start() {
        activity = AppHost.start();
        settle();
    }

    /** Lets a tap take effect: the next frame or two, and what they let through. */
    private static void settle() {
        // The choreographer is paused, so frames, and the work that waits on them, come only as
        // the clock moves forward.
        waitMs(50);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    private void back() {
        activity.onBackPressed();
        settle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int image(int id) {
        // The id of the resource the shown drawable was made from, read through Robolectric's
        // shadow.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The rows of the level or sub-level list on screen. */
    private ArrayList<View> rows() {
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.level_selector_container);
        ArrayList<View> rows = new ArrayList<View>();
        // Rows in child order, so index i is the level or sub-level with id i + 1.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static boolean playable(View row) {
        // Locked rows are built without stars, so a row counts as playable when it has star1.
        return row.findViewById(R.id.star1) != null;
    }

    private static int stars(View row) {
        int lit = 0;
        for (int id : new int[]{R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5}) {
            // Counts the five stars whose drawable came from star_on.
            if (shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.star_on) {
                lit++;
            }
        }
        return lit;
    }

    /** Starts the app and opens a round: a mode on the home screen, a level, a sub-level. */
    private void openRound(int mode, int level, int subLevel) {
        start();
        tap(mode);
        openLevel(level);
        openSubLevel(subLevel);
    }

    private void openLevel(int index) {
        // A level row opens through its clickeableGoLevel view, not through the row itself.
        rows().get(index).findViewById(R.id.clickeableGoLevel).performClick();
        settle();
    }

    private void openSubLevel(int index) {
        // A sub-level row opens through a click on the whole row.
        rows().get(index).performClick();
        settle();
    }

    private View visibleButton(int id) {
        ViewGroup items = (ViewGroup) activity.findViewById(R.id.container_logrados);
        // Achievements show one at a time, so the first visible item is the one on screen.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (items.getChildAt(i).getVisibility() == View.VISIBLE) {
                return items.getChildAt(i).findViewById(id);
            }
        }
        throw new AssertionError("no achievement shown");
    }

    private static final int[] ANSWERS = {R.id.respuesta1, R.id.respuesta2, R.id.respuesta3, R.id.respuesta4};
    private static final int[] ANSWER_ROWS = {R.id.layout_respuesta1, R.id.layout_respuesta2, R.id.layout_respuesta3, R.id.layout_respuesta4};

    /** The position of the answer that equals the question on screen, worked out from its text. */
    private int rightAnswer() {
        // Compares each answer's text with the sum worked out here as a decimal string.
        String result = String.valueOf(evaluate(text(R.id.pregunta)));
        for (int k = 0; k < 4; k++) {
            if (text(ANSWERS[k]).equals(result)) {
                return k;
            }
        }
        throw new AssertionError("no answer equals " + text(R.id.pregunta));
    }

    private static int evaluate(String question) {
        // Reads space-separated tokens from left to right with no precedence: "12 - 5 + 3" gives
        // 12 - 5 = 7, then 7 + 3 = 10. Any operator other than "+" subtracts.
        String[] parts = question.trim().split(" ");
        int total = Integer.parseInt(parts[0]);
        for (int i = 1; i < parts.length; i += 2) {
            int n = Integer.parseInt(parts[i + 1]);
            total = parts[i].equals("+") ? total + n : total - n;
        }
        return total;
    }

    private void answerRight() {
        // The tap goes to the answer's row layout, which holds the click listener, not to its
        // text.
        activity.findViewById(ANSWER_ROWS[rightAnswer()]).performClick();
        settle();
    }

    /** Taps a wrong answer not tapped yet. */
    private void answerWrong() {
        int right = rightAnswer();
        for (int k = 0; k < 4; k++) {
            View answer = activity.findViewById(ANSWER_ROWS[k]);
            // An answer without a click listener has been tapped already, so it is skipped.
            if (k != right && answer.hasOnClickListeners()) {
                answer.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no wrong answer left");
    }

    /**
     * Answers questions {@code first} to 10 right, each half a second after it shows (9 whole
     * seconds left in normal mode), and waits for the result screen.
     */
    private void playRightFrom(int first) {
        playRight(first, 500);
    }

    private void playRight(int first, long thinkMs) {
        // For each question: check its number, wait the thinking time, answer, then wait out the
        // one-second pause before the next question.
        for (int q = first; q <= 10; q++) {
            assertEquals("Question " + q + " / 10", text(R.id.nropregunta));
            waitMs(thinkMs);
            answerRight();
            waitMs(1000);
        }
        // After the last answer the result screen takes up to 1.5 s more to show.
        waitMs(1500);
        assertTrue(activity.findViewById(R.id.container_resultado).isShown());
    }

    private void assertLost() {
        // A lost round shows the result with "Try again" and hides the round, the points text and
        // the share button.
        assertTrue(activity.findViewById(R.id.container_resultado).isShown());
        assertFalse(activity.findViewById(R.id.container_general).isShown());
        assertEquals("Try again", text(R.id.btnProximoLevel));
        assertFalse(activity.findViewById(R.id.desbloqueo).isShown());
        assertFalse(activity.findViewById(R.id.share).isShown());
    }

    /** The pool the app's sounds play through (AudioPlayer keeps one for the whole app). */
    private static SoundPool soundPool() throws Exception {
        // soundPoolPlayer is static, so it is read with a null target, then mShortPlayer is read
        // from the object it holds.
        Field player = AudioPlayer.class.getDeclaredField("soundPoolPlayer");
        player.setAccessible(true);
        Field pool = SoundPoolPlayer.class.getDeclaredField("mShortPlayer");
        pool.setAccessible(true);
        Object soundPoolPlayer = player.get(null);
        // The field is filled once a sound has played, so it is non-null after the wrong answer
        // above.
        assertNotNull(soundPoolPlayer);
        return (SoundPool) pool.get(soundPoolPlayer);
    }
}
