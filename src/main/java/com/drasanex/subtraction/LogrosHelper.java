/*
 * Tracks the game's achievements ("logros") and their progress. cargar_logros fills the static
 * list from string-array resources and copies each entry's saved status for the current game mode.
 * During play, the increment and sin_errores methods update counters in Globales.sharedPref.
 * check_logros tests every unreached entry against those counters and against level records from
 * DataBaseHandler. It saves each newly reached one and forwards it to
 * Globales.GooglePlayServicesGSM, and get_percent_logro reports partial progress. cargar_logros
 * has to run first, because the other lookups read the shared list and find entries at position
 * id-1.
 */
package com.drasanex.subtraction;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

public class LogrosHelper {

	/**
	 * Shared across the app and filled by cargar_logros. Lookups find an entry at position id-1,
	 * so the resource ids must run 1, 2, 3… in list order.
	 */
	public static final ArrayList<Logro> logros = new ArrayList<Logro>();

	/**
	 * Reads the saved flag stored under split + "_" + MODO_JUEGO, the same key
	 * guardar_logro_superado writes. It returns false when the list is still empty; otherwise
	 * logro_id must be between 1 and the list size.
	 */
	public static boolean logrado(int logro_id) {
		boolean logro_sup = false;
		
		int indice = logro_id-1;
		if(logros.size()!=0) {
			Logro logro = logros.get(indice);
	
			logro_sup = Globales.sharedPref.getBoolean(logro.split + "_" + Globales.MODO_JUEGO, false);
			System.out.println("LOGRO ANTES SUPERADO: "+logro.split + " - " + (logro_sup?"Si":"No"));
		}
		return logro_sup;
	}

	public static int get_logro_img(int logro_id, Context context) {
		// Looks up a drawable named "logro" plus the id, e.g. id 5 gives "logro5". getIdentifier
		// returns 0 if no such resource exists.
		int logro_img = context.getResources().getIdentifier("logro"+logro_id, "drawable", context.getPackageName());
		return logro_img;
	}

	public static Logro get_proximo_logro_incompleto(int logro_id) {
		// Cambio el logro a mostrar para que muestre el proximo.
		Logro logro;
		// A positive logro_id is used directly as a list position, not as id-1. With ids equal to
		// position+1, passing 3 starts the scan at the entry with id 4. The loop skips reached
		// entries but stops at position 21, returning that entry even if it is reached. Zero or
		// negative input returns the first entry.
		if(logro_id>0) {
			logro = logros.get(logro_id);
			while (logro.superado == true && logro_id < 21) {
				logro_id++;
				logro = logros.get(logro_id);
			}
		} else {
			logro = logros.get(0);
		}
		return logro;
	}

