/*
 * Loads the level list into Globales.niveles from string-array resources, then decides which
 * levels and subnivels are unlocked from scores saved per mode. load_niveles must run before the
 * unlock checks, because both checks look levels up in Globales.niveles through get_nivel_by_id.
 * The checks query DataBaseHandler for the current Globales.MODO_JUEGO, so their results change
 * with the mode. Learning mode uses a fixed threshold of nivel_id*300 for each subnivel; other
 * modes compare summed scores with the min_score values loaded from resources.
 */
package com.drasanex.subtraction;

import android.content.Context;

import java.util.ArrayList;

public class NivelesHelper {
	
	private Context context;

	public NivelesHelper(Context _context){
		
		context = _context;
		
	}
	
	public ArrayList<Nivel> get_niveles(){
		
		return null;
	}

	/**
	 * Scans the list in order and returns the first level with that id, or null when none is
	 * loaded.
	 */
	public static Nivel get_nivel_by_id(int nivel_id){
		
		Nivel n = null;
		
		for(int i=0;i<Globales.niveles.size();i++){
			if(Globales.niveles.get(i).id==nivel_id){
				n = Globales.niveles.get(i);
				break;

			}
		}

		
		return n;
		
	}

	
	/**
	 * Level 1 is always unlocked. Any other level depends on the three subnivels of the previous
	 * level in the current mode; if any of their records is missing, the level stays locked.
	 */
	public static boolean nivel_desbloqueado(int nivel_id, Context context){
		boolean desblo = true;
		
		DataBaseHandler dbHelper = new DataBaseHandler(context);
		if(nivel_id != 1){
			Nivel nivel = get_nivel_by_id(nivel_id);
			NivelInfo infoSub1 =dbHelper.get_nivel_info(1, nivel_id-1,Globales.MODO_JUEGO) ;
			NivelInfo infoSub2 =dbHelper.get_nivel_info(2, nivel_id-1,Globales.MODO_JUEGO) ;
			NivelInfo infoSub3 =dbHelper.get_nivel_info(3, nivel_id-1,Globales.MODO_JUEGO) ;

			System.out.println("IS1:"+((infoSub1!=null)?infoSub1.puntaje:"")+" - IS2:"+((infoSub2!=null)?infoSub2.puntaje:"")+" - IS3:"+((infoSub3!=null)?infoSub3.puntaje:""));

            if(Globales.MODO_JUEGO==TypeModoJuego.MODO_APRENDIZAJE){

                // In learning mode each subnivel must reach nivel_id*300; for level 3, subnivels
                // 1, 2 and 3 of level 2 each need at least 900.
                if(infoSub1!=null && infoSub2!=null && infoSub3!=null && (infoSub1.puntaje>=nivel_id*300 && infoSub2.puntaje>=nivel_id*300 && infoSub3.puntaje>=nivel_id*300)){
                    desblo = true;
                }else{
                    desblo = false;
                }

            }else {
                // In other modes the three previous scores must add up to strictly more than this
                // level's own min_score, so get_nivel_by_id must find this level. Example:
                // 400+300+350=1050 unlocks a level with min_score 1000, but a sum of exactly 1000
                // does not.
                if(infoSub1!=null && infoSub2!=null && infoSub3!=null && (infoSub1.puntaje + infoSub2.puntaje + infoSub3.puntaje) > nivel.min_score){
                    desblo = true;
                }else{
                    desblo = false;
                }
            }
		}
		
		return desblo;
	}
	
	/**
	 * Level 10 is unlocked in every subnivel. Otherwise a locked level locks all its subnivels,
	 * subnivel 1 opens with its level, subnivels 2 and 3 depend on earlier subnivels of the same
	 * level, and any other number stays locked.
	 */
	public static boolean subnivel_desbloqueado(int subnivel, int nivel_id, Context context){
		
		boolean desblo = false;
		boolean desbloqueado = true;

		DataBaseHandler dbHelper = new DataBaseHandler(context);

        boolean nivel_desbloqueado = nivel_desbloqueado(nivel_id, context);
			
		if(nivel_id == 10){
            desbloqueado = true;
		}else{ 
		
	
		if(nivel_desbloqueado == false)	{
			desbloqueado  = false;
		}
			
		else if(subnivel==1) {
			desbloqueado  = true;
        } else{
            Nivel nivel = get_nivel_by_id(nivel_id);
			
			if(subnivel==2){
				NivelInfo infoSub1 =dbHelper.get_nivel_info(1, nivel_id,Globales.MODO_JUEGO) ;

                if(Globales.MODO_JUEGO==TypeModoJuego.MODO_APRENDIZAJE){
                    // In learning mode the per-subnivel threshold matches the one for levels; in
                    // level 2, subnivel 1 needs at least 600.
                    if(infoSub1!=null && infoSub1.puntaje>=nivel_id*300){
				        desblo = true;
				    }
                }else {
                    // Index 1 is the second subnivel, so its min_score is the bar for subnivel 1's
                    // score, and reaching it exactly is enough.
                    if(infoSub1!=null && infoSub1.puntaje>=nivel.subnivels.get(1).min_score){
                        desblo = true;
                    }
                }
			}
		
			if(subnivel==3){


				NivelInfo infoSub1 = dbHelper.get_nivel_info(1, nivel_id, Globales.MODO_JUEGO);
				NivelInfo infoSub2 = dbHelper.get_nivel_info(2, nivel_id, Globales.MODO_JUEGO);


                if(Globales.MODO_JUEGO==TypeModoJuego.MODO_APRENDIZAJE){
                    if(infoSub1!=null && infoSub2!=null && (infoSub1.puntaje >= nivel_id * 300 && infoSub2.puntaje >= nivel_id * 300) ){
                        desblo = true;
                    }
                }else {
                    // Subnivels 1 and 2 together must reach the third subnivel's min_score (index
                    // 2); scores of 250 and 300 against a min_score of 550 unlock it.
                    if(infoSub1!=null && infoSub2!=null && (infoSub1.puntaje + infoSub2.puntaje) >= nivel.subnivels.get(2).min_score){
                        desblo = true;
                    }
                }




			}
			// Stays false for subnivel numbers above 3.
			desbloqueado  = desblo;
		}
		
		}
		
		return desbloqueado;
	}
	
