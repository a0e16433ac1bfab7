/*
 * Holds one sub-level's texts, score, state and id; the constructor leaves min_score and modo at 0
 * until callers assign them.
 */
package com.drasanex.subtraction;

public class Subnivel {
    public String titulo;
    public int estado;
    public String subtitulo;

    public int puntaje;
    public int min_score;
    public int modo;
    public int id;

    public Subnivel(int id,String titulo, String subtitulo, int puntaje, int estado) {
        this.id = id;
        this.titulo = titulo;
        this.subtitulo = subtitulo;
        this.puntaje = puntaje;
        this.estado = estado;

    }
}