	/**
	 * Returns "<percent>@<text>", so callers split on '@'. The text stays empty for the PT* and
	 * TSE* codes. The split field holds a code followed by ':'-separated integer arguments, e.g.
	 * "AC:10" or "PTS:80:3".
	 */
	public static String get_percent_logro(int logro_id, Context context) {
		int porcentaje = 0;
		
		int indice = logro_id-1;
		Logro logro = logros.get(indice);
		
		String[] partes_func = logro.split.split(":");
		String funcion = partes_func[0];
		
		DataBaseHandler dbHelper = new DataBaseHandler(context);
		
		String texto_falta = "";
		
		int nivel;
		
		switch (funcion) {
			case "AC":
				int aciertos = Integer.parseInt(partes_func[1]);
				int ultimos_ac = get_shared_int("logros_ac");
				// Integer division runs before Math.round, so 2 of 3 gives 66, not 67. Once the
				// counter passes the target, the result goes above 100 and the remaining amount
				// turns negative.
				porcentaje = Math.round(((ultimos_ac*100)/aciertos));

				texto_falta = context.getString(R.string.logros_falta_consecutivos).replace("[cantidad]", ""+(aciertos-ultimos_ac));
				break;
			case "TR":
				int rtotales = Integer.parseInt(partes_func[1]);
				int respondidas = get_shared_int("respuestas_totales");
				// Same arithmetic as AC: 250 of 1000 answers gives 25, with 750 left.
				porcentaje = (respondidas * 100)/rtotales;

				texto_falta = context.getString(R.string.logros_falta_aciertos).replace("[cantidad]", ""+(rtotales-respondidas));
				break;
			case "PTS":
			case "PTR":
			case "PTM":
				int percent = Integer.parseInt(partes_func[1]);
				int tabla = Integer.parseInt(partes_func[2]);

				// The S/R/M suffix selects nivel 1/2/3, which becomes part of the counter keys,
				// e.g. PTR with tabla 5 reads "logros_ac_2_5".
				nivel = 0;
				if (funcion.equals("PTS")) { nivel = 1; }
				if (funcion.equals("PTR")) { nivel = 2; }
				if (funcion.equals("PTM")) { nivel = 3; }

				int respondidos_ok = get_shared_int("logros_ac_" + nivel + "_" + tabla);
				int respondidos_all = get_shared_int("cant_respuestas_" + nivel + "_" + tabla);

				porcentaje = 0;
				// With no recorded answers for that table, the percentage stays 0 instead of
				// dividing by zero.
				if(respondidos_all>0) {
					porcentaje = (respondidos_ok*100)/respondidos_all;
				}

				break;
			case "TSES":
			case "TSER":
			case "TSEM":
				nivel = 0;
				if (funcion.equals("TSES")) { nivel = 1; }
				if (funcion.equals("TSER")) { nivel = 2; }
				if (funcion.equals("TSEM")) { nivel = 3; }

				porcentaje = 0;
				int tabla_id = Integer.parseInt(partes_func[1]);
				int superados_nivel_1 = get_shared_int("sin_errores_" + nivel + "_" + tabla_id);

				// Progress is all-or-nothing: one error-free run counts as 100.
				if (superados_nivel_1 > 0) {
					porcentaje = 100;
				}
				break;
			case "TSETS":
			case "TSETR":
			case "TSETM":
				int no_superadas=0;
				String joined;
				ArrayList lista_tablas = new ArrayList();

				nivel = 0;
				if (funcion.equals("TSETS")) { nivel = 1; }
				if (funcion.equals("TSETR")) { nivel = 2; }
				if (funcion.equals("TSETM")) { nivel = 3; }

				// Counts levels whose "sin_errores_<nivel>_<id>" counter is still 0. The display
				// title comes from the subnivel at the same position i inside level nivel-1.
				for(int i=0; i<Globales.niveles.size(); i++) {

					int superados_nivel_tset_1 = get_shared_int("sin_errores_" + nivel + "_" + Globales.niveles.get(i).id);
					if (superados_nivel_tset_1 == 0) {
						no_superadas++;
						lista_tablas.add(Globales.niveles.get(nivel-1).subnivels.get(i).titulo);
					}

				}

				joined = TextUtils.join(", ", lista_tablas);

				texto_falta = context.getString(R.string.logros_falta_tst).replace("[tablas]", joined);
				// Example: with 10 levels and 3 not yet passed, the result is (7*100)/10 = 70. An
				// empty Globales.niveles makes this divide by zero.
				porcentaje = Math.round(((Globales.niveles.size()-no_superadas)*100/Globales.niveles.size()));
				break;
			case "TTLTS":
			case "TTLTR":
			case "TTLTM":
				ArrayList lista_tablas_ttlt = new ArrayList();
				int no_terminadas=0;

				nivel = 0;
				if (funcion.equals("TTLTS")) { nivel = 1; }
				if (funcion.equals("TTLTR")) { nivel = 2; }
				if (funcion.equals("TTLTM")) { nivel = 3; }

				for(int i=0; i<Globales.niveles.size(); i++) {

					// Table ids are taken as i+1. A missing database record (null) for this table,
					// nivel and mode counts as not finished.
					NivelInfo nivel_1 = dbHelper.get_nivel_info(i+1, nivel, Globales.MODO_JUEGO);

					if (nivel_1 == null) {
						no_terminadas++;
						lista_tablas_ttlt.add(Globales.niveles.get(nivel-1).subnivels.get(i).titulo);
					}

				}

				String joinedttlt = TextUtils.join(", ", lista_tablas_ttlt);

				texto_falta = context.getString(R.string.logros_falta_ttlt).replace("[tablas]", joinedttlt);
				porcentaje = Math.round(((Globales.niveles.size()-no_terminadas)*100/Globales.niveles.size()));
			break;
		}

		return porcentaje+"@"+texto_falta;
	}

