/*
 * Plain data holder for one achievement: whether it has been reached, its numeric id, display name
 * and title, plus two more strings stored as given.
 */
package com.drasanex.subtraction;

public class Logro {
    public boolean superado;
    public String split;
    public String titulo;
    public int id;
    public String nombre;
    public String logroGPS;

    public Logro(boolean s, String sp, String t, int i, String nm, String gps)
    {
        superado = s;
        split = sp;
        titulo = t;
        id = i;
        nombre = nm;
        logroGPS = gps;
    }
}
