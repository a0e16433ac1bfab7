/*
 * Builds the game-mode menu with five tappable rows. Three of them (normal, relaxed, learning) set
 * Globales.MODO_JUEGO, call LogrosHelper.cargar_logros, load_score_modo and load_niveles, log the
 * choice and replace the container with screen 4. The duel and exam rows only log and open screens
 * 7 and 14. Each of the three mode rows has both a touch listener and a click listener repeating
 * the same selection steps. The touch listener also times each press through the shared
 * Globales.last_touch and sets a per-mode flag after a three-second hold, and state for later
 * screens is passed through Globales rather than fragment arguments.
 */
package com.drasanex.subtraction;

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

public class SeleccionModoFragment extends Fragment {

    /**
     * Static, so one Typeface is shared by every instance; it is recreated from the asset each
     * time a view is built.
     */
    private static Typeface mTypeface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getArguments();

        // Inflate the layout for this fragment
        View v  = inflater.inflate(R.layout.layout_seleccion_modo, container, false);
        // One handler per created view, captured by all the listeners below, so every selection
        // made from this view uses the same instance.
        final DataBaseHandler dbHelper = new DataBaseHandler(getContext());
        mTypeface = Typeface.createFromAsset(getContext().getAssets(), "bornaddict.ttf");

        // Resets the position globals to home with no level or sublevel chosen, each time the menu
        // view is created.
        Globales.donde_app = "home";
        Globales.n_id = 0;
        Globales.s_id = 0;

        // Only the font is set on these labels; their text is not changed here.
        TextView txtTitulo = (TextView)v.findViewById(R.id.txtTitulo);
        txtTitulo.setTypeface(mTypeface);
        TextView mNormalTxt = (TextView)v.findViewById(R.id.txtTNormal);
        mNormalTxt.setTypeface(mTypeface);
        TextView mRelaxTxt = (TextView)v.findViewById(R.id.txtRelajado);
        mRelaxTxt.setTypeface(mTypeface);
        TextView mAprendizTxt = (TextView)v.findViewById(R.id.txtAprendizaje);
        mAprendizTxt.setTypeface(mTypeface);
        TextView mDuelosTxt = (TextView)v.findViewById(R.id.txtDuelo);
        mDuelosTxt.setTypeface(mTypeface);
        TextView txtExamen = (TextView)v.findViewById(R.id.txtExamen);
        txtExamen.setTypeface(mTypeface);


        LinearLayout modoNormal = (LinearLayout) v.findViewById(R.id.modoNormal);

        // Returning true for every action consumes the whole gesture here: the selection runs on
        // ACTION_UP, and other actions such as MOVE or CANCEL do nothing.
        modoNormal.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                    // Press start time, kept in a static shared by all three mode rows, so an UP
                    // on any row is measured against the most recent DOWN.
                    Globales.last_touch = new Date().getTime();

                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                    long t = new Date().getTime();
                    // A hold of at least 3000 ms counts: DOWN at 10000 and UP at 13500 gives 3500
                    // and sets the flag, while UP at 10800 gives 800 and only selects the mode.
                    if(t - Globales.last_touch >= 3000){
                        Globales.MODO_NORMAL_HACK = true;
                        // The flag is kept in memory and in the shared preferences under the same
                        // name with value 1, so it outlives the process; commit writes it
                        // synchronously.
                        SharedPreferences.Editor editor = Globales.sharedPref.edit();
                        editor.putInt("MODO_NORMAL_HACK", 1);
                        editor.commit();
                        editor.apply();
                    }

                    // The mode must be set before the loads below, because load_score_modo is
                    // handed Globales.MODO_JUEGO and would otherwise get the previously chosen
                    // mode.
                    Globales.MODO_JUEGO = TypeModoJuego.MODO_NORMAL;

                    LogrosHelper.cargar_logros(getContext());
                    dbHelper.load_score_modo(Globales.MODO_JUEGO);