	public static void logroGPS(String gps) {
		// SOLO para logros GPS
		if(Globales.GPS_activada && Globales.GooglePlayServicesGSM.getSignedInGPGS() && Globales.MODO_JUEGO == TypeModoJuego.MODO_NORMAL) {
			Globales.GooglePlayServicesGSM.unlockAchievementGPGS(gps);
		}
	}
	
	/**
	 * Tests one entry's condition. On success it sets superado in memory, saves the flag and
	 * passes the entry to logroGPS, then returns true. It does not check whether the entry was
	 * already reached. An unknown code matches no case and gives false.
	 */
	public static boolean check_logro_superado(int logro_id, Context context) {
		boolean logro_superado = false;
		
		int indice = logro_id-1;
		Logro logro = logros.get(indice);
		
		String[] partes_func = logro.split.split(":");
		String funcion = partes_func[0];
		System.out.println("CHECKEANDO: "+logro.split + " - " + funcion);
		
		DataBaseHandler dbHelper = new DataBaseHandler(context);
		
		int nivel;

		switch (funcion) {
			case "AC":
				int aciertos = Integer.parseInt(partes_func[1]);
				int ultimos_ac = get_shared_int("logros_ac");
				// AC uses the consecutive-correct counter that reset_ac sets back to 0, so the
				// target must be reached in one streak.
				if (aciertos <= ultimos_ac) {
					logros.get(indice).superado = true;
					logroGPS(logros.get(indice).logroGPS);
					guardar_logro_superado(logro_id);
					System.out.println("LOGRO SUPERADO " + logro.split);

					logro_superado = true;
				}
				break;
			case "TR":
				int rtotales = Integer.parseInt(partes_func[1]);
				int respondidas = get_shared_int("respuestas_totales");
				if (respondidas >= rtotales) {
					logros.get(indice).superado = true;
					logroGPS(logros.get(indice).logroGPS);
					guardar_logro_superado(logro_id);

					logro_superado = true;
				}
				break;
			case "PTS":
			case "PTR":
			case "PTM":
				int percent = Integer.parseInt(partes_func[1]);
				int tabla = Integer.parseInt(partes_func[2]);

				nivel = 0;
				if (funcion.equals("PTS")) { nivel = 1; }
				if (funcion.equals("PTR")) { nivel = 2; }
				if (funcion.equals("PTM")) { nivel = 3; }

				int respondidos_ok = get_shared_int("logros_ac_" + nivel + "_" + tabla);
				int respondidos_all = get_shared_int("cant_respuestas_" + nivel + "_" + tabla);

				// The division is done in int before widening to float, so the fraction is lost: 2
				// of 3 compares as 66.0.
				float porcentaje = 0;
				if(respondidos_all>0) {
					porcentaje = (respondidos_ok*100)/respondidos_all;
				}

				System.out.println("LOGRO SUPPP: "+tabla+" - "+respondidos_ok+ " - "+respondidos_all + " / "+percent + " - "+porcentaje);

				NivelInfo nivel1 = dbHelper.get_nivel_info(tabla, nivel, Globales.MODO_JUEGO);

				// Requires both the percentage and an existing database record for this table,
				// nivel and mode.
				if (percent <= porcentaje && nivel1 != null) {
					logros.get(indice).superado = true;
					guardar_logro_superado(logro_id);
					logroGPS(logros.get(indice).logroGPS);

					logro_superado = true;
				}
				break;
			case "TSES":
			case "TSER":
			case "TSEM":
				nivel = 0;
				if (funcion.equals("TSES")) { nivel = 1; }
				if (funcion.equals("TSER")) { nivel = 2; }
				if (funcion.equals("TSEM")) { nivel = 3; }

				int tabla_id = Integer.parseInt(partes_func[1]);
				int superados_nivel_1 = get_shared_int("sin_errores_" + nivel + "_" + tabla_id);

				if (superados_nivel_1 > 0) {
					logros.get(indice).superado = true;
					guardar_logro_superado(logro_id);
					logroGPS(logros.get(indice).logroGPS);
					System.out.println("LOGRO SUPERADO " + logro.split);

					logro_superado = true;
				}
				break;
			case "TSETS":
			case "TSETR":
			case "TSETM":
				nivel = 0;
				if (funcion.equals("TSETS")) { nivel = 1; }
				if (funcion.equals("TSETR")) { nivel = 2; }
				if (funcion.equals("TSETM")) { nivel = 3; }

				// Starts true, so an empty Globales.niveles counts as reached.
				boolean superado = true;
				for(int i=0; i<Globales.niveles.size(); i++) {

					int superados_nivel_tset_1 = get_shared_int("sin_errores_" + nivel + "_" + Globales.niveles.get(i).id);
					if(superados_nivel_tset_1 == 0) {
						superado = false;
					}

				}

				if (superado == true) {
					logros.get(indice).superado = true;
					guardar_logro_superado(logro_id);
					logroGPS(logros.get(indice).logroGPS);
					System.out.println("LOGRO SUPERADO " + logro.split);

					logro_superado = true;
				}
				break;
			case "TTLTS":
			case "TTLTR":
			case "TTLTM":
				nivel = 0;
				if (funcion.equals("TTLTS")) { nivel = 1; }
				if (funcion.equals("TTLTR")) { nivel = 2; }
				if (funcion.equals("TTLTM")) { nivel = 3; }

				// As with TSET, any level without a database record keeps the entry unreached.
				boolean superado_tlt = true;
				for(int i=0; i<Globales.niveles.size(); i++) {

					NivelInfo nivel_1 = dbHelper.get_nivel_info(i+1, nivel, Globales.MODO_JUEGO);

					if(nivel_1 == null) {
						superado_tlt = false;
					}

				}

				if (superado_tlt == true) {
					logros.get(indice).superado = true;
					guardar_logro_superado(logro_id);
					logroGPS(logros.get(indice).logroGPS);
					System.out.println("LOGRO SUPERADO " + logro.split);

					logro_superado = true;
				}
				break;
		}
		
		return logro_superado;
	}
	
