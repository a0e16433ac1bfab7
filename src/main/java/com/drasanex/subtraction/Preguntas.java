/*
 * One question: its text, answer options, correct answer, the user's answer, a state code and a
 * time; respuesta_usuario and tiempo_respuesta are not set by the constructor.
 */
package com.drasanex.subtraction;

import java.util.ArrayList;

public class Preguntas {
	
  public int id;
  public String pregunta;
  public ArrayList<String>  respuestas;
  public String respuesta_correcta;
  public String respuesta_usuario;
  public int estado;

  public int tiempo = 0;
  public int tiempo_respuesta = 0;

  public Preguntas(int _id, String _pregunta, ArrayList<String> _respuestas, String _respuesta_correcta, int est , int t) {

    id = _id;
    pregunta = _pregunta;
    respuestas = _respuestas;
    respuesta_correcta = _respuesta_correcta;
    estado = est;
    tiempo = t;
    
  }

}
