/*
 * Builds the exam-mode level list and reuses the duel selector and duel row layouts. For each
 * entry of Globales.niveles it decides whether the level is enabled, inflates a locked or a
 * playable row, and appends the row to a vertical container. Whether a level is enabled depends on
 * Globales.MODO_JUEGO and is read through DataBaseHandler scores and NivelInfo records. A locked
 * row opens its level only after a three-second hold that is stored in Globales.sharedPref, and a
 * playable row opens it on a tap. Both routes replace R.id.container with
 * MainActivity.PlaceholderFragment.newInstance(15, levelId, 0) and push the selector onto the back
 * stack.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

public class LevelSelectorExamenFragment extends Fragment {

    /**
     * Static, so all instances of this fragment share it; each onCreateView call reloads it from
     * the font asset.
     */
    private static Typeface mTypeface;
    private static Typeface mTypeface_subtitulo;

    /**
     * The view and all its rows are built anew on each call, so popping back from a level re-reads
     * scores from the database.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Bundle bundle = this.getArguments();

        ((MainActivity)getActivity()).setActionBarTitle(getString(R.string.app_name));

        mTypeface = Typeface.createFromAsset(getActivity().getAssets(), "bornaddict.ttf");

        View v = inflater.inflate(R.layout.layout_level_selector_duelo, container, false);

        LinearLayout level_selector_container     = (LinearLayout) v.findViewById(R.id.level_selector_container);
        // All rows share this one LayoutParams instance, with pixel margins of 5 on the left, top
        // and right and 20 below.
        LinearLayout.LayoutParams layoutParams    = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(5, 5, 5, 20);

        // Records this exam selector as the current place in the shared navigation state and
        // resets n_id and s_id to 0.
        Globales.donde_app = "niveles_examen";
        Globales.n_id = 0;
        Globales.s_id = 0;

        NivelesHelper nivelesHelper = new NivelesHelper(getActivity());
        // Called before the loop below reads Globales.niveles.
        nivelesHelper.load_niveles();

        DataBaseHandler myDbHelper = new DataBaseHandler(getContext());
        // Mode scores are loaded once, before the loop queries each level.
        myDbHelper.load_score_modo(Globales.MODO_JUEGO);

        for (int i = 0; i < Globales.niveles.size(); i++) {

            String  titulo = Globales.niveles.get(i).titulo;
            String  subtitulo = Globales.niveles.get(i).subtitulo;
            // Uses the previous level's score (id - 1) as the unlock basis for non-learning modes;
            // for level 1 the query is for id 0.
            int     score_nivel = myDbHelper.load_score_nivel_modo(Globales.MODO_JUEGO, Globales.niveles.get(i).id-1);
            boolean nivel_enabled;

            // Learning mode enables a level only if all three NivelInfo records (1, 2, 3) exist
            // and each reports veces of 3 or more; a null record disables the level.
            if (Globales.MODO_JUEGO == TypeModoJuego.MODO_APRENDIZAJE) {
                NivelInfo nivelInfo1 = myDbHelper.get_nivel_info(1, Globales.niveles.get(i).id, Globales.MODO_JUEGO);
                NivelInfo nivelInfo2 = myDbHelper.get_nivel_info(2, Globales.niveles.get(i).id, Globales.MODO_JUEGO);
                NivelInfo nivelInfo3 = myDbHelper.get_nivel_info(3, Globales.niveles.get(i).id, Globales.MODO_JUEGO);

                if (nivelInfo1 != null && nivelInfo2 != null && nivelInfo3 != null) {
                    if (nivelInfo1.veces >= 3 && nivelInfo2.veces >= 3 && nivelInfo3.veces >= 3) {
                        nivel_enabled = true;
                    } else {
                        nivel_enabled = false;
                    }
                } else {
                    nivel_enabled = false;
                }

            } else {
                // In other modes the level is enabled once the previous score reaches min_score: a
                // threshold of 600 with 450 points leaves it disabled.
                if (Globales.niveles.get(i).min_score <= score_nivel) {
                    nivel_enabled = true;
                } else {
                    nivel_enabled = false;
                }
            }

            // Only the unlock flag of the mode currently in Globales.MODO_JUEGO can set this
            // value.
            boolean modo_desbloqueado = false;

            if (Globales.MODO_JUEGO == TypeModoJuego.MODO_NORMAL) {
                if (Globales.MODO_NORMAL_HACK) {
                    modo_desbloqueado = true;
                }
            }

            if (Globales.MODO_JUEGO == TypeModoJuego.MODO_RELAJADO) {
                if (Globales.MODO_RELAJADO_HACK) {
                    modo_desbloqueado = true;
                }
            }

            if (Globales.MODO_JUEGO == TypeModoJuego.MODO_APRENDIZAJE) {
                if (Globales.MODO_APRENDIZAJE_HACK) {
                    modo_desbloqueado = true;
                }
            }

            // every level is currently shown as unlocked
            modo_desbloqueado = true;


            LinearLayout line = null;

            // All four conditions must hold for a locked row; since the check includes i != 0, the
            // first list entry always gets a playable row.
            if (!nivel_enabled && i != 0 && !modo_desbloqueado && !Globales.niveles.get(i).hack) {
                line = (LinearLayout) inflater.inflate(R.layout.layout_select_level_off, null);

                String subtitulo1;

                if (Globales.MODO_JUEGO == TypeModoJuego.MODO_APRENDIZAJE) {
                    // The points needed are (id - 1) * 900 minus the previous score, floored at 0,
                    // in learning mode (level 2 after 300 points shows 600), and min_score minus
                    // that score otherwise.
                    subtitulo1 = "" + getString(R.string.puntos_necesarios).replace("[puntos]", Math.max(0, (((Globales.niveles.get(i).id-1) * 900) - score_nivel)) + "");
                } else {
                    subtitulo1 = "" + getString(R.string.puntos_necesarios).replace("[puntos]", (Globales.niveles.get(i).min_score - score_nivel) + "");
                }

                // holding a locked level for three seconds unlocks it
                line.setOnTouchListener(
                        new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Returning true for ACTION_DOWN keeps the event stream coming, so
                                // ACTION_UP reaches this listener. The start time is stored in the
                                // shared Globales.last_touch.
                                if(event.getAction() == MotionEvent.ACTION_DOWN){
                                    Globales.last_touch = new Date().getTime();
                                }else if(event.getAction() == MotionEvent.ACTION_UP){
                                    if ((new Date().getTime() - Globales.last_touch) >= (3 * 1000)) {
                                        // Parses the row tag, which holds the level id, and
                                        // indexes the list at id - 1; this assumes ids run in list
                                        // order starting at 1.
                                        int level = Integer.parseInt(v.getTag().toString());
                                        Globales.niveles.get(level-1).hack = true;
                                        SharedPreferences.Editor editor = Globales.sharedPref.edit();
                                        // Writes the unlock to shared preferences under
                                        // NIVEL_<id>_HACK as well as setting the in-memory flag.
                                        editor.putInt("NIVEL_" + level + "_HACK", 1);
                                        editor.commit();
                                        editor.apply();

                                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                        // The back stack entry lets Back return here from the
                                        // level.
                                        fragmentTransaction.addToBackStack(null);
                                        fragmentTransaction.replace(R.id.container, MainActivity.PlaceholderFragment.newInstance(15, level, 0));
                                        fragmentTransaction.commit();

                                    } else {
                                        // A hold shorter than three seconds gives an error sound
                                        // and an informational dialog instead.
                                        AudioPlayer mediaPlayer = new AudioPlayer();
                                        mediaPlayer.play(getContext(), R.raw.error);

                                        // Here we build the AlertDialog
                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                                        alertDialog.setNegativeButton(getString(R.string.entendido), null);
                                        alertDialog.setMessage(getString(R.string.debes_superar_nivel));
                                        alertDialog.setTitle(getString(R.string.app_name));
                                        alertDialog.show();
                                    }


                                }
                                return true;
                            }
                        }
                );


            } else {
                // This fragment also uses the duel row layout. The score read here is this level's
                // own score.
                line = (LinearLayout) inflater.inflate(R.layout.layout_select_level_on_duelo, null);

                int score = myDbHelper.load_score_nivel_modo(Globales.MODO_JUEGO, Globales.niveles.get(i).id);

                int max_score_por_nivel = 300;

                int estrellas = (int) Math.floor(((score / Globales.niveles.get(i).id) * 5) / max_score_por_nivel);

                String subtitulo1 = "" + getString(R.string.puntos_obtenidos).replace("[puntos]", score + "");

                LinearLayout clickeableGoLevel  = (LinearLayout) line.findViewById(R.id.clickeableGoLevel);
                clickeableGoLevel.setTag(Globales.niveles.get(i).id);
                // The handler opens the captured nivid, which matches the tag just assigned to
                // clickeableGoLevel.
                final int nivid = Globales.niveles.get(i).id;
                clickeableGoLevel.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int id = Integer.parseInt(v.getTag().toString());

                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.addToBackStack(null);
                                // Passes the same first argument as the long-hold path, so both
                                // routes open the same screen for a given level.
                                fragmentTransaction.replace(R.id.container, MainActivity.PlaceholderFragment.newInstance(15, nivid, 0));
                                fragmentTransaction.commit();

                            }
                        }
                );

            }

            // Each of the two row layouts must provide titulo and textoJugar views, or these calls
            // fail with a NullPointerException.
            TextView textView = (TextView) line.findViewById(R.id.titulo);
            textView.setText(titulo);
            textView.setTypeface(mTypeface);

            TextView textoJugar = (TextView) line.findViewById(R.id.textoJugar);
            textoJugar.setTypeface(mTypeface);

            // The touch listener on locked rows reads this tag as the level id.
            line.setTag(Globales.niveles.get(i).id);
            // With a null parent at inflate time, the row's layout comes entirely from the shared
            // layoutParams given here.
            level_selector_container.addView(line, layoutParams);

        }


        return v;
    }



}
