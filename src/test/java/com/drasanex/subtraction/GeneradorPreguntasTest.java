/*
 * Checks the three question generators over every level 1-3 and sub-level 1-10. Each round is
 * drawn DRAWS times because the output is random. Every round must hold ten distinct questions.
 * Each question must have exactly four distinct answers, one of them the right one, and that right
 * one must equal the question worked out left to right by evaluate. No answer may be negative
 * outside the sub-levels that allow it. generate sends each level to the same generator the game
 * uses.
 */
package com.drasanex.subtraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The question generators of the three levels (Robolectric for TextUtils).
 */
@RunWith(RobolectricTestRunner.class)
public class GeneradorPreguntasTest {

    /**
     * Repeats each sub-level so that rare random cases show up, 3000 rounds in all.
     */
    private static final int DRAWS = 100;

    @Test
    public void everySubLevelGetsTenQuestionsWithFourDistinctAnswersOneOfThemRight() {
        for (int nivel = 1; nivel <= 3; nivel++) {
            for (int subnivel = 1; subnivel <= 10; subnivel++) {
                // Below zero only where the level allows it: subtractions 9-10, mixed 8-10.
                boolean negativos = (nivel == 2 && subnivel >= 9) || (nivel == 3 && subnivel >= 8);
                for (int draw = 0; draw < DRAWS; draw++) {
                    ArrayList<Preguntas> round = generate(nivel, subnivel);
                    String where = "level " + nivel + " sub-level " + subnivel;
                    assertEquals(where, 10, round.size());
                    HashSet<String> questions = new HashSet<String>();
                    for (Preguntas p : round) {
                        questions.add(p.pregunta);
                        String what = where + ": " + p.pregunta + " " + p.respuestas;
                        // Compared as strings, so the right answer must be written just as
                        // String.valueOf writes the number, with a leading '-' for negatives.
                        assertEquals(what, String.valueOf(evaluate(p.pregunta)), p.respuesta_correcta);
                        assertEquals(what, 4, p.respuestas.size());
                        // A set of the four answers keeps four elements only if none repeats.
                        assertEquals(what, 4, new HashSet<String>(p.respuestas).size());
                        assertTrue(what, p.respuestas.contains(p.respuesta_correcta));
                        for (String answer : p.respuestas) {
                            // Every answer must parse as an integer, so a non-numeric answer fails
                            // here with an exception.
                            assertTrue(what, negativos || Integer.parseInt(answer) >= 0);
                        }
                    }
                    // Ten different question texts per round, collected from the loop above.
                    assertEquals(where, 10, questions.size());
                }
            }
        }
    }

    /** What LevelPlayGameFragment asks of each level's generator. */
    private static ArrayList<Preguntas> generate(int nivel, int subnivel) {
        // Any level other than 1 or 2 goes to the mixed generator.
        switch (nivel) {
            case 1:
                return GeneradorPreguntas.generar_preguntas_sumav2(subnivel, 10);
            case 2:
                return GeneradorPreguntas.generar_preguntas_restav2(subnivel, 10);
            default:
                return GeneradorPreguntas.generar_preguntas_suma_resta_combinadosv2(subnivel, 10);
        }
    }

    /** The value of a question such as "7 - 3 + 2". */
    private static int evaluate(String question) {
        // Tokens alternate number, sign, number and are split on single spaces. "7 - 3 + 2" gives
        // 7, then 7 - 3 = 4, then 4 + 2 = 6. A leading negative such as "-3" parses as the first
        // number.
        String[] parts = question.split(" ");
        int total = Integer.parseInt(parts[0]);
        for (int i = 1; i < parts.length; i += 2) {
            int n = Integer.parseInt(parts[i + 1]);
            total = parts[i].equals("+") ? total + n : total - n;
        }
        return total;
    }
}
