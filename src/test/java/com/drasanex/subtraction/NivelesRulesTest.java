package com.drasanex.subtraction;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * NivelesHelper's unlock rules, which decide after a round whether it opened the next sub-level
 * or level, against stored results written as a round writes them.
 */
@RunWith(RobolectricTestRunner.class)
public class NivelesRulesTest {

    private static final int NORMAL = TypeModoJuego.MODO_NORMAL;
    private static final int APRENDIZAJE = TypeModoJuego.MODO_APRENDIZAJE;

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void loadLevels() {
        Globales.sharedPref = PreferenceManager.getDefaultSharedPreferences(app);
        Globales.MODO_JUEGO = NORMAL;
        new NivelesHelper(app).load_niveles();
    }

    @Test
    public void aLevelOpensWhenThePreviousLevelsFirstThreeSubLevelsBeatItsMinimum() {
        assertTrue(NivelesHelper.nivel_desbloqueado(1, app));
        assertFalse(NivelesHelper.nivel_desbloqueado(2, app));

        // Level 2 needs more than 150 points in sub-levels 1 to 3 of level 1, all three played.
        store(NORMAL, 1, 1, 100);
        store(NORMAL, 1, 2, 50);
        assertFalse(NivelesHelper.nivel_desbloqueado(2, app));
        store(NORMAL, 1, 3, 0);
        assertFalse(NivelesHelper.nivel_desbloqueado(2, app));
        store(NORMAL, 1, 3, 1);
        assertTrue(NivelesHelper.nivel_desbloqueado(2, app));

        // Each mode keeps its own results.
        Globales.MODO_JUEGO = TypeModoJuego.MODO_RELAJADO;
        assertFalse(NivelesHelper.nivel_desbloqueado(2, app));

        // Learning mode: each of the three needs level id x 300 (600 for level 2).
        Globales.MODO_JUEGO = APRENDIZAJE;
        store(APRENDIZAJE, 1, 1, 600);
        store(APRENDIZAJE, 1, 2, 600);
        store(APRENDIZAJE, 1, 3, 599);
        assertFalse(NivelesHelper.nivel_desbloqueado(2, app));
        store(APRENDIZAJE, 1, 3, 600);
        assertTrue(NivelesHelper.nivel_desbloqueado(2, app));
    }

    @Test
    public void aSubLevelOpensOnThePreviousScoresOfAnOpenLevel() {
        assertTrue(NivelesHelper.subnivel_desbloqueado(1, 1, app));
        assertFalse(NivelesHelper.subnivel_desbloqueado(2, 1, app));

        // Level 1's sub-levels need 50 points: sub-level 2 on sub-level 1's score, sub-level 3 on
        // the first two together.
        store(NORMAL, 1, 1, 49);
        assertFalse(NivelesHelper.subnivel_desbloqueado(2, 1, app));
        store(NORMAL, 1, 2, 0);
        assertFalse(NivelesHelper.subnivel_desbloqueado(3, 1, app));
        store(NORMAL, 1, 1, 50);
        assertTrue(NivelesHelper.subnivel_desbloqueado(2, 1, app));
        assertTrue(NivelesHelper.subnivel_desbloqueado(3, 1, app));

        // A level still locked keeps all its sub-levels locked, its first included.
        assertFalse(NivelesHelper.subnivel_desbloqueado(1, 2, app));
        store(NORMAL, 1, 3, 200);
        assertTrue(NivelesHelper.subnivel_desbloqueado(1, 2, app));

        // Learning mode: level id x 300 each.
        Globales.MODO_JUEGO = APRENDIZAJE;
        store(APRENDIZAJE, 1, 1, 299);
        assertFalse(NivelesHelper.subnivel_desbloqueado(2, 1, app));
        store(APRENDIZAJE, 1, 1, 300);
        assertTrue(NivelesHelper.subnivel_desbloqueado(2, 1, app));
    }

    /** Writes or replaces a stored result as a finished round does. */
    private void store(int modo, int nivel, int subnivel, int puntaje) {
        DataBaseHandler db = new DataBaseHandler(app);
        NivelInfo saved = db.get_nivel_info(subnivel, nivel, modo);
        int id = saved == null ? 0 : saved.id;
        db.setNivelInfo(new NivelInfo(id, subnivel, nivel, puntaje, 1, modo, puntaje));
    }
}
