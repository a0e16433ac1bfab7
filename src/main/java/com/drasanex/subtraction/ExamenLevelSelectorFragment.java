/*
 * Builds the exam level-selection screen: for each entry in Globales.niveles it inflates either a
 * locked or an unlocked row, sets its title and a points subtitle, and appends it to the layout's
 * container. In learning mode a level counts as passed when sub-levels 1 to 3 have each been
 * played at least three times; in other modes a stored score must reach the level's min_score. The
 * first row, a per-mode unlock flag or a per-level hack flag always gives the unlocked row.
 * Unlocked rows show stars and open the level on click, while locked rows open it only after a
 * three-second press, which also persists the hack flag.
 */
package com.drasanex.subtraction;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

public class ExamenLevelSelectorFragment extends Fragment {

    static private Typeface mTypeface;
    private static Typeface mTypeface_subtitulo;


    /**
     * Also resets the shared Globales navigation fields, so the screen that opens next sees this
     * selector as the current location with no level or sub-level chosen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle bundle = getArguments();

        //Establecer el titulo por default
        ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.app_name));
        mTypeface = Typeface.createFromAsset(getActivity().getAssets(), "bornaddict.ttf");

        View v =  inflater.inflate(R.layout.layout_level_selector, container, false);

        LinearLayout level_selector_container = (LinearLayout) v.findViewById(R.id.level_selector_container);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Margins are raw pixels; the larger bottom margin separates consecutive rows, since all
        // rows share this one params object.
        layoutParams.setMargins(5, 5, 5 ,  20);


        Globales.donde_app = "examen_niveles";
        Globales.n_id = 0;
        Globales.s_id = 0;

        DataBaseHandler dbHelper = new DataBaseHandler(getContext());
        dbHelper.load_score_modo(Globales.MODO_JUEGO);



        for(int i=0; i<Globales.niveles.size(); i++) {

            String titulo = Globales.niveles.get(i).titulo;
            String subtitulo = Globales.niveles.get(i).subtitulo;
            LinearLayout layout;


            // Reads the stored score of the previous level id, so level id 3 is unlocked when the
            // score saved for id 2 reaches level 3's min_score.
            int score_nivel = dbHelper.load_score_nivel_modo(Globales.MODO_JUEGO,  Globales.niveles.get(i).id - 1);

            boolean nivel_enabled = false;
            if(Globales.MODO_JUEGO == TypeModoJuego.MODO_APRENDIZAJE) {

                NivelInfo nivel1 = dbHelper.get_nivel_info(1, Globales.niveles.get(i).id , Globales.MODO_JUEGO);
                NivelInfo nivel2 = dbHelper.get_nivel_info(2, Globales.niveles.get(i).id, Globales.MODO_JUEGO);
                NivelInfo nivel3 = dbHelper.get_nivel_info(3, Globales.niveles.get(i).id, Globales.MODO_JUEGO);

                // A null from any of the three lookups, meaning that sub-level has no record,
                // keeps the level locked.
                if (nivel1 != null && nivel2 != null && nivel3 != null && nivel1.veces >= 3 && nivel2.veces >= 3 && nivel3.veces >= 3)
                    nivel_enabled = true;


            }
            else {
                if (Globales.niveles.get(i).min_score <= score_nivel)
                    nivel_enabled = true;
            }

            boolean modo_desbloqueado = false;
            // Only the flag that matches the current mode counts, and when it is set every row of
            // that mode is shown unlocked.
            if((Globales.MODO_JUEGO == TypeModoJuego.MODO_NORMAL && Globales.MODO_NORMAL_HACK) || (Globales.MODO_JUEGO == TypeModoJuego.MODO_RELAJADO && Globales.MODO_RELAJADO_HACK) || (Globales.MODO_JUEGO == TypeModoJuego.MODO_APRENDIZAJE && Globales.MODO_APRENDIZAJE_HACK))
                modo_desbloqueado = true;


            String subtitulo1 = "";

            // Index 0 is excluded, so the first row is never locked whatever its score.
            if (!nivel_enabled &&  i != 0 && modo_desbloqueado == false && Globales.niveles.get(i).hack == false)
            {
                layout = (LinearLayout)inflater.inflate(R.layout.layout_select_level_off, null);

                // In learning mode the missing points are (id - 1) * 900 minus the score, floored
                // at 0; for id 3 and score 1000 that is 1800 - 1000 = 800. In other modes this
                // branch only runs when min_score exceeds the score, so the difference is
                // positive.
                if(Globales.MODO_JUEGO == TypeModoJuego.MODO_APRENDIZAJE)
                    subtitulo1 = getString(R.string.puntos_necesarios).replace("[puntos]", (Math.max(0, ((Globales.niveles.get(i).id  - 1)* 900) - score_nivel)) + "");
                else
                    subtitulo1 = getString(R.string.puntos_necesarios).replace("[puntos]", (Globales.niveles.get(i).min_score - score_nivel) + "");


                // Returning true consumes ACTION_DOWN, which is what lets the matching ACTION_UP
                // reach this listener so the hold time can be measured from Globales.last_touch.
                layout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        if (event.getAction() == MotionEvent.ACTION_DOWN)
                            Globales.last_touch = new Date().getTime();
                        else if(event.getAction() == MotionEvent.ACTION_UP) {
                            // Mantener pulsado 3 segundos desbloquea el nivel
                            if ((new Date().getTime() - Globales.last_touch) >= 3000) {

                                // The tag is the level id set on the row further down, and id - 1
                                // is used as the index into Globales.niveles.
                                int id = Integer.parseInt(v.getTag().toString());

                                Globales.niveles.get(id - 1).hack = true;

                                final SharedPreferences.Editor editor = Globales.sharedPref.edit();
                                // Stores the unlock under "NIVEL_<id>_HACK", which keeps this
                                // level unlocked beyond the in-memory hack flag set just above.
                                editor.putInt("NIVEL_" + id + "_HACK", 1);
                                editor.commit();
                                editor.apply();

                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.addToBackStack(null);
                                // Adding to the back stack lets the back button return to this
                                // selector.
                                fragmentTransaction.replace(R.id.container, MainActivity.PlaceholderFragment.newInstance(2, id, 0));
                                fragmentTransaction.commit();

                            } else {

                                // A press shorter than three seconds plays the error sound and
                                // explains that the previous level must be passed first.
                                AudioPlayer audioPlayer = new AudioPlayer();
                                audioPlayer.play(getActivity(), R.raw.error);

                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                                alertDialog.setNegativeButton(getString(R.string.entendido), null);
                                alertDialog.setMessage(getString(R.string.debes_superar_nivel));
                                alertDialog.setTitle(getString(R.string.app_name));
                                alertDialog.show();
                            }
                        }
                        return true;
                    }
                });

            }
            else {
                layout = (LinearLayout)inflater.inflate(R.layout.layout_select_level_on, null);


                final ImageView star1 = (ImageView) layout.findViewById(R.id.star1);
                final ImageView star2 = (ImageView) layout.findViewById(R.id.star2);
                final ImageView star3 = (ImageView) layout.findViewById(R.id.star3);
                final ImageView star4 = (ImageView) layout.findViewById(R.id.star4);
                final ImageView star5 = (ImageView) layout.findViewById(R.id.star5);


                // Unlike the unlock check, the star rating uses the score stored under this
                // level's own id.
                int puntaje =  dbHelper.load_score_nivel_modo(Globales.MODO_JUEGO,  Globales.niveles.get(i).id );

                int max_score_por_nivel = 300;

                // Integer arithmetic: score / id * 5 / 300, so each id step raises the score
                // needed per star. Id 2 with 700 points gives 350 * 5 / 300 = 5 stars, and id 1
                // with 250 gives 1250 / 300 = 4. Results above 5 still light only five stars.
                int estrellas = (int) Math.floor(puntaje / Globales.niveles.get(i).id * 5 / max_score_por_nivel);

                subtitulo1 = getString(R.string.puntos_obtenidos).replace("[puntos]", puntaje+ "");

                if(estrellas >=1) star1.setImageResource(R.drawable.star_on);
                if(estrellas >=2) star2.setImageResource(R.drawable.star_on);
                if(estrellas >=3) star3.setImageResource(R.drawable.star_on);
                if(estrellas >=4) star4.setImageResource(R.drawable.star_on);
                if(estrellas >=5) star5.setImageResource(R.drawable.star_on);



                final LinearLayout clickeableGoLevel = (LinearLayout) layout.findViewById(R.id.clickeableGoLevel);

                clickeableGoLevel.setTag(Globales.niveles.get(i).id);

                // The click listener opens the level using this captured id.
                final int nivid = Globales.niveles.get(i).id;

                clickeableGoLevel.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int id = Integer.parseInt(v.getTag().toString());


                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.replace(R.id.container,MainActivity.PlaceholderFragment.newInstance(2, nivid , 0));
                        fragmentTransaction.commit();

                    }
                });

            }

            TextView textView = (TextView) layout.findViewById(R.id.titulo);
            textView.setText(titulo);


            TextView textViewSub1 = (TextView) layout.findViewById(R.id.subtitulo);

            textViewSub1.setText(subtitulo1);

            // The locked row's touch listener reads its level id back from this tag.
            layout.setTag(Globales.niveles.get(i).id);

            // Rows are appended in list order, so the screen shows levels in the order of
            // Globales.niveles.
            level_selector_container.addView(layout, layoutParams);

        }



        return v;
    }

}