	/**
	 * Returns only the entries reached during this call. Entries already saved as reached are
	 * skipped through logrado before they are evaluated.
	 */
	public static ArrayList<Logro> check_logros(Context context) {
		ArrayList<Logro> tmpLogros = new ArrayList<Logro>();
		for (int i=0; i<logros.size(); i++) {
			boolean logro_ya_superado = logrado(logros.get(i).id);
			if (!logro_ya_superado) {
				boolean sup = check_logro_superado(logros.get(i).id, context);
				if(sup) {
					tmpLogros.add(logros.get(i));
				}
			}
		}
		return tmpLogros;
	}

	public static void sin_errores(int nivel_id, int subnivel_id, Context context) {
		// Counts error-free runs per nivel and subnivel. TSE* and TSET* read these counters, and
		// any value above 0 counts as passed.
		int ac_actuales = get_shared_int("sin_errores_"+nivel_id+"_"+subnivel_id);
		// Sumar 1
		ac_actuales++;
		guardar_shared("sin_errores_"+nivel_id+"_"+subnivel_id, ac_actuales);
	}
	
	public static void increment_ac(Context context) {
		// Feeds the AC condition; reset_ac sets it back to 0.
		int ac_actuales = get_shared_int("logros_ac");
		// Sumar 1
		ac_actuales++;
		guardar_shared("logros_ac", ac_actuales);
		System.out.println("AC ACTUALES:"+ac_actuales);
	}

	public static void increment_ac_tabla(int nivel_id, int subnivel_id) {
		int ac_actuales = get_shared_int("logros_ac_"+nivel_id+"_"+subnivel_id);
		// Sumar 1
		ac_actuales++;
		guardar_shared("logros_ac_"+nivel_id+"_"+subnivel_id, ac_actuales);
		System.out.println("LOGRO SUPP AC ACTUALES del "+nivel_id+":"+ac_actuales);
	}

	public static void reset_ac() {
		guardar_shared("logros_ac", 0);
	}

	public static void increment_respuestas_totales() {
		int ac_actuales = get_shared_int("respuestas_totales");
		// Sumar 1
		ac_actuales++;
		guardar_shared("respuestas_totales", ac_actuales);
	}

	public static void increment_respuestas(Context context, int nivel_id, int subnivel_id) {
		int ac_actuales = get_shared_int("cant_respuestas_"+nivel_id+"_"+subnivel_id);
		// Sumar 1
		ac_actuales++;
		guardar_shared("cant_respuestas_"+nivel_id+"_"+subnivel_id, ac_actuales);
	}

