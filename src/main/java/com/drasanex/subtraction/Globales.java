/*
 * Holds process-wide mutable state as public static fields that other classes read and write
 * directly. These include the current level, section and mode selections, score, time per
 * question, sound and mode flags, and shared preferences. No access is synchronized.
 */
package com.drasanex.subtraction;

import android.content.SharedPreferences;

import java.util.ArrayList;

public class Globales {

	public static int n_id = 0;
	public static int s_id = 0;
	/**
	 * final fixes only the list reference; its contents can still change.
	 */
	public final static ArrayList<Nivel> niveles = new ArrayList<Nivel>();
	public static int score_multiplier = 10;
	
	public static int score = 0;
	/**
	 * Question generators copy this value into each Preguntas when it is built, so a change
	 * affects only questions created afterward.
	 */
	public static int tiempo_por_pregunta = 10;
	public static String donde_app = "home";
	public static ActionResolver GooglePlayServicesGSM;
	
	public static int proximo_seccion = 0;
	public static int proximo_nivel_id = 0;
	public static int proximo_subnivel_id = 0;
	public static int proximo_modo = 0;
	
	public static int MODO_JUEGO = 0;
	
	public static ArrayList<Logro> logros_superados = new ArrayList<Logro>();
	public static boolean GPS_activada = true;
	
	public static SharedPreferences sharedPref;
	
	
	public static boolean MODO_NORMAL_HACK = false;
	public static boolean MODO_RELAJADO_HACK = false;
	public static boolean MODO_APRENDIZAJE_HACK = false;
	
	public static int seccion_id = 0;
	
	public static long last_touch = 0l;
	public static long last_interstitial = 0l;
	
	public static boolean soundOn = true;
	
	public static String cat_examen = "";
	
	public static boolean interstitialCerrado = true;
}
