/*
 * Builds the main level list. For each entry of Globales.niveles it decides whether the level is
 * enabled, then inflates either a locked row showing the points still needed or a playable row
 * showing the points earned and up to five lit stars. Enabled state depends on Globales.MODO_JUEGO
 * and is read through DataBaseHandler scores and NivelInfo records. A locked row opens its level
 * after a three-second hold saved to Globales.sharedPref; a playable row opens it on a tap. Both
 * routes replace R.id.container with MainActivity.PlaceholderFragment.newInstance(2, levelId, 0)
 * and keep the selector on the back stack.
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

public class LevelSelectorFragment extends Fragment {

    /**
     * Static, so it is shared across instances and reloaded from the font asset on every
     * onCreateView call.
     */
    private static Typeface mTypeface;
    private static Typeface mTypeface_subtitulo;

    /**
     * Rebuilds every row on each call, so returning through the back stack shows current scores
     * and stars.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Bundle bundle = this.getArguments();
        
        ((MainActivity)getActivity()).setActionBarTitle(getString(R.string.app_name));

        mTypeface = Typeface.createFromAsset(getActivity().getAssets(), "bornaddict.ttf");

        View v = inflater.inflate(R.layout.layout_level_selector, container, false);

        LinearLayout level_selector_container     = (LinearLayout) v.findViewById(R.id.level_selector_container);
        // One LayoutParams object is reused for every row, with pixel margins of 5 on the left,
        // top and right and 20 below.
        LinearLayout.LayoutParams layoutParams    = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(5, 5, 5, 20);

        // Marks this selector as the current place in the shared navigation state and clears n_id
        // and s_id to 0.
        Globales.donde_app = "niveles";
        Globales.n_id = 0;
        Globales.s_id = 0;

        DataBaseHandler myDbHelper = new DataBaseHandler(getContext());
        // Unlike the duel and exam selectors, this one makes no NivelesHelper call and iterates
        // Globales.niveles as it stands. The mode's scores are loaded once before the loop.
        myDbHelper.load_score_modo(Globales.MODO_JUEGO);

        for (int i = 0; i < Globales.niveles.size(); i++) {

            String  titulo = Globales.niveles.get(i).titulo;
            String  subtitulo = Globales.niveles.get(i).subtitulo;
            // Takes the previous level's score (id - 1), which decides unlocking in non-learning
            // modes; level 1 queries id 0.
            int     score_nivel = myDbHelper.load_score_nivel_modo(Globales.MODO_JUEGO, Globales.niveles.get(i).id-1);
            boolean nivel_enabled;

            // A level is enabled in learning mode only when NivelInfo records 1, 2 and 3 all exist
            // and each has veces of at least 3; any null record leaves it disabled.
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
                // Outside learning mode the level is enabled once the previous score is at least
                // min_score, so 600 needed against 450 earned keeps it disabled.
                if (Globales.niveles.get(i).min_score <= score_nivel) {
                    nivel_enabled = true;
                } else {
                    nivel_enabled = false;
                }
            }

            // Each mode has its own unlock flag, and only the flag for Globales.MODO_JUEGO can set
            // this value.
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

            // Declared outside the branch because the locked and playable branches both assign it,
            // and the shared code after the branch writes it into the subtitulo view.
            String subtitulo1;

            // All four conditions are required for a locked row, so the first entry (i == 0)
            // always gets a playable row.
            if (!nivel_enabled && i != 0 && !modo_desbloqueado && !Globales.niveles.get(i).hack) {
                line = (LinearLayout) inflater.inflate(R.layout.layout_select_level_off, null);

                if (Globales.MODO_JUEGO == TypeModoJuego.MODO_APRENDIZAJE) {
                    // In learning mode the subtitle shows (id - 1) * 900 minus the previous score,
                    // floored at 0: level 3 after 1000 points shows 800. Other modes show
                    // min_score minus that score, for example 600 - 450 = 150.
                    subtitulo1 = "" + getString(R.string.puntos_necesarios).replace("[puntos]", Math.max(0, (((Globales.niveles.get(i).id-1) * 900) - score_nivel)) + "");
                } else {
                    subtitulo1 = "" + getString(R.string.puntos_necesarios).replace("[puntos]", (Globales.niveles.get(i).min_score - score_nivel) + "");
                }

                // holding a locked level for three seconds unlocks it
                line.setOnTouchListener(
                        new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Because true is returned for ACTION_DOWN, the matching ACTION_UP
                                // is delivered here. The press time is held in the shared
                                // Globales.last_touch.
                                if(event.getAction() == MotionEvent.ACTION_DOWN){
                                    Globales.last_touch = new Date().getTime();
                                }else if(event.getAction() == MotionEvent.ACTION_UP){
                                    if ((new Date().getTime() - Globales.last_touch) >= (3 * 1000)) {
                                        // The tag, assigned after this branch, is the level id.
                                        // get(level - 1) relies on each id being its list position
                                        // plus one.
                                        int level = Integer.parseInt(v.getTag().toString());
                                        Globales.niveles.get(level-1).hack = true;
                                        SharedPreferences.Editor editor = Globales.sharedPref.edit();
                                        // Saves the unlock in shared preferences under
                                        // NIVEL_<id>_HACK, in addition to the in-memory hack flag.
                                        editor.putInt("NIVEL_" + level + "_HACK", 1);
                                        editor.commit();
                                        editor.apply();

                                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                        // Back returns to this selector through this back stack
                                        // entry.
                                        fragmentTransaction.addToBackStack(null);
                                        fragmentTransaction.replace(R.id.container, MainActivity.PlaceholderFragment.newInstance(2, level, 0));
                                        fragmentTransaction.commit();

                                    } else {
                                        // A hold under 3000 ms plays the error sound and shows a
                                        // dialog with a single dismiss button.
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
                line = (LinearLayout) inflater.inflate(R.layout.layout_select_level_on, null);

                ImageView star1 = (ImageView) line.findViewById(R.id.star1);
                ImageView star2 = (ImageView) line.findViewById(R.id.star2);
                ImageView star3 = (ImageView) line.findViewById(R.id.star3);
                ImageView star4 = (ImageView) line.findViewById(R.id.star4);
                ImageView star5 = (ImageView) line.findViewById(R.id.star5);

                // Reads this level's own score, which drives both the earned-points subtitle and
                // the star count.
                int score = myDbHelper.load_score_nivel_modo(Globales.MODO_JUEGO, Globales.niveles.get(i).id);

                int max_score_por_nivel = 300;

                // Integer division truncates at each step, so Math.floor has nothing left to
                // round. For level 2 with 250 points: 250 / 2 = 125, times 5 is 625, and 625 / 300
                // gives 2 stars. Level 1 with 300 points gives 5.
                int estrellas = (int) Math.floor(((score / Globales.niveles.get(i).id) * 5) / max_score_por_nivel);

                subtitulo1 = "" + getString(R.string.puntos_obtenidos).replace("[puntos]", score + "");

                // Only lit stars change their image, so the others keep the layout's default. Any
                // count above 5 still lights just the five stars.
                if (estrellas >= 1) { star1.setImageResource(R.drawable.star_on); }
                if (estrellas >= 2) { star2.setImageResource(R.drawable.star_on); }
                if (estrellas >= 3) { star3.setImageResource(R.drawable.star_on); }
                if (estrellas >= 4) { star4.setImageResource(R.drawable.star_on); }
                if (estrellas >= 5) { star5.setImageResource(R.drawable.star_on); }

                LinearLayout clickeableGoLevel  = (LinearLayout) line.findViewById(R.id.clickeableGoLevel);
                clickeableGoLevel.setTag(Globales.niveles.get(i).id);
                // The click opens the captured nivid, the same id as the tag set on the line
                // above.
                final int nivid = Globales.niveles.get(i).id;
                clickeableGoLevel.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int id = Integer.parseInt(v.getTag().toString());

                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.addToBackStack(null);
                                // Uses the same first argument as the long-hold path, so both
                                // routes open the same screen for a given level.
                                fragmentTransaction.replace(R.id.container, MainActivity.PlaceholderFragment.newInstance(2, nivid, 0));
                                fragmentTransaction.commit();

                            }
                        }
                );

            }

            // Both row layouts must define titulo, textoJugar and subtitulo views, or these calls
            // throw NullPointerException.
            TextView textView = (TextView) line.findViewById(R.id.titulo);
            textView.setText(titulo);
            textView.setTypeface(mTypeface);

            TextView textoJugar = (TextView) line.findViewById(R.id.textoJugar);
            textoJugar.setTypeface(mTypeface);

            TextView textViewSub1 = (TextView) line.findViewById(R.id.subtitulo);
            textViewSub1.setText(subtitulo1);

            // The locked row's touch listener parses this tag to find the level to unlock.
            line.setTag(Globales.niveles.get(i).id);
            // Rows are inflated without a parent, so their size and margins come from the shared
            // layoutParams passed here.
            level_selector_container.addView(line, layoutParams);

        }


        return v;
    }



}