	public static int get_shared_int(String key) {
		// Every key gets the "_" + MODO_JUEGO suffix, so each game mode keeps separate counters. A
		// missing key reads as 0.
		return Globales.sharedPref.getInt(key+"_"+Globales.MODO_JUEGO, 0);
	}

	public static boolean get_shared_bool(String key) {
		return Globales.sharedPref.getBoolean(key+"_"+Globales.MODO_JUEGO, false);
	}

    public static String get_shared_string(String key) {
        // A missing key reads as null.
        return Globales.sharedPref.getString(key+"_"+Globales.MODO_JUEGO, null);
    }

	public static void guardar_shared(String key, String value) {
		// Adds the same mode suffix as the getters, so callers pass the bare key.
		key = key+"_"+Globales.MODO_JUEGO;
		SharedPreferences.Editor editor = Globales.sharedPref.edit();
		editor.putString(key, value);
		editor.commit();
		editor.apply();
	}
	
	public static void guardar_shared(String key, int value) {
		key = key+"_"+Globales.MODO_JUEGO;
		SharedPreferences.Editor editor = Globales.sharedPref.edit();
		editor.putInt(key, value);
		// commit() writes synchronously before returning.
		editor.commit();
		editor.apply();
	}
	
	public static void guardar_logro_superado(int logro_id) {
		int indice = logro_id-1;
		Logro logro = logros.get(indice);
		
		// Status is keyed by the split string, not the id, so two entries with the same split
		// share one flag.
		String key =  logro.split + "_" + Globales.MODO_JUEGO;
		SharedPreferences.Editor editor = Globales.sharedPref.edit();
		editor.putBoolean(key, true);
		editor.commit();
		editor.apply();
	}

	public static void cargar_logros(Context context){
		// Clearing first means a repeated call replaces the list instead of appending to it.
		logros.clear();

        // The resource names always end in "_modo_1", whatever MODO_JUEGO is. Only the saved flags
        // depend on the mode.
        int logros_ids = context.getResources().getIdentifier("logros_id_modo_" + 1, "array", context.getPackageName());
        int logros_splits = context.getResources().getIdentifier("logros_func_modo_" + 1, "array", context.getPackageName());
        int logros_titulos = context.getResources().getIdentifier("logros_titulos_modo_" + 1, "array", context.getPackageName());
        int logros_nombres = context.getResources().getIdentifier("logros_nombres_modo_" + 1, "array", context.getPackageName());
        int logros_gps = context.getResources().getIdentifier("logros_gps_modo_" + 1, "array", context.getPackageName());

        String[] array_logros_ids = context.getResources().getStringArray(logros_ids);
        String[] array_logros_splits = context.getResources().getStringArray(logros_splits);
        String[] array_logros_titulos = context.getResources().getStringArray(logros_titulos);
        String[] array_logros_nombres = context.getResources().getStringArray(logros_nombres);
        String[] array_logros_gps = context.getResources().getStringArray(logros_gps);

        // Llenar la lista con los datos
        for (int i=0; i < array_logros_ids.length; i++) {
            // Each array is read at index i, so all five arrays need at least as many items as the
            // ids array. Ids must parse as integers.
            Logro logro = new Logro(false, array_logros_splits[i], array_logros_titulos[i],
					Integer.parseInt(array_logros_ids[i]), array_logros_nombres[i], array_logros_gps[i]);

            logros.add(logro);
        }

		// Chequear por anteriores si hubo
		for(int i=0; i<logros.size(); i++) {
			// Copies each saved flag into memory for the current mode. Reached entries are sent to
			// Play Games again under the same conditions as logroGPS.
			boolean logro_ya_superado = logrado(logros.get(i).id);

			logros.get(i).superado = logro_ya_superado;
			if (logro_ya_superado) {
				System.out.println("LOGRO YA SUPERADO " + logros.get(i).split);
				if(Globales.GPS_activada && Globales.GooglePlayServicesGSM.getSignedInGPGS() && Globales.MODO_JUEGO == TypeModoJuego.MODO_NORMAL) {
					Globales.GooglePlayServicesGSM.unlockAchievementGPGS(logros.get(i).logroGPS);
				}
			} else {
				System.out.println("LOGRO NO SUPERADO "+logros.get(i).split);
			}
		}
	}
	
}
