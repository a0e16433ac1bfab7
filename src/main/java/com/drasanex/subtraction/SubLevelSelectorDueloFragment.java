/*
 * Shows the sublevels of one level for duel play. It resolves the level from the "id" argument,
 * titles the screen with it, loads scores for the current Globales.MODO_JUEGO and adds one row per
 * sublevel to a container. Each enabled row carries its sublevel id as tag and, on click, replaces
 * the container with screen 13 for that level and sublevel. Globales records this screen and the
 * level before the rows are built.
 */
package com.drasanex.subtraction;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SubLevelSelectorDueloFragment extends Fragment {
    private static Typeface mTypeface;
    private static Typeface mTypeface_subtitulo;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Bundle args = getArguments();
        // Needs arguments holding an int "id"; a missing key reads as 0, which then goes through
        // the fallback lookup below.
        final int nivel_id = args.getInt("id");

        ((MainActivity)getActivity()).setActionBarTitle(getString(R.string.app_name));

        /* FONTS */
        mTypeface = Typeface.createFromAsset(getActivity().getAssets(), "bornaddict.ttf");
        
        final View v = inflater.inflate(R.layout.layout_level_selector_duelo, container, false);

        LinearLayout level_selector_container = (LinearLayout)v.findViewById(R.id.level_selector_container);

        LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // Margins are in pixels, 20 below each row; this single params object is passed to every
        // addView call.
        layoutParams.setMargins(5, 5, 5, 20);
        
        
        
        ArrayList<Subnivel> subnivels = null;

        Nivel n = NivelesHelper.get_nivel_by_id(nivel_id);

        // When the lookup by id fails, levels are loaded if the global list is empty, and the
        // level is then taken by position: id 3 reads index 2, and id 0 is clamped to index 0. A
        // list still empty after loading makes get throw IndexOutOfBoundsException.
        if(n == null){
            if(Globales.niveles.size() == 0){
                /*
                    cargar y reintentar
                 */
                final NivelesHelper nivelesHelper = new NivelesHelper(getContext());

                nivelesHelper.load_niveles();
            }

            if(nivel_id == 0) {
                Bundle params = new Bundle();
                params.putString("fb_content_id", "NIVEL_ID_0");
                MainActivity.logger.logEvent("NIVEL_ID_0_SUBLEVELSELECTOR");
            }

            n =  Globales.niveles.get(Math.max(0, nivel_id - 1));


        }

        TextView titulo_level = (TextView)v.findViewById(R.id.titulo_level);
        titulo_level.setVisibility(View.VISIBLE);
        titulo_level.setText(n.titulo);
        titulo_level.setTypeface(mTypeface);

        subnivels = n.subnivels;

        final DataBaseHandler dbHelper = new DataBaseHandler(getContext());

        // Mode-wide scores are loaded first, then the level's own scores below, both for the
        // current Globales.MODO_JUEGO.
        dbHelper.load_score_modo(Globales.MODO_JUEGO);
        Globales.donde_app = "subniveles_duelo";
        Globales.n_id = nivel_id;
        Globales.s_id =  0;

        dbHelper.load_score_nivel_modo(Globales.MODO_JUEGO, nivel_id);

        // i is zero-based while the achievement key and the log use i + 1, so the third row of
        // level 2 reads desbloqueado_sub_2_3.
        for(int i=0; i<subnivels.size(); i++){

            String titulo = subnivels.get(i).titulo;
            String subtitulo = subnivels.get(i).subtitulo;

            if(Globales.MODO_JUEGO == TypeModoJuego.MODO_APRENDIZAJE){
                if(subnivels.get(i).id > 1){
                    NivelInfo ninfo = dbHelper.get_nivel_info(subnivels.get(i).id - 1, nivel_id, Globales.MODO_JUEGO);
                }
            }



            /*
                Comprobación logros desbloqueando subniveles
             */
            LogrosHelper.get_shared_int("desbloqueado_sub_"+nivel_id+"_"+(i+1));

            if(i > 0){
                // For i > 0 the score read is for sublevel number i, the row before this one,
                // printed beside the previous sublevel's min_score.
                int score_subnivel = dbHelper.load_score_subnivel_modo(Globales.MODO_JUEGO, nivel_id, i);
                System.out.println("SCORE SUB: " + score_subnivel + " => " + subnivels.get(i - 1).min_score + " nivel: " + (i+1));
            }

            boolean nivel_enabled = true;

            LinearLayout layout = null;

            if( !nivel_enabled && i != 0){

                layout = (LinearLayout)inflater.inflate(R.layout.layout_select_level_off, null);

                String toastMsg = "";

                if(Globales.MODO_JUEGO == TypeModoJuego.MODO_APRENDIZAJE){
                    if(subnivels.get(i).id > 1)
                        toastMsg = getString(R.string.supera_nivel_anterior);
                }else
                    toastMsg = getString(R.string.supera_nivel_anterior);

                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        new AudioPlayer().play(getActivity(), R.raw.error);

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                        alertDialog.setNegativeButton(getString(R.string.entendido), null);
                        alertDialog.setMessage(getString(R.string.debes_superar_nivel));
                        alertDialog.setTitle(getString(R.string.app_name));
                        alertDialog.show();

                    }
                });


            }else{
                // Inflated without a parent, so the row's size comes from layoutParams when it is
                // added to the container.
                layout = (LinearLayout)inflater.inflate(R.layout.layout_select_level_on_duelo, null);

                TextView textoJugar = (TextView)layout.findViewById(R.id.textoJugar);
                textoJugar.setTypeface(mTypeface);

                NivelInfo ninfo = dbHelper.get_nivel_info(subnivels.get(i).id, nivel_id, Globales.MODO_JUEGO);

                if(ninfo != null){
                    int puntos_totales = ninfo.puntaje;
                    int max_score_por_nivel = 100;

                    int numero_estrellas = (int)Math.floor(((ninfo.puntaje / nivel_id) * 5) / max_score_por_nivel);

                    String puntos_ob = getString(R.string.puntos_obtenidos).replace("[puntos]", ninfo.puntaje+"");

                }

                // Copied to a final local so each row's listener keeps its own sublevel id.
                final int nivid = subnivels.get(i).id;

                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int nivel_elegido = Integer.parseInt(v.getTag().toString());

                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.addToBackStack(null);
                        // Screen 13 receives the level id and the clicked row's sublevel id.
                        fragmentTransaction.replace(R.id.container, MainActivity.PlaceholderFragment.newInstance(13, nivel_id, nivid ));
                        // Plain commit, unlike the menu screen, so it throws IllegalStateException
                        // if the click arrives after the activity saved its state.
                        fragmentTransaction.commit();
                    }
                });
            }

            TextView titulo_ = (TextView) layout.findViewById(R.id.titulo);
            titulo_.setText(titulo);
            titulo_.setTypeface(mTypeface);

            // The tag is set after the listener is attached but before the row is added, so it is
            // in place by the time a click can reach getTag.
            layout.setTag(subnivels.get(i).id);


            level_selector_container.addView(layout, layoutParams);

        }

        return v;
    }


}
