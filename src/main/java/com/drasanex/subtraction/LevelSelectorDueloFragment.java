/*
 * Builds the duel-mode level list. For each entry of Globales.niveles it decides whether the level
 * is enabled, inflates either a locked row or a playable row, and appends the row to a vertical
 * container. Whether a level is enabled depends on Globales.MODO_JUEGO and is read through
 * DataBaseHandler scores and NivelInfo records. A locked row opens its level only after a
 * three-second hold and stores that unlock in Globales.sharedPref; a playable row opens its level
 * on a tap. Both routes replace R.id.container with
 * MainActivity.PlaceholderFragment.newInstance(12, levelId, 0) and keep the selector on the back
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

public class LevelSelectorDueloFragment extends Fragment {

    /**
     * Static, so every instance of this fragment shares it, and each onCreateView call reloads it
     * from the font asset.
     */
    private static Typeface mTypeface;
    private static Typeface mTypeface_subtitulo;

    /**
     * Every row is rebuilt each time the view is created, so coming back from a level through the
     * back stack shows freshly read scores.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Bundle bundle = this.getArguments();

        ((MainActivity)getActivity()).setActionBarTitle(getString(R.string.app_name));

        mTypeface = Typeface.createFromAsset(getActivity().getAssets(), "bornaddict.ttf");

        View v = inflater.inflate(R.layout.layout_level_selector_duelo, container, false);

        LinearLayout level_selector_container     = (LinearLayout) v.findViewById(R.id.level_selector_container);
        // One LayoutParams object is passed to every addView call below; setMargins takes pixels,
        // here 5 on the left, top and right and 20 under each row.
        LinearLayout.LayoutParams layoutParams    = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(5, 5, 5, 20);

        // Shared navigation state marks this selector as the current place, and n_id and s_id are
        // reset to 0 before any level is chosen.
        Globales.donde_app = "niveles_duelo";
        Globales.n_id = 0;
        Globales.s_id = 0;

        NivelesHelper nivelesHelper = new NivelesHelper(getActivity());
        // Runs before the loop that reads Globales.niveles.
        nivelesHelper.load_niveles();

        DataBaseHandler myDbHelper = new DataBaseHandler(getContext());
        // Loads the scores for the current mode once, before the per-level queries in the loop.
        myDbHelper.load_score_modo(Globales.MODO_JUEGO);

        for (int i = 0; i < Globales.niveles.size(); i++) {

            String  titulo = Globales.niveles.get(i).titulo;
            String  subtitulo = Globales.niveles.get(i).subtitulo;
            // Takes the score of the previous level (id - 1), because in non-learning modes a
            // level's unlock depends on the level before it; for level 1 this queries id 0.
            int     score_nivel = myDbHelper.load_score_nivel_modo(Globales.MODO_JUEGO, Globales.niveles.get(i).id-1);
            boolean nivel_enabled;

            // In learning mode a level is enabled only when NivelInfo records 1, 2 and 3 all exist
            // for it and each has veces of at least 3; if any record is missing, the level is not
            // enabled.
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
                // Other modes compare the level's threshold to the previous level's score: with
                // min_score 600 and score_nivel 450 the level stays disabled, and with 600 or more
                // it is enabled.
                if (Globales.niveles.get(i).min_score <= score_nivel) {
                    nivel_enabled = true;
                } else {
                    nivel_enabled = false;
                }
            }

            // Each mode has its own global unlock flag, and only the flag that matches
            // Globales.MODO_JUEGO can set this value.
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

            // A row is locked only when all four conditions hold: the level is not enabled, it is
            // not the first list entry, its mode is not unlocked, and it has no per-level hack
            // flag. The entry at i == 0 is never locked.
            if (!nivel_enabled && i != 0 && !modo_desbloqueado && !Globales.niveles.get(i).hack) {
                line = (LinearLayout) inflater.inflate(R.layout.layout_select_level_off, null);

                String subtitulo1;

                if (Globales.MODO_JUEGO == TypeModoJuego.MODO_APRENDIZAJE) {
                    // Learning mode shows (id - 1) * 900 minus the previous score, clamped at 0,
                    // so level 3 after 1000 points shows 800. Other modes show min_score minus the
                    // previous score, for example 600 - 450 = 150.
                    subtitulo1 = "" + getString(R.string.puntos_necesarios).replace("[puntos]", Math.max(0, (((Globales.niveles.get(i).id-1) * 900) - score_nivel)) + "");
                } else {
                    subtitulo1 = "" + getString(R.string.puntos_necesarios).replace("[puntos]", (Globales.niveles.get(i).min_score - score_nivel) + "");
                }

                // holding a locked level for three seconds unlocks it
                line.setOnTouchListener(
                        new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // The listener returns true for ACTION_DOWN, which is what lets it
                                // receive the matching ACTION_UP. The press time is kept in the
                                // shared Globales.last_touch.
                                if(event.getAction() == MotionEvent.ACTION_DOWN){
                                    Globales.last_touch = new Date().getTime();
                                }else if(event.getAction() == MotionEvent.ACTION_UP){
                                    if ((new Date().getTime() - Globales.last_touch) >= (3 * 1000)) {
                                        // The row tag, set after this branch, holds the level id.
                                        // get(level - 1) assumes each id equals its list position
                                        // plus one.
                                        int level = Integer.parseInt(v.getTag().toString());
                                        Globales.niveles.get(level-1).hack = true;
                                        SharedPreferences.Editor editor = Globales.sharedPref.edit();
                                        // Persists the unlock under the key NIVEL_<id>_HACK,
                                        // alongside the in-memory hack flag set just above.
                                        editor.putInt("NIVEL_" + level + "_HACK", 1);
                                        editor.commit();
                                        editor.apply();

                                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                        // Adding to the back stack means Back returns to this
                                        // selector.
                                        fragmentTransaction.addToBackStack(null);
                                        fragmentTransaction.replace(R.id.container, MainActivity.PlaceholderFragment.newInstance(12, level, 0));
                                        fragmentTransaction.commit();

                                    } else {
                                        // A hold shorter than 3000 ms plays the error sound and
                                        // shows a dialog whose only button dismisses it.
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
                // Playable rows use the duel layout. The score read here belongs to this level
                // itself, not to the previous one.
                line = (LinearLayout) inflater.inflate(R.layout.layout_select_level_on_duelo, null);

                int score = myDbHelper.load_score_nivel_modo(Globales.MODO_JUEGO, Globales.niveles.get(i).id);

                int max_score_por_nivel = 300;

                int estrellas = (int) Math.floor(((score / Globales.niveles.get(i).id) * 5) / max_score_por_nivel);

                String subtitulo1 = "" + getString(R.string.puntos_obtenidos).replace("[puntos]", score + "");

                LinearLayout clickeableGoLevel  = (LinearLayout) line.findViewById(R.id.clickeableGoLevel);
                clickeableGoLevel.setTag(Globales.niveles.get(i).id);
                // The click handler opens the level captured here, which is the same id as the tag
                // set on the line above.
                final int nivid = Globales.niveles.get(i).id;
                clickeableGoLevel.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int id = Integer.parseInt(v.getTag().toString());

                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.addToBackStack(null);
                                // Uses the same first argument as the hold-to-unlock path, so both
                                // routes lead to the same screen for a given level.
                                fragmentTransaction.replace(R.id.container, MainActivity.PlaceholderFragment.newInstance(12, nivid, 0));
                                fragmentTransaction.commit();

                            }
                        }
                );

            }

            // Both row layouts must contain titulo and textoJugar views; otherwise findViewById
            // returns null and these calls throw.
            TextView textView = (TextView) line.findViewById(R.id.titulo);
            textView.setText(titulo);
            textView.setTypeface(mTypeface);

            TextView textoJugar = (TextView) line.findViewById(R.id.textoJugar);
            textoJugar.setTypeface(mTypeface);

            // The locked row's touch listener parses this tag as the level id.
            line.setTag(Globales.niveles.get(i).id);
            // Rows are inflated with a null parent, so their size and margins come from the shared
            // layoutParams passed here.
            level_selector_container.addView(line, layoutParams);

        }


        return v;
    }



}