	/**
	 * Rebuilds Globales.niveles from resources. niveles_id, niveles_titulos and niveles_nim_score
	 * are read by the same index, so the titles and score arrays must be at least as long as the
	 * ids.
	 */
	public void load_niveles(){
		
        Globales.niveles.clear();
		
		String[] categorias_titulos;
		categorias_titulos = context.getResources().getStringArray(R.array.niveles_titulos);

		String[] categorias_ids;
		categorias_ids = context.getResources().getStringArray(R.array.niveles_id);
		
		String[] min_score;
		min_score = context.getResources().getStringArray(R.array.niveles_nim_score);

		
		for(int i=0;i< categorias_ids.length ;i++){
			
			final String id = categorias_ids[i];
			
			// Subnivel arrays are found by names built from the level id; for id "4" these are
			// subniveles_titulos_4, subniveles_subtitulos_4, subniveles_id_4 and
			// subniveles_4_min_score. If the titles array is missing (identifier 0), the level
			// gets no subnivels.
			int identificador_titulos = context.getResources().getIdentifier("subniveles_titulos_"+categorias_ids[i], "array", context.getPackageName());
			
			ArrayList<Subnivel> subniveles  = new ArrayList<Subnivel>();
			
			if(identificador_titulos>0){
			
			int identificador_subtitulos = context.getResources().getIdentifier("subniveles_subtitulos_"+categorias_ids[i], "array", context.getPackageName());
			int identificador_ids = context.getResources().getIdentifier("subniveles_id_"+categorias_ids[i], "array", context.getPackageName());
			int identificador_min_score = context.getResources().getIdentifier("subniveles_"+categorias_ids[i]+"_min_score", "array", context.getPackageName());
		
		
			String[] subnivel_titulos = context.getResources().getStringArray(identificador_titulos);
			
			String[] subnivel_subtitulos = context.getResources().getStringArray(identificador_subtitulos);
			
			String[] subnivel_ids = context.getResources().getStringArray(identificador_ids) ;
			
			String subnivel_min_score[] = context.getResources().getStringArray(identificador_min_score) ;
			
			for(int j=0;j<subnivel_ids.length;j++){
				
				Subnivel subnivel = new Subnivel(Integer.parseInt(subnivel_ids[j]),subnivel_titulos[j],  subnivel_subtitulos[j],  0 , 0);

                // The current mode is stamped on every subnivel and level, so the list must be
                // reloaded after a mode change for these fields to match.
                subnivel.modo = Globales.MODO_JUEGO;

				subnivel.min_score = Integer.parseInt(subnivel_min_score[j]);
				
				subniveles.add(subnivel);
			}
			
			}
			
			Nivel nivel = new Nivel(Integer.parseInt(categorias_ids[i]),categorias_titulos[i], "", 0, 0, subniveles);

            nivel.modo = Globales.MODO_JUEGO;

			nivel.min_score = Integer.parseInt(min_score[i]);
			
	    	//Cargar estado desde el shared
	    	  if (Globales.sharedPref.getInt("NIVEL_"+id+"_HACK", 0)==1) {
	    		  
	    		  // Set only when the preference NIVEL_<id>_HACK holds 1, so Globales.sharedPref
	    		  // must already be initialised.
	    		  nivel.hack = true;
	    	  }
			
			Globales.niveles.add(nivel);
			
		}

	}
	
	
	public static int load_score_total(int modo){

		int total = 0;
		
		return total;
	}
	
	
	public static int score_necesario_categoria(int categoria_id){
		int total = 0;
		
		return total;
	}
	

}
