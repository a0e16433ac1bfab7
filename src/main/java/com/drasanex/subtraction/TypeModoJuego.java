/*
 * Integer game-mode codes that the selectors compare against Globales.MODO_JUEGO.
 */
package com.drasanex.subtraction;

public class TypeModoJuego {
    public static int MODO_NORMAL = 1;
    public static int MODO_RELAJADO = 2;
    public static int MODO_APRENDIZAJE = 3;
}
