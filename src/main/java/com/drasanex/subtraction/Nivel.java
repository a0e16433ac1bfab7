/*
 * Data for one level: id, texts, score, state and subnivel list come from the constructor, while
 * modo, min_score and hack are set afterwards by NivelesHelper.load_niveles.
 */
package com.drasanex.subtraction;

import java.util.ArrayList;

public class Nivel {

  public int id;
  public String titulo;
  public String subtitulo;
  public int puntaje;
  public int modo;
  public int min_score;
  public int estado;
  public boolean hack = false;
  public ArrayList<Subnivel> subnivels;

  public Nivel(int _id, String _titulo, String _subtitulo, int p, int est, ArrayList<Subnivel> _subnivels) {
    id = _id;
    titulo = _titulo;
    subtitulo = _subtitulo;
    puntaje = p;
    estado = est;
    subnivels = _subnivels;
  }

}
