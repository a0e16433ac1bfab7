/*
 * Results for one subnivel of one level in one mode, holding puntaje, veces and mejor_puntaje, all
 * set once in the constructor.
 */
package com.drasanex.subtraction;

public class NivelInfo {

  public int id;

  public int subnivel_id;
  public int nivel_id;

  public int puntaje;
  public int veces;
  public int modo;
  public int mejor_puntaje;


  public NivelInfo(int id,int subnivel_id,int nivel_id,int puntaje,int veces,int modo, int mejor_puntaje) {

    this.id = id;

    this.subnivel_id = subnivel_id;
    this.nivel_id = nivel_id;

    this.puntaje = puntaje;
    this.veces = veces;
    this.modo = modo;
    this.mejor_puntaje = mejor_puntaje;

  }
}
