/*
 * Drives MainActivity under Robolectric through the duel and exam modes, from the home screen down
 * to a round and back. The helpers at the bottom tap the mode button, a level row and a sub-level
 * row, then the tests tap answer buttons or keypad keys and check the counters, result panels,
 * score dialog and Back. Duel answers are found from DuelosFragment's static question list and
 * current-question index. Exam answers are worked out from the question text. waitMs moves the
 * main looper's clock, so the app's timed steps run in the order a device would run them.
 */
package com.drasanex.subtraction;

import static com.drasanex.subtraction.AppHost.waitMs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DueloExamenTest {

    /**
     * Keypad ids in digit order, so the key for a character c in '0'..'9' is TECLAS[c - '0'].
     */
    private static final int[] TECLAS = {R.id.com0, R.id.com1, R.id.com2, R.id.com3, R.id.com4,
            R.id.com5, R.id.com6, R.id.com7, R.id.com8, R.id.com9};

    // ---- duel ----

    @Test
    public void aDuelPlayedToTheEndNamesTheWinnerOrADrawAndARematchStartsAgainOnTheSameLevel() {
        // Every test starts its own activity through AppHost, which also idles the looper once so
        // the first screen has settled.
        MainActivity activity = AppHost.start();
        abrirDuelo(activity, 2, 1);
        assertTrue(pantalla(activity) instanceof DuelosFragment);
        // The duel screen hides the action bar. Its return is checked when the duel is left.
        assertFalse(activity.getSupportActionBar().isShowing());

        // Player 1 takes six questions, player 2 four; on the first one player 2 misses first.
        for (int i = 0; i < 10; i++) {
            // Questions 0-5 go to player 1 and 6-9 to player 2, so the final count is 6 to 4 and
            // player 1 wins.
            int jugador = i < 6 ? 1 : 2;
            // Player 2's miss comes before player 1's right answer on the same question. It must
            // not take the question or count for anyone.
            if (i == 0) {
                tocar(activity, 2, respuestaIncorrecta());
            }
            tocar(activity, jugador, respuestaCorrecta());
            // One second lets the next question appear before the next tap. After the tenth answer
            // the result panels replace the play panels.
            waitMs(1000);
        }
        assertEquals("6", texto(activity, R.id.txtAciertosJugador1));
        assertEquals("4", texto(activity, R.id.txtAciertosJugador2));
        assertTrue(activity.findViewById(R.id.resultado_jugador1).isShown());
        assertFalse(activity.findViewById(R.id.duelo_jugador1).isShown());
        assertEquals(activity.getString(R.string.ganaste), texto(activity, R.id.resultado_texto_jugador1));
        assertEquals(activity.getString(R.string.perdiste), texto(activity, R.id.resultado_texto_jugador2));

        // The rematch is tapped on player 2's panel, yet both players' counters and panels reset.
        activity.findViewById(R.id.boton_revancha_jugador2).performClick();
        waitMs(0);
        assertTrue(activity.findViewById(R.id.duelo_jugador1).isShown());
        assertFalse(activity.findViewById(R.id.resultado_jugador2).isShown());
        assertEquals("0", texto(activity, R.id.txtAciertosJugador1));
        assertEquals("0", texto(activity, R.id.txtAciertosJugador2));
        // abrirDuelo chose level 2, so every new question must be a subtraction: " - " present and
        // no "+". The question text is the failure message.
        assertEquals(10, DuelosFragment.preguntasJuego.size());
        for (Preguntas p : DuelosFragment.preguntasJuego) {
            assertTrue(p.pregunta, p.pregunta.contains(" - ") && !p.pregunta.contains("+"));
        }
        // The first question on screen is element 0 of the fresh list, which fits
        // respuestaCorrecta reading pregunta_actual as 1-based.
        assertEquals(DuelosFragment.preguntasJuego.get(0).pregunta, texto(activity, R.id.pregunta_jugador1));

        // Five questions each: a draw for both.
        for (int i = 0; i < 10; i++) {
            // i % 2 + 1 gives players 1, 2, 1, 2 and so on, so each takes five of the ten
            // questions and the result is a draw.
            tocar(activity, i % 2 + 1, respuestaCorrecta());
            waitMs(1000);
        }
        assertEquals(activity.getString(R.string.empate), texto(activity, R.id.resultado_texto_jugador1));
        assertEquals(activity.getString(R.string.empate), texto(activity, R.id.resultado_texto_jugador2));

        // Leaving from player 1's result panel goes back to the mode selector, with the action bar
        // shown again.
        activity.findViewById(R.id.boton_salir_jugador1).performClick();
        waitMs(0);
        assertTrue(pantalla(activity) instanceof SeleccionModoFragment);
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void aWrongAnswerLocksOnlyThatPlayerForTwoSecondsAndTheFirstRightAnswerTakesTheQuestion() {
        MainActivity activity = AppHost.start();
        abrirDuelo(activity, 1, 1);
        // Animation frames wait for the clock, as on a device; otherwise Robolectric runs a
        // score's 4.5-second pulse at once and moves the clock on with it.
        ShadowChoreographer.setPaused(true);

        // Question 1: player 1 misses; their right answer is ignored until two seconds have passed.
        String primera = texto(activity, R.id.pregunta_jugador1);
        // The miss at t = 0 locks player 1, so the right answer tapped straight after it is
        // ignored.
        tocar(activity, 1, respuestaIncorrecta());
        tocar(activity, 1, respuestaCorrecta());
        // At 1.9 s the lock still holds. The counter stays 0 and the question is unchanged.
        waitMs(1900);
        tocar(activity, 1, respuestaCorrecta());
        assertEquals("0", texto(activity, R.id.txtAciertosJugador1));
        assertEquals(primera, texto(activity, R.id.pregunta_jugador1));
        // At about 2.1 s the lock is over and player 1 takes the question. Player 2's right tap
        // right after it finds the question already taken, so their counter stays 0.
        waitMs(200);
        tocar(activity, 1, respuestaCorrecta());
        tocar(activity, 2, respuestaCorrecta());
        assertEquals("1", texto(activity, R.id.txtAciertosJugador1));
        assertEquals("0", texto(activity, R.id.txtAciertosJugador2));

        // Question 2, shown a second later: player 1 misses again and is locked for two full
        // seconds (not only until the lock of their last right answer runs out), while player 2
        // still answers.
        waitMs(1000);
        // The second question is a different text, shown after the one-second gap.
        assertFalse(primera.equals(texto(activity, R.id.pregunta_jugador1)));
        // The miss comes at about 3.1 s, so the lock runs to about 5.1 s. The tap at about 4.6 s
        // is therefore still ignored.
        tocar(activity, 1, respuestaIncorrecta());
        waitMs(1500);
        tocar(activity, 1, respuestaCorrecta());
        assertEquals("1", texto(activity, R.id.txtAciertosJugador1));
        // Only player 1 is locked: player 2's right answer counts, moving their counter from 0 to
        // 1.
        tocar(activity, 2, respuestaCorrecta());
        assertEquals("1", texto(activity, R.id.txtAciertosJugador2));
    }

    @Test
    public void backWalksTheDuelScreensUpToHomeShowingTheActionBarAgain() {
        MainActivity activity = AppHost.start();
        // Level 3, sub-level 2. Each Back should go up exactly one screen.
        abrirDuelo(activity, 3, 2);

        atras(activity);
        assertTrue(pantalla(activity) instanceof SubLevelSelectorDueloFragment);
        // The sub-level list is for the level the duel came from, kept in Globales.n_id.
        assertEquals(3, Globales.n_id);
        assertTrue(activity.getSupportActionBar().isShowing());
        atras(activity);
        assertTrue(pantalla(activity) instanceof LevelSelectorDueloFragment);
        atras(activity);
        assertTrue(pantalla(activity) instanceof SeleccionModoFragment);
    }

    // ---- exam ----

    @Test
    public void anExamAnsweredOnTheKeypadCountsItsRightAnswersAndClosesToTheExamLevels() {
        // Exam level 1, whose questions are sums, which suma needs.
        MainActivity activity = AppHost.start();
        abrirExamen(activity, 1, 1);
        assertTrue(pantalla(activity) instanceof ExamenPlayGameFragment);

        String[] preguntas = new String[10];
        String[] correctas = new String[10];
        for (int i = 0; i < 10; i++) {
            // The counter reads "i / 10" with i counted from 1.
            assertEquals((i + 1) + " / 10", texto(activity, R.id.nropregunta));
            preguntas[i] = texto(activity, R.id.pregunta);
            correctas[i] = suma(preguntas[i]);
            // Question 0 is sent empty and question 1 gets the right sum plus one. Questions 2-9
            // are right once the stray 7 is deleted, so 8 of 10 are right.
            if (i == 1) {
                // teclear takes only digits, so adding 1 to a non-negative sum still gives a
                // string it can type.
                teclear(activity, (Integer.parseInt(correctas[i]) + 1) + "");
            } else if (i > 1) {
                // A stray digit, taken back with delete.
                teclear(activity, correctas[i] + "7");
                activity.findViewById(R.id.comdelete).performClick();
            }
            // Question 1 is sent empty.
            activity.findViewById(R.id.comenter2).performClick();
        }
        // Lets the step after the tenth enter run so the score dialog is showing.
        waitMs(1100);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // puntaje_examen is a template: [p1] becomes the right answers (8) and [p2] the questions
        // (10).
        assertEquals(activity.getString(R.string.puntaje_examen).replace("[p1]", "8").replace("[p2]", "10"),
                ((TextView) dialog.findViewById(R.id.puntajeExamen)).getText().toString());
        LinearLayout lista = (LinearLayout) dialog.findViewById(R.id.container_verificaciones);
        assertEquals(10, lista.getChildCount());
        // The three row forms in the list. An empty answer gives "q =  (right)", with two spaces
        // around the empty answer. A wrong one gives "q = given (right)". A right one gives "q =
        // given" with nothing in parentheses.
        assertEquals(preguntas[0] + " =  (" + correctas[0] + ")", linea(lista, 0));
        assertEquals(preguntas[1] + " = " + (Integer.parseInt(correctas[1]) + 1) + " (" + correctas[1] + ")", linea(lista, 1));
        assertEquals(preguntas[2] + " = " + correctas[2], linea(lista, 2));

        // Closing the dialog leaves the game for the exam's level list.
        dialog.findViewById(R.id.cerrar).performClick();
        waitMs(0);
        assertFalse(dialog.isShowing());
        assertTrue(pantalla(activity) instanceof LevelSelectorExamenFragment);
    }

    @Test
    public void repeatingAnExamAsksTheSameTenQuestionsAndCountsOnlyTheNewAnswers() {
        MainActivity activity = AppHost.start();
        // Level 1, sub-level 2: sums again, so suma can answer them.
        abrirExamen(activity, 1, 2);

        Set<String> primeraVuelta = new HashSet<String>();
        for (int i = 0; i < 10; i++) {
            primeraVuelta.add(texto(activity, R.id.pregunta));
            teclear(activity, suma(texto(activity, R.id.pregunta)));
            activity.findViewById(R.id.comenter2).performClick();
        }
        waitMs(1100);
        Dialog primero = ShadowDialog.getLatestDialog();
        // Repeat closes the first dialog and restarts the counter at 1 / 10.
        primero.findViewById(R.id.repetir).performClick();
        waitMs(0);
        assertFalse(primero.isShowing());
        assertEquals("1 / 10", texto(activity, R.id.nropregunta));

        Set<String> segundaVuelta = new HashSet<String>();
        for (int i = 0; i < 10; i++) {
            segundaVuelta.add(texto(activity, R.id.pregunta));
            // Only the first three are answered right this time.
            if (i < 3) {
                // Only three right answers, so a score of 3 shows that the first run's ten right
                // answers were not carried over.
                teclear(activity, suma(texto(activity, R.id.pregunta)));
            }
            activity.findViewById(R.id.comenter2).performClick();
        }
        waitMs(1100);
        // Compared as sets: the same ten questions are asked, in any order.
        assertEquals(primeraVuelta, segundaVuelta);
        Dialog segundo = ShadowDialog.getLatestDialog();
        assertTrue(segundo.isShowing());
        assertEquals(activity.getString(R.string.puntaje_examen).replace("[p1]", "3").replace("[p2]", "10"),
                ((TextView) segundo.findViewById(R.id.puntajeExamen)).getText().toString());
    }

    @Test
    public void backWalksTheExamScreensUpToHome() {
        MainActivity activity = AppHost.start();
        // Level 2, sub-level 3. Back climbs to the sub-level list of level 2, then the level list,
        // then home.
        abrirExamen(activity, 2, 3);

        atras(activity);
        assertTrue(pantalla(activity) instanceof SubLevelSelectorExamenFragment);
        assertEquals(2, Globales.n_id);
        atras(activity);
        assertTrue(pantalla(activity) instanceof LevelSelectorExamenFragment);
        atras(activity);
        assertTrue(pantalla(activity) instanceof SeleccionModoFragment);
    }

    // ---- helpers ----

    private static void abrirDuelo(MainActivity activity, int nivel, int subnivel) {
        // Level and sub-level are 1-based here and 0-based row indexes inside elegirFila.
        activity.findViewById(R.id.duelos).performClick();
        waitMs(0);
        assertTrue(pantalla(activity) instanceof LevelSelectorDueloFragment);
        elegirFila(activity, nivel - 1, true);
        assertTrue(pantalla(activity) instanceof SubLevelSelectorDueloFragment);
        elegirFila(activity, subnivel - 1, false);
    }

    private static void abrirExamen(MainActivity activity, int nivel, int subnivel) {
        activity.findViewById(R.id.examen).performClick();
        waitMs(0);
        assertTrue(pantalla(activity) instanceof LevelSelectorExamenFragment);
        elegirFila(activity, nivel - 1, true);
        assertTrue(pantalla(activity) instanceof SubLevelSelectorExamenFragment);
        elegirFila(activity, subnivel - 1, false);
    }

    /** Level rows are played through their clickeableGoLevel part, sub-level rows as a whole. */
    private static void elegirFila(MainActivity activity, int fila, boolean nivel) {
        // Rows are the children of the current screen's level_selector_container, in order. An
        // index past the last row gives a null row.
        View row = ((LinearLayout) pantalla(activity).getView().findViewById(R.id.level_selector_container)).getChildAt(fila);
        (nivel ? row.findViewById(R.id.clickeableGoLevel) : row).performClick();
        waitMs(0);
    }

    private static Fragment pantalla(MainActivity activity) {
        // The screen on show is whatever fragment now fills R.id.container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void atras(MainActivity activity) {
        // Calls the activity's Back handler directly, then runs whatever it posted.
        activity.onBackPressed();
        waitMs(0);
    }

    private static String texto(MainActivity activity, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if it is
        // not in the activity's views.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Position (1-4) of the current duel question's right answer. */
    private static int respuestaCorrecta() {
        // pregunta_actual is 1-based, hence the - 1. The index of the right answer in respuestas,
        // plus one, gives its button position 1-4.
        Preguntas p = DuelosFragment.preguntasJuego.get(DuelosFragment.pregunta_actual - 1);
        return p.respuestas.indexOf(p.respuesta_correcta) + 1;
    }

    private static int respuestaIncorrecta() {
        // Moves one position on, wrapping 4 to 1. For example, a right answer at 2 gives 3. The
        // four answers of a question are distinct, so that button holds a wrong value.
        return respuestaCorrecta() % 4 + 1;
    }

    private static void tocar(MainActivity activity, int jugador, int respuesta) {
        int[][] botones = {
                {R.id.respuesta1_jugador1, R.id.respuesta2_jugador1, R.id.respuesta3_jugador1, R.id.respuesta4_jugador1},
                {R.id.respuesta1_jugador2, R.id.respuesta2_jugador2, R.id.respuesta3_jugador2, R.id.respuesta4_jugador2}};
        // Player and position are 1-based, so both indexes drop by one.
        activity.findViewById(botones[jugador - 1][respuesta - 1]).performClick();
    }

    private static void teclear(MainActivity activity, String digitos) {
        for (char c : digitos.toCharArray()) {
            // Any character other than '0'..'9', such as '-', gives an index outside TECLAS and
            // throws.
            activity.findViewById(TECLAS[c - '0']).performClick();
        }
    }

    /** The answer to a sum as shown, e.g. "3 + 4" gives "7". */
    private static String suma(String pregunta) {
        int total = 0;
        // Splits on " + " and adds the parts. A question containing " - " leaves a part like "9 -
        // 4", which parseInt rejects.
        for (String n : pregunta.split(" \\+ ")) {
            total += Integer.parseInt(n.trim());
        }
        return "" + total;
    }

    private static String linea(LinearLayout lista, int i) {
        // Row i of the exam's result list, read through its R.id.texto view.
        return ((TextView) lista.getChildAt(i).findViewById(R.id.texto)).getText().toString();
    }
}
