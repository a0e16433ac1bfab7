/*
 * Builds the regular list of sub-levels for the level whose id arrives in the "id" argument, one
 * inflated row per Subnivel, each showing title, subtitle and up to five stars. The level comes
 * from NivelesHelper, falling back to Globales.niveles, and scores come from a DataBaseHandler
 * primed for the current Globales.MODO_JUEGO before the loop. A row is enabled by learning-mode
 * progress, a stored unlock flag or a score above the previous row's min_score; locked rows show a
 * dialog, enabled ones open a PlaceholderFragment and keep this selector on the back stack. Before
 * the loop it writes the screen name, level id and a sub-level of 0 into Globales.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SubLevelSelectorFragment extends Fragment {

    /**
     * Static, so every instance shares it; it is reloaded from the asset on each onCreateView.
     */
    private static Typeface mTypeface;
    private static Typeface mTypeface_subtitulo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the arguments carry no "id", getInt returns 0, which is the case the logging branch
        // below reports.
        Bundle bundle = getArguments();
        final int nivel_id = bundle.getInt("id");
        ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.app_name));
        mTypeface = Typeface.createFromAsset(getActivity().getAssets(), "bornaddict.ttf");

        View v = inflater.inflate(R.layout.layout_level_selector, container, false);
        LinearLayout level_selector_container = (LinearLayout) v.findViewById(R.id.level_selector_container);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(5,5,5,20);

        Nivel nivel = NivelesHelper.get_nivel_by_id(nivel_id);
        // When the helper finds no level, the global list is loaded if still empty and the level
        // is taken by position: index nivel_id-1 clamped at 0, so id 3 reads index 2 and id 0
        // reads index 0.
        if(nivel==null) {
            //load level
            if(Globales.niveles.size()==0) {
                NivelesHelper niveles = new NivelesHelper(getContext());
                niveles.load_niveles();
            }
            // An id of 0 is sent as an analytics event, and the clamped lookup below still runs.
            if(nivel_id==0){
                //no pasar nunca por acá
                Bundle parameters = new Bundle();
                parameters.putString("fb_content_id", "NIVEL_ID_0");
                MainActivity.logger.logEvent("NIVEL_ID_0_SUBLEVELSELECTOR");
            }
            nivel = Globales.niveles.get(Math.max(0,nivel_id-1));

        }
        TextView titulo_level = (TextView)v.findViewById(R.id.titulo_level);
        titulo_level.setVisibility(View.VISIBLE);
        titulo_level.setText(nivel.titulo);
        titulo_level.setTypeface(mTypeface);

        ArrayList<Subnivel> subnivels = nivel.subnivels;

        DataBaseHandler dbHelper = new DataBaseHandler(getContext());
        // Both score loads run once before the loop for the current mode, and the per-row lookups
        // below use the same handler.
        dbHelper.load_score_modo(Globales.MODO_JUEGO);

        // Globales records where the app is and which level is open; s_id is reset to 0 on
        // entering this list.
        Globales.donde_app = "subniveles";
        Globales.n_id = nivel_id;
        Globales.s_id = 0;

        dbHelper.load_score_nivel_modo(Globales.MODO_JUEGO,nivel_id);

        for(int i =0; i<subnivels.size(); i++) {
            String titulo = subnivels.get(i).titulo;
            String subtitulo = subnivels.get(i).subtitulo;

            boolean nivel_enabled = false;
            //mirar si el anterior lo supero en modo aprendizaje o si ya no esta en el estante del puntaje minimo
            if(Globales.MODO_JUEGO==TypeModoJuego.MODO_APRENDIZAJE) {
                // In learning mode a sub-level with id above 1 opens only after the record of the
                // sub-level with the previous id shows at least 3 plays (veces); a missing record
                // leaves it locked.
                if (subnivels.get(i).id > 1) {
                    NivelInfo n = dbHelper.get_nivel_info(subnivels.get(i).id - 1, nivel_id, Globales.MODO_JUEGO);
                    if (n != null && n.veces >= 3) {
                        nivel_enabled = true;
                    }
                } else {
                    //si es el primer subnivel siempre disponible
                    nivel_enabled = true;
                }
            }
            //chequear si esta desbloqueado
            int desblo = LogrosHelper.get_shared_int("desbloqueado_sub_"+nivel_id+"_"+(i+1));
            // The unlock flag key uses the 1-based row position, so level 2, third row (i=2) reads
            // "desbloqueado_sub_2_3"; only a stored value of 1 unlocks.
            if(desblo==1) nivel_enabled = true;
            if(i>0){
                //superar el puntaje minimo del anterior habilita el siguiente
                int score_subnivel = dbHelper.load_score_subnivel_modo(Globales.MODO_JUEGO, nivel_id, i);
                System.out.println("SCORE SUB: "+score_subnivel+" => "+subnivels.get(i-1).min_score+" nivel: "+(i+1));
                // Row i asks for the score stored under sub-level number i, which is the previous
                // row's 1-based position, and needs strictly more than that row's min_score: with
                // min_score 50, a score of 50 keeps it locked and 51 unlocks it.
                if(score_subnivel>subnivels.get(i-1).min_score){
                    nivel_enabled = true;
                }
            }
            LinearLayout layout;
            // The first row never takes the locked layout, whatever the flags say.
            if(!nivel_enabled && i!=0) {
                // Rows are inflated without a parent; their width and the 5,5,5,20 margins come
                // from layoutParams when the row is added to the container.
                layout = (LinearLayout) inflater.inflate(R.layout.layout_select_level_off,null);
                // In learning mode only sub-levels with id above 1 get the "beat the previous
                // level" subtitle; in other modes every locked row gets it.
                if(Globales.MODO_JUEGO==TypeModoJuego.MODO_APRENDIZAJE){
                    if(subnivels.get(i).id>1){
                        subtitulo = getString(R.string.supera_nivel_anterior);
                    }
                }
                else{
                    subtitulo = getString(R.string.supera_nivel_anterior);
                }
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a locked row plays the error sound and shows a one-button
                        // dialog; it never navigates.
                        AudioPlayer player = new AudioPlayer();
                        player.play(getActivity(), R.raw.error);
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                        alertDialog.setNegativeButton(getString(R.string.entendido), null);
                        // Showing Alert Message
                        alertDialog.setMessage(getString(R.string.debes_superar_nivel));
                        alertDialog.setTitle(getString(R.string.app_name));
                        alertDialog.show();
                    }
                });
            }else {
                layout = (LinearLayout) inflater.inflate(R.layout.layout_select_level_on,null);
                TextView textoJugar = (TextView) layout.findViewById(R.id.textoJugar);
                textoJugar.setTypeface(mTypeface);

                ImageView star1 = (ImageView) layout.findViewById(R.id.star1);
                ImageView star2 = (ImageView) layout.findViewById(R.id.star2);
                ImageView star3 = (ImageView) layout.findViewById(R.id.star3);
                ImageView star4 = (ImageView) layout.findViewById(R.id.star4);
                ImageView star5 = (ImageView) layout.findViewById(R.id.star5);

                // Looks up the stored record for this sub-level id within the level and mode; n is
                // null when nothing is recorded, leaving zero stars and the original subtitle.
                NivelInfo n = dbHelper.get_nivel_info(subnivels.get(i).id,nivel_id,Globales.MODO_JUEGO);
                //cargar score
                int puntaje = 0;
                int max_score_por_nivel = 100;
                int estrellas = 0;
                if(n!=null){
                    puntaje = n.puntaje;
                    // Each step is integer division: score 150 in level 2 gives 150/2=75,
                    // 75*5=375, 375/100=3 stars, and any score below 20 times the level id gives
                    // 0.
                    estrellas = (int)Math.floor((((n.puntaje/ nivel_id) * 5)/ max_score_por_nivel));
                    subtitulo = getString(R.string.puntos_obtenidos).replace("[puntos]",""+n.puntaje);
                }


                // Stars fill from the left; a count above 5 still lights only five, and 0 leaves
                // every star with its layout image.
                if(estrellas>=1) star1.setImageResource(R.drawable.star_on);
                if(estrellas>=2) star2.setImageResource(R.drawable.star_on);
                if(estrellas>=3) star3.setImageResource(R.drawable.star_on);
                if(estrellas>=4) star4.setImageResource(R.drawable.star_on);
                if(estrellas>=5) star5.setImageResource(R.drawable.star_on);


                // Copied into a final local so the click listener captures this iteration's
                // sub-level id.
                final int nivid = subnivels.get(i).id;
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag holds the sub-level id, set on the row below before it is added,
                        // so it is present by the time a click arrives.
                        Integer.parseInt(v.getTag().toString());

                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // Adding to the back stack lets the back button return to this selector.
                        fragmentTransaction.addToBackStack(null);
                        // Regular rows open the placeholder with 3 as first argument, together
                        // with the level and sub-level ids.
                        fragmentTransaction.replace(R.id.container, MainActivity.PlaceholderFragment.newInstance(3, nivel_id, nivid));
                        fragmentTransaction.commit();
                    }
                });
            }
            TextView textView = (TextView)layout.findViewById(R.id.titulo);
            textView.setText(titulo);
            textView.setTypeface(mTypeface);

            TextView textViewSub = (TextView)layout.findViewById(R.id.subtitulo);
            // Shows whichever subtitle was assigned last: the data subtitle, the locked message,
            // or the points text from the stored record.
            textViewSub.setText(subtitulo);

            layout.setTag(subnivels.get(i).id);

            level_selector_container.addView(layout, layoutParams);
        }
        return v;
    }
}