                    final NivelesHelper nivelesHelper = new NivelesHelper(getContext());
                    // A new helper is built on every selection, and its load_niveles call finishes
                    // before the fragment transaction is started.
                    nivelesHelper.load_niveles();

                    Bundle params = new Bundle();
                    params.putString("fb_content_id", "MODO NORMAL");
                    // Logs with a numeric value per row: 1 normal, 2 relaxed, 3 learning, 4 duel
                    // and 6 exam, with the mode name in fb_content_id.
                    MainActivity.logger.logEvent("MODO_SELECCIONADO", 1, params);

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // Being on the back stack, Back pops the next screen and recreates this menu's
                    // view, which resets the home globals again.
                    fragmentTransaction.addToBackStack(null);
                    // All three modes open the same screen 4 with zero ids; only the mode left in
                    // Globales.MODO_JUEGO tells them apart.
                    fragmentTransaction.replace(R.id.container, MainActivity.PlaceholderFragment.newInstance(4, 0, 0));
                    // commitAllowingStateLoss lets the switch go through even after the activity
                    // saved its state, at the cost of the change being lost if the activity is
                    // restored from that state.
                    fragmentTransaction.commitAllowingStateLoss();
                }

                return true;
            }
        });

        // Same selection steps as the touch path on ACTION_UP, without the hold timing and its
        // flag.
        modoNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {


                Globales.MODO_JUEGO = TypeModoJuego.MODO_NORMAL;

                LogrosHelper.cargar_logros(getContext());

                dbHelper.load_score_modo(Globales.MODO_JUEGO);

                final NivelesHelper nivelesHelper = new NivelesHelper(getContext());
                nivelesHelper.load_niveles();

                Bundle params = new Bundle();
                params.putString("fb_content_id", "MODO NORMAL");
                MainActivity.logger.logEvent("MODO_SELECCIONADO", 1, params);

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.replace(R.id.container, MainActivity.PlaceholderFragment.newInstance(4, 0, 0));
                fragmentTransaction.commitAllowingStateLoss();

            }
        });


        LinearLayout modoRelajado = (LinearLayout) v.findViewById(R.id.modoRelajado);

        // Same pattern as the normal row, with relaxed mode, its own flag and preference key, and
        // log value 2.
        modoRelajado.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View view, MotionEvent motionEvent) {

                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){

                    Globales.last_touch = new Date().getTime();

                }else if(motionEvent.getAction() == MotionEvent.ACTION_UP){

                    long t = new Date().getTime();
                    if(t - Globales.last_touch >= 3000){
                        Globales.MODO_RELAJADO_HACK = true;
                        SharedPreferences.Editor editor = Globales.sharedPref.edit();
                        editor.putInt("MODO_RELAJADO_HACK", 1);
                        editor.commit();
                        editor.apply();
                    }


                    Globales.MODO_JUEGO = TypeModoJuego.MODO_RELAJADO;

                    LogrosHelper.cargar_logros(getContext());

                    dbHelper.load_score_modo(Globales.MODO_JUEGO);

                    final NivelesHelper nivelesHelper = new NivelesHelper(getContext());

                    nivelesHelper.load_niveles();

                    Bundle params = new Bundle();
                    params.putString("fb_content_id", "MODO RELAJADO");
                    MainActivity.logger.logEvent("MODO_SELECCIONADO", 2, params);

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.replace(R.id.container, MainActivity.PlaceholderFragment.newInstance(4, 0, 0));
                    fragmentTransaction.commitAllowingStateLoss();

                }

                return true;

            }
        });

        // Click path for relaxed mode: the steps of its touch UP branch without the hold check.
        modoRelajado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {

                Globales.MODO_JUEGO = TypeModoJuego.MODO_RELAJADO;

                LogrosHelper.cargar_logros(getContext());

                dbHelper.load_score_modo(Globales.MODO_JUEGO);

                final NivelesHelper nivelesHelper = new NivelesHelper(getContext());

                nivelesHelper.load_niveles();

                Bundle params = new Bundle();
                params.putString("fb_content_id", "MODO RELAJADO");
                MainActivity.logger.logEvent("MODO_SELECCIONADO", 2, params);

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.replace(R.id.container, MainActivity.PlaceholderFragment.newInstance(4, 0, 0));
                fragmentTransaction.commitAllowingStateLoss();

            }
        });


        LinearLayout modoAprendizaje = (LinearLayout) v.findViewById(R.id.modoAprendizaje);
        // Same pattern again for learning mode, with its own flag and preference key and log value
        // 3.
        modoAprendizaje.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View view, MotionEvent motionEvent) {

                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){

                    Globales.last_touch = new Date().getTime();

                }else if(motionEvent.getAction() == MotionEvent.ACTION_UP){

                    long t = new Date().getTime();
                    if(t - Globales.last_touch >= 3000){
                        Globales.MODO_APRENDIZAJE_HACK = true;
                        SharedPreferences.Editor editor = Globales.sharedPref.edit();
                        editor.putInt("MODO_APRENDIZAJE_HACK", 1);
                        editor.commit();
                        editor.apply();
                    }

                    Globales.MODO_JUEGO = TypeModoJuego.MODO_APRENDIZAJE;

                    LogrosHelper.cargar_logros(getContext());

                    dbHelper.load_score_modo(Globales.MODO_JUEGO);

                    final NivelesHelper nivelesHelper = new NivelesHelper(getContext());

                    nivelesHelper.load_niveles();

                    Bundle params = new Bundle();
                    params.putString("fb_content_id", "MODO APRENDIZAJE");
                    MainActivity.logger.logEvent("MODO_SELECCIONADO", 3, params);

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.replace(R.id.container, MainActivity.PlaceholderFragment.newInstance(4, 0, 0));
                    fragmentTransaction.commitAllowingStateLoss();
                }

                return true;
            }
        });

        // Click path for learning mode, matching its touch UP branch minus the hold check.
        modoAprendizaje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {

                Globales.MODO_JUEGO = TypeModoJuego.MODO_APRENDIZAJE;

                LogrosHelper.cargar_logros(getContext());

                dbHelper.load_score_modo(Globales.MODO_JUEGO);

                final NivelesHelper nivelesHelper = new NivelesHelper(getContext());

                nivelesHelper.load_niveles();

                Bundle params = new Bundle();
                params.putString("fb_content_id", "MODO APRENDIZAJE");
                MainActivity.logger.logEvent("MODO_SELECCIONADO", 3, params);

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.replace(R.id.container, MainActivity.PlaceholderFragment.newInstance(4, 0, 0));
                fragmentTransaction.commitAllowingStateLoss();

            }
        });


        LinearLayout duelos = (LinearLayout) v.findViewById(R.id.duelos);
        // The duel row leaves Globales.MODO_JUEGO unchanged, so the screen it opens sees whichever
        // mode was last selected, and no scores or levels are loaded here.
        duelos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {

                Bundle params = new Bundle();
                params.putString("fb_content_id", "MODO DUELO");
                MainActivity.logger.logEvent("MODO_SELECCIONADO", 4, params);

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.replace(R.id.container, MainActivity.PlaceholderFragment.newInstance(7, 0, 0));
                fragmentTransaction.commitAllowingStateLoss();

            }
        });

        LinearLayout examenLayout = (LinearLayout) v.findViewById(R.id.examen);
        // The exam row likewise only logs value 6 and opens screen 14, without touching the mode
        // or loading data.
        examenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {

                Bundle params = new Bundle();
                params.putString("fb_content_id", "VISTA EXAMEN");
                MainActivity.logger.logEvent("MODO_SELECCIONADO", 6, params);

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.replace(R.id.container, MainActivity.PlaceholderFragment.newInstance(14, 0, 0));
                fragmentTransaction.commitAllowingStateLoss();

            }
        });

    return v;
    }


}
