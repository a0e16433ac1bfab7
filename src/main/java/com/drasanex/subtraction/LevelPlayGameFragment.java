/*
 * Runs one quiz round for a level and sub-level: four-button multiple-choice questions, hearts as
 * lives, an optional per-question countdown, score saving and the screen that follows.
 * onCreateView binds every widget into static fields and then calls playGame, which resets the
 * round state, loads and shuffles the questions into preguntasJuego and shows the first one. Each
 * tap reaches responder_pregunta; a right answer moves the question to preguntasRespondidas and,
 * after a one-second pause, proxima_pregunta shows the next. An empty queue, the last life or an
 * expired countdown leads to mostrar_resultado, which stores the score through DataBaseHandler and
 * navigates through go_to_logros.
 */
package com.drasanex.subtraction;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

/**
 * Round state is kept in static fields, so values from the previous round remain until playGame
 * resets them, and every method works on the views bound by the most recent onCreateView.
 */
public class LevelPlayGameFragment extends Fragment {

    private View v;
    /**
     * 1-based level id read from the "id" argument; cargar_preguntas_subnivel has generators only
     * for 1, 2 and 3, and the Globales.niveles lookup subtracts 1 from it.
     */
    public static int nivel_id = 0;
    private TextView nivelInfo;

    /**
     * 1-based sub-level id; the next-slot logic treats 10 as the last one, moving to the next
     * sub-level below 10 and to sub-level 1 of the next level at 10.
     */
    public static int subnivel_id = 0;
    /**
     * Seconds for a whole-round countdown; playGame sets it to 0 at the start of every round.
     */
    public static int tiempo = 0;
    /**
     * The countdown of the question on screen. Each setUpCronometro call replaces it, so a timer
     * still running has to be cancelled first, as responder_pregunta and playGame do.
     */
    public static CountDownTimer cronometro;
    /**
     * Interstitial polling timer of the pause after a round ends; playGame and onDestroy cancel
     * it.
     */
    public static CountDownTimer timerPub;
    public static int tiempo_actual = 0;
    /**
     * Life limit of the round: 3 in normal and relaxed modes, 0 otherwise, where 0 means mistakes
     * never end the round. It is also the base of the unused-life bonus.
     */
    public static int errores = 0;
    /**
     * Wrong taps so far in this round; it selects which heart empties and ends the round once it
     * reaches errores.
     */
    public static int errores_actuales = 0;
    /**
     * True while taps and timer expiry may still change the round; a loss sets it false so later
     * taps and countdown callbacks do nothing.
     */
    public static boolean estado_juego = true;
    /**
     * Set when the round is lost by lives or time; proxima_pregunta and mostrar_resultado take the
     * lost or won path from it.
     */
    public static boolean perdio = false;
    /**
     * Count of wrong taps in the round, cleared by playGame.
     */
    public static int total_errores = 0;
    /**
     * Seconds per question passed into each built question: Globales.tiempo_por_pregunta in normal
     * mode, 0 in the others, so other modes never start a countdown.
     */
    public static int tiempo_pregunta = 0;

    /**
     * Per-round flag so the polling timers show at most one interstitial; playGame clears it.
     */
    public boolean pub_mostrada = false;

    /**
     * Next slot computed by proximo_nivel_desbloqueado, written only when that slot has no stored
     * record; mostrar_resultado compares it with nivel_id to pick the level or table unlock
     * message.
     */
    public static int nivel_id_desblo;
    public static int subnivel_id_desblo;

    /**
     * Result of proximo_nivel_desbloqueado taken at the start of the round. When true,
     * mostrar_resultado skips the unlock check and its continue button always advances.
     */
    public static boolean existe_info_nivel_antes = false;
    public static boolean existe_info_nivel_despues = false;

    /**
     * Raw resource ids of the success sounds; play_sound_ok picks one at random.
     */
    public static ArrayList<Integer> sonidos_ok = new ArrayList<Integer>();

    /**
     * Pending questions; index 0 is always the one on screen and it leaves the list only when
     * answered correctly.
     */
    private ArrayList<Preguntas> preguntasJuego = new ArrayList<>();
    /**
     * Questions answered correctly in this round, the only input to the score sums in
     * actualizar_puntaje and mostrar_resultado.
     */
    private ArrayList<Preguntas> preguntasRespondidas = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // The arguments must carry "id" and "subnivel"; Bundle.getInt returns 0 for a missing key.
        Bundle bundle = this.getArguments();
        nivel_id = bundle.getInt("id");
        subnivel_id = bundle.getInt("subnivel");

        v = inflater.inflate(R.layout.layout_level_playgame, container, false);


        AdView mAdView = (AdView) v.findViewById(R.id.adView);
        // The banner request uses default options and is loaded as soon as the view is inflated.
        AdRequest adRequest = new AdRequest.Builder().build();

        nivelInfo = (TextView) v.findViewById(R.id.nivelinfo);

        mAdView.loadAd(adRequest);

        final ImageView soundbtn = (ImageView) v.findViewById(R.id.sonido);
        // The icon reflects Globales.soundOn as it is when the view is created.
        if(Globales.soundOn) {
            soundbtn.setImageResource(R.drawable.soundon2);
        }else{
            soundbtn.setImageResource(R.drawable.soundoff2);
        }

        // Flips Globales.soundOn, swaps the icon and persists the choice under "sound" in
        // Globales.sharedPref, 2 for off and 1 for on.
        soundbtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (Globales.soundOn) {
                    Globales.soundOn = false;
                    soundbtn.setImageResource(R.drawable.soundoff2);
                    SharedPreferences.Editor editor = Globales.sharedPref.edit();
                    editor.putInt("sound", 2);
                    editor.commit();
                    editor.apply();
                }else {
                    Globales.soundOn = true;
                    soundbtn.setImageResource(R.drawable.soundon2);
                    SharedPreferences.Editor editor = Globales.sharedPref.edit();
                    editor.putInt("sound", 1);
                    editor.commit();
                    editor.apply();
                }
            }
        });

        // Loaded once per view creation into the static mTypeface and applied to the question, the
        // answers and the buttons.
        mTypeface = Typeface.createFromAsset(getActivity().getAssets(),"bornaddict.ttf");

        containerjuego = (LinearLayout) v.findViewById(R.id.containerjuego);

        container_general = (LinearLayout) v.findViewById(R.id.container_general);

        share = (LinearLayout) v.findViewById(R.id.share);



        layout_respuesta4 = (LinearLayout) v.findViewById(R.id.layout_respuesta4);
        txtRespuesta4 = (TextView) v.findViewById(R.id.respuesta4);
        txtRespuesta4.setTypeface(mTypeface);

        layout_respuesta3 = (LinearLayout) v.findViewById(R.id.layout_respuesta3);
        txtRespuesta3 = (TextView) v.findViewById(R.id.respuesta3);
        txtRespuesta3.setTypeface(mTypeface);

        layout_respuesta2 = (LinearLayout) v.findViewById(R.id.layout_respuesta2);
        txtRespuesta2 = (TextView) v.findViewById(R.id.respuesta2);
        txtRespuesta2.setTypeface(mTypeface);

        txtRespuesta1 = (TextView) v.findViewById(R.id.respuesta1);

        layout_respuesta1 = (LinearLayout) v.findViewById(R.id.layout_respuesta1);

        txtRespuesta1.setTypeface(mTypeface);

        btnLogrosRestantes = (Button) v.findViewById(R.id.btnLogrosRestantes);
        btnLogrosRestantes.setTypeface(mTypeface);

        // Replaces the container with section 5 of PlaceholderFragment and adds the transaction to
        // the back stack, so Back returns to this result screen.
        btnLogrosRestantes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.replace(R.id.container, MainActivity.PlaceholderFragment.newInstance(5, 0, 0));
                fragmentTransaction.commit();
            }
        });

        TextView txtShare = (TextView) v.findViewById(R.id.txtShare);
        txtShare.setTypeface(mTypeface);

        // get_frase_aliento and get_frase_aduladora draw from these arrays, so each needs at least
        // one entry.
        frases_aliento = getContext().getResources().getStringArray(R.array.frases_aliento);
        frases_aduladoras = getContext().getResources().getStringArray(R.array.frases_aduladoras);

        // A new handler is created with every view and stored in the static field that the score
        // and unlock methods use.
        dbHelper = new DataBaseHandler(getContext());

        // Cleared before filling so a recreated fragment does not append the same four ids again.
        sonidos_ok.clear();

        sonidos_ok.add(R.raw.applause);
        sonidos_ok.add(R.raw.bravo);
        sonidos_ok.add(R.raw.yes);
        sonidos_ok.add(R.raw.yeah);



        container_resultado = (LinearLayout) v.findViewById(R.id.container_resultado);
        txtResultado = (TextView) v.findViewById(R.id.resultado);
        txtResultado.setTypeface(mTypeface);

        txtEstado = (TextView) v.findViewById(R.id.estado);

        puntaje = (TextView) v.findViewById(R.id.puntaje);
        desbloqueo = (TextView) v.findViewById(R.id.desbloqueo);
        desbloqueo.setTypeface(mTypeface);


        nropregunta = (TextView) v.findViewById(R.id.nropregunta);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        progressBar.setInterpolator(new BounceInterpolator());

        // The three hearts; responder_pregunta empties them from vida3 down to vida1 and
        // replayGame fills them again.
        vidas = (LinearLayout) v.findViewById(R.id.vidas);
        vida1 = (ImageView) v.findViewById(R.id.vida1);
        vida2 = (ImageView) v.findViewById(R.id.vida2);
        vida3 = (ImageView) v.findViewById(R.id.vida3);

        // Publishes the current screen and the level and sub-level ids in Globales.
        Globales.donde_app = "juego";

        Globales.n_id = nivel_id;
        Globales.s_id = subnivel_id;

        Nivel nivel = NivelesHelper.get_nivel_by_id(nivel_id);

        // getSupportActionBar may return null, and the cast needs an ActionBarActivity; the catch
        // keeps either failure from stopping view creation.
        try {
            ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(nivel.titulo);
        }catch (Exception e){
            e.printStackTrace();
        }

        txtPregunta = (TextView) v.findViewById(R.id.pregunta);
        txtPregunta.setTypeface(mTypeface);

        btnProximoNivel = (Button) v.findViewById(R.id.btnProximoLevel);
        btnProximoNivel.setTypeface(mTypeface);


        // playGame writes to the static widgets, so it must run only after every findViewById
        // above has bound them.
        playGame();

        return v;
    }

    /**
     * The round does not outlive its screen: the question timer and the ad polling stop here, and
     * a pause still under way finds the fragment gone and goes no further.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cronometro != null)
            cronometro.cancel();
        if (timerPub != null)
            timerPub.cancel();
    }


    public void redim_botones(){

        // Display size in pixels from getSize drives the row height; the dp values computed from
        // the metrics are not used in the rows.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = getResources().getDisplayMetrics().density;
        float dpHeight = outMetrics.heightPixels / density;
        float dpWidth = outMetrics.widthPixels / density;

        Point size = new Point();
        display.getSize(size);
        int pxWidth = size.x;
        int pxHeight = size.y;

        ViewGroup.LayoutParams params_container_general = container_general.getLayoutParams();

        int porcent = 74; // porcentaje de la pantalla que ocupan los botones
        int size_texto = 42;
        // Integer math with the division first: a height of 1920 px gives 1920 / 100 = 19, then 19
        // * 74 = 1406, then / 4 = 351 px per row, so the four rows fill about 74% of the screen.
        int fila = pxHeight / 100 * porcent / 4;

        ViewGroup.LayoutParams params1 = layout_respuesta1.getLayoutParams();
        params1.height = fila;
        // setTextSize(float) is in scaled pixels, unlike the dip sizes ResizeTexts sets later.
        txtRespuesta1.setTextSize(size_texto);

        ViewGroup.LayoutParams params2 = layout_respuesta2.getLayoutParams();
        params2.height = fila;
        txtRespuesta2.setTextSize(size_texto);

        ViewGroup.LayoutParams params3 = layout_respuesta3.getLayoutParams();
        params3.height = fila;
        txtRespuesta3.setTextSize(size_texto);

        ViewGroup.LayoutParams params4 = layout_respuesta4.getLayoutParams();
        params4.height = fila;
        txtRespuesta4.setTextSize(size_texto);
    }

    public static TextView nropregunta;
    public static TextView txtPregunta;


    public static TextView txtRespuesta1;
    public static LinearLayout layout_respuesta1;
    public static TextView txtRespuesta2;
    public static LinearLayout layout_respuesta2;
    public static TextView txtRespuesta3;
    public static LinearLayout layout_respuesta3;
    public static TextView txtRespuesta4;
    public static LinearLayout layout_respuesta4;
    public static ProgressBar progressBar;
    public static TextView puntaje;
    public static TextView desbloqueo;
    public static LinearLayout container_resultado;
    public static LinearLayout container_general;
    public static LinearLayout share;
    public static LinearLayout containerjuego;
    public static TextView txtResultado;
    public static TextView txtEstado;
    public static String[] frases_aliento;
    public static Button btnLogrosRestantes;
    public static Button btnProximoNivel;
    public static AnimatorSet animatorSet;

    public static String[] frases_aduladoras;

    public static ImageView vida1;
    public static ImageView vida2;
    public static ImageView vida3;
    public static LinearLayout vidas;

    public static DataBaseHandler dbHelper;


    /**
     * With min 0, max - min + 1 equals the array length, so nextInt draws every index from 0 to
     * length - 1 with equal chance; an empty array makes nextInt throw.
     */
    public String get_frase_aliento(){
        int min = 0;
        int max = frases_aliento.length-1;
        Random r = new Random();
        int index = r.nextInt(max - min + 1) + min;
        return frases_aliento[index];
    }

    /**
     * Same draw as get_frase_aliento over the praise phrases shown after a won round.
     */
    public String get_frase_aduladora(){
        int min = 0;
        int max = frases_aduladoras.length-1;

        Random r = new Random();
        int index = r.nextInt(max - min + 1) + min;

        return frases_aduladoras[index];
    }

    /**
     * The index is drawn from the four ids before the sound setting is checked, and nothing plays
     * while Globales.soundOn is false.
     */
    public void play_sound_ok(){

        int min = 0;
        int max = sonidos_ok.size()-1;

        Random r = new Random();
        int index = r.nextInt(max - min + 1) + min;

        if(Globales.soundOn) {
            new AudioPlayer().play(getContext(), sonidos_ok.get(index));
        }
    }


    /**
     * Divides by the display density: 100 px at density 2.0 gives 50 dp.
     */
    public float convertPixelsToDp(float px) {

        float dp = px / getContext().getResources().getDisplayMetrics().density;

        return dp;

    }

    //Metodo para volver a jugar
        public void replayGame(){
            // Restores what mostrar_resultado hid or spent, namely the result panel, the
            // achievement button, the full hearts and the question area, before playGame resets
            // the round; playGame then decides per mode whether the hearts are visible.
            btnLogrosRestantes.setVisibility(View.GONE);
            container_resultado.setVisibility(View.GONE);
            vida1.setImageResource(R.drawable.ic_favorite_black_24dp);
            vida2.setImageResource(R.drawable.ic_favorite_black_24dp);
            vida3.setImageResource(R.drawable.ic_favorite_black_24dp);
            container_general.setVisibility(View.VISIBLE);
            playGame();

        }


        /**
         * Shows the running score while playing, from the same parts that mostrar_resultado saves.
         */
        public void actualizar_puntaje(){

            int score_total_nivel = 0;

            // Sums the seconds kept by each correct answer; only correct answers are ever added to
            // preguntasRespondidas.
            for(int i=0;i<preguntasRespondidas.size();i++){
                if(preguntasRespondidas.get(i).estado == 1)
                score_total_nivel+=preguntasRespondidas.get(i).tiempo_respuesta;
            }

            // The unused-life bonus is added only once some answer time has been earned, so a
            // round without earned seconds shows 0; Math.max keeps the bonus from going negative.
            if(score_total_nivel > 0)
            score_total_nivel += Math.max(0, errores - errores_actuales);

            // Shown as sum times nivel_id: answers kept 8 and 7 seconds, errores 3, one mistake
            // gives 15 + 2 = 17, and on level 2 the label shows 34.
            puntaje.setText(getString(R.string.puntos)+" "+(score_total_nivel * nivel_id));
        }

        /**
         * The generator is chosen from the static nivel_id and subnivel_id, and the built
         * questions are appended to preguntasJuego, which the caller clears first.
         */
        public void cargar_preguntas_subnivel(int categoria_id,int juego_id){

            ArrayList<String> respuestas_a = new ArrayList<String>();

            ArrayList<Preguntas> preguntasGeneradas = null;

            // Asks for 10 questions; a nivel_id other than 1, 2 or 3 leaves preguntasGeneradas
            // null and the loop below throws.
            switch (nivel_id) {
                case 1:
                    preguntasGeneradas = GeneradorPreguntas.generar_preguntas_sumav2(subnivel_id, 10);
                    break;
                case 2:
                    preguntasGeneradas = GeneradorPreguntas.generar_preguntas_restav2(subnivel_id, 10);
                    break;
                case 3:
                    preguntasGeneradas = GeneradorPreguntas.generar_preguntas_suma_resta_combinadosv2(subnivel_id, 10);
                    break;
            }

            for (int j = 0; j < preguntasGeneradas.size(); j++) {

                long seed = System.nanoTime();
                // Shuffling the answers moves the correct one to a different button from question
                // to question; the list is reordered in place and passed on to the new question.
                Collections.shuffle(preguntasGeneradas.get(j).respuestas, new Random(seed));

                // Built with the current tiempo_pregunta, so playGame must set that value before
                // this call, as it does.
                Preguntas preguntaObj = new Preguntas(nivel_id, preguntasGeneradas.get(j).pregunta, preguntasGeneradas.get(j).respuestas, preguntasGeneradas.get(j).respuesta_correcta, 0, tiempo_pregunta);
                preguntasJuego.add(preguntaObj);
            }
        }

        //Metodo para obtener los datos del nivel
        public void playGame() {

            // Stops ad polling left from the previous result pause so it cannot show an
            // interstitial during the new round.
            if(timerPub != null)
            timerPub.cancel();

            actualizar_puntaje();

            pub_mostrada = false;

            vidas.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            // Both ids are 1-based, hence the subtraction: level 2, sub-level 3 reads niveles
            // index 1, subnivels index 2.
            nivelInfo.setText(Globales.niveles.get(nivel_id-1).subnivels.get(subnivel_id-1).titulo);

            proximo_nivel_info();
            existe_info_nivel_despues = false;

            // Captures the unlock state of the next slot before this round can change it;
            // mostrar_resultado branches on this saved value.
            existe_info_nivel_antes = proximo_nivel_desbloqueado(true);
            if(existe_info_nivel_antes) System.out.println("INFO NIVEL EXISTE:");

            perdio = false; // restablece si perdio antes

            total_errores = 0;
            // Only normal mode has a per-question time; the others pass 0 to every question, so
            // their countdown never starts.
            if(Globales.MODO_JUEGO == TypeModoJuego.MODO_NORMAL){
                tiempo_pregunta = Globales.tiempo_por_pregunta;
            }else{
                tiempo_pregunta = 0;
            }


            preguntasJuego.clear();
            preguntasRespondidas.clear();

            // A countdown left from the previous round would otherwise fire onFinish and end the
            // new round as lost.
            if(cronometro != null)
                cronometro.cancel();

            tiempo_actual = 0;
            errores_actuales = 0;
            errores = 0;
            tiempo = 0;
            estado_juego = true;

            // Normal and relaxed modes get three lives and show the hearts; other modes keep
            // errores at 0 and never lose by mistakes.
            if(Globales.MODO_JUEGO == TypeModoJuego.MODO_NORMAL
            || Globales.MODO_JUEGO == TypeModoJuego.MODO_RELAJADO){
                vidas.setVisibility(View.VISIBLE);
                errores = 3;
            }else{
                errores = 0;
            }


                boolean randomize = true;
                cargar_preguntas_subnivel(nivel_id, subnivel_id);
                if (randomize) {
                    long seed = System.nanoTime();
                    // Seeding from System.nanoTime gives a different question order on each round.
                    Collections.shuffle(preguntasJuego, new Random(seed));
                }



            // Keeps at most the first 11 questions when more are loaded.
            if (preguntasJuego.size() > 11) {
                ArrayList<Preguntas> tmpPreguntas = new ArrayList<>();
                for (int ind = 0; ind < 11; ind++) {
                    tmpPreguntas.add(preguntasJuego.get(ind));
                }
                preguntasJuego = tmpPreguntas;
            }

            // Every "x" or "X" in the question and answer texts is displayed as "#".
            txtPregunta.setText(preguntasJuego.get(0).pregunta.replace("x", "#").replace("X", "#"));
            // This first counter uses the real queue size, while proxima_pregunta always shows out
            // of 10.
            nropregunta.setText(getString(R.string.pregunta) +" 1 / " + preguntasJuego.size());

            txtRespuesta1.setText(preguntasJuego.get(0).respuestas.get(0).toString().replace("x", "#").replace("X", "#"));
            layout_respuesta1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Each button paints itself as wrong and drops its own listener before
                    // answering; responder_pregunta repaints it green when right, so a wrong
                    // button stays red and cannot be tapped again for this question.
                    layout_respuesta1.setBackgroundResource(R.drawable.fondo_error);
                    layout_respuesta1.setOnClickListener(null);

                    responder_pregunta(0);
                }
            });

            txtRespuesta2.setText(preguntasJuego.get(0).respuestas.get(1).toString().replace("x", "#").replace("X", "#"));
            layout_respuesta2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    layout_respuesta2.setBackgroundResource(R.drawable.fondo_error);
                    layout_respuesta2.setOnClickListener(null);
                    responder_pregunta(1);
                }
            });

            txtRespuesta3.setText(preguntasJuego.get(0).respuestas.get(2).toString().replace("x", "#").replace("X", "#"));
            layout_respuesta3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    layout_respuesta3.setBackgroundResource(R.drawable.fondo_error);
                    layout_respuesta3.setOnClickListener(null);
                    responder_pregunta(2);
                }
            });

            txtRespuesta4.setText(preguntasJuego.get(0).respuestas.get(3).toString().replace("x", "#").replace("X", "#"));
            layout_respuesta4.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    layout_respuesta4.setBackgroundResource(R.drawable.fondo_error);
                    layout_respuesta4.setOnClickListener(null);
                    responder_pregunta(3);
                }
            });

            // Clears the green and red backgrounds left on the buttons by the previous round.
            reset_layers_botones();

            // Runs after the texts are set because it sizes them from their current lengths.
            ResizeTexts();

            // Countdowns exist only in normal mode.
            if(Globales.MODO_JUEGO == TypeModoJuego.MODO_NORMAL) {
                if (tiempo > 0) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setMax(tiempo);
                    cronometro = new CountDownTimer(tiempo * 1000, 1000) {

                        public void onTick(long millisUntilFinished) {

                            if (estado_juego) {
                                long tiempo_transc = tiempo - Math.round(millisUntilFinished / 1000);
                                if (tiempo_transc > tiempo * 1000) tiempo_transc = tiempo * 1000;
                                progressBar.setProgress((int) tiempo_transc);
                            }

                        }

                        public void onFinish() {

                            if (estado_juego) {

                                progressBar.setProgress(tiempo);
                                estado_juego = false;
                                perdio = true;

                                new CountDownTimer(1000, 1000) {

                                    public void onTick(long millisUntilFinished) {

                                    }

                                    public void onFinish() {

                                        timerPub = new CountDownTimer(5000, 500) {
                                            public void onTick(long millisUntilFinished) {
                                                if (MainActivity.mInterstitialAd.isLoaded() && pub_mostrada == false) {
                                                    pub_mostrada = true;
                                                    timerPub.cancel();
                                                    MainActivity.mInterstitialAd.show();
                                                    Bundle parameters = new Bundle();
                                                    parameters.putString("fb_content_id", "PUBLICIDAD MOSTRADA");
                                                    MainActivity.logger.logEvent("PUBLICIDAD_MOSTRADA");
                                                    Globales.last_interstitial = (new Date().getTime());
                                                }
                                            }

                                            public void onFinish() {

                                            }

                                        }.start();


                                        final Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                System.out.println("ERRORES AC 7: " + errores + " - " + errores_actuales);
                                                mostrar_resultado();
                                            }
                                        }, 1001);
                                    }
                                }.start();
                            }
                        }
                    };

                    correr_cronometro();
                }

                // Starts the countdown of the first question; proxima_pregunta starts one for each
                // following question.
                if (preguntasJuego.get(0).tiempo > 0) {
                    progressBar.setVisibility(View.VISIBLE);
                    setUpCronometro(preguntasJuego.get(0).tiempo);
                    correr_cronometro();
                }

            }
        }

    /**
     * Whole seconds left on the current countdown, updated on every tick and saved as the answer
     * time of a correct answer in normal mode.
     */
    public static int tiempo_actual_pregunta;

    /**
     * Builds a new countdown of tiempo_cronometro seconds into cronometro without starting it;
     * correr_cronometro starts it, so the two are always called in that order.
     */
    public void setUpCronometro(final int tiempo_cronometro){
        // The bar counts in milliseconds: a 10-second question gives a maximum of 10000.
        progressBar.setMax((tiempo_cronometro) * 1000);
        // A 10 ms tick keeps the bar moving smoothly.
        cronometro = new CountDownTimer(tiempo_cronometro * 1000, 10) {

            public void onTick(long millisUntilFinished) {

                if (estado_juego) {

                    // millisUntilFinished / 1000 is long division, so the value is truncated
                    // before Math.round: 7990 ms left gives 7.
                    tiempo_actual_pregunta = Math.round(millisUntilFinished / 1000);

                    int tiempo_transc =  (tiempo_cronometro *1000) -(int) millisUntilFinished;

                    // Setting progress to the time left makes the bar drain from full to empty.
                    progressBar.setProgress((int) millisUntilFinished);
                }

            }

            public void onFinish() {
                // A round already ended or answered has estado_juego false, so a late expiry does
                // nothing.
                if (estado_juego) {

                    // Running out of time loses the whole round, not just the question.
                    progressBar.setProgress(0);
                    estado_juego = false;
                    perdio = true;



                    // One-second pause before the ad polling and the result screen begin.
                    new CountDownTimer(1000, 1000) {

                        public void onTick(long millisUntilFinished) {

                        }

                        public void onFinish() {

                            // Polls every 500 ms for 5 s; the first tick that finds the
                            // interstitial loaded shows it once, logs the event, records the time
                            // in Globales.last_interstitial and stops the polling.
                            timerPub = new CountDownTimer(5000, 500) {
                                public void onTick(long millisUntilFinished) {
                                    if (MainActivity.mInterstitialAd.isLoaded() && pub_mostrada == false) {
                                        pub_mostrada = true;
                                        timerPub.cancel();
                                        MainActivity.mInterstitialAd.show();
                                        Bundle parameters = new Bundle();
                                        parameters.putString("fb_content_id", "PUBLICIDAD MOSTRADA");
                                        MainActivity.logger.logEvent("PUBLICIDAD_MOSTRADA");
                                        Globales.last_interstitial = (new Date().getTime());
                                    }
                                }

                                public void onFinish() {

                                }

                            }.start();


                            final Handler handler = new Handler();
                            // The result screen appears 1001 ms after the pause, whether or not an
                            // ad was shown.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    System.out.println("ERRORES AC 7: " + errores + " - " + errores_actuales);
                                    mostrar_resultado();
                                }
                            }, 1001);
                        }
                    }.start();


                }

            }
        };

    }

    /**
     * Removes all four tap listeners so no further answer can be given during the pause before the
     * next question.
     */
    public void disable_options(){
        layout_respuesta1.setOnClickListener(null);
        layout_respuesta2.setOnClickListener(null);
        layout_respuesta3.setOnClickListener(null);
        layout_respuesta4.setOnClickListener(null);
    }

    public void responder_pregunta(final int indice) {

        // Taps arriving after a loss are ignored here.
        if (estado_juego) {

            // Both answer counters grow on every tap, right or wrong.
            LogrosHelper.increment_respuestas(getContext(), nivel_id, subnivel_id);
            LogrosHelper.increment_respuestas_totales();

            Preguntas preguntas = preguntasJuego.get(0);

            // indice is the button position, and buttons 1 to 4 show respuestas 0 to 3 in their
            // shuffled order, so the position maps straight to the answer checked.
            if (preguntas.respuesta_correcta.equals(preguntasJuego.get(0).respuestas.get(indice))) {


                // Stopping the countdown keeps tiempo_actual_pregunta at the value it had when the
                // right answer was tapped.
                if (cronometro != null)
                    cronometro.cancel();

                preguntas.estado = 1;
                play_sound_ok();

                // Normal mode scores the seconds left, for example 7 when tapped with 7.4 s
                // remaining; other modes score the fixed Globales.tiempo_por_pregunta for every
                // correct answer.
                if(Globales.MODO_JUEGO == TypeModoJuego.MODO_NORMAL){
                preguntas.tiempo_respuesta = tiempo_actual_pregunta;
                }else{
                preguntas.tiempo_respuesta = Globales.tiempo_por_pregunta;
                }

                preguntasRespondidas.add(preguntas);
                // Removing the front of the queue is what advances the round; proxima_pregunta
                // then shows the new index 0.
                preguntasJuego.remove(0);

                // Repaints the tapped button green over the red its listener just set.
                if(indice == 0)layout_respuesta1.setBackgroundResource(R.drawable.fondo_ok);
                if(indice == 1)layout_respuesta2.setBackgroundResource(R.drawable.fondo_ok);
                if(indice == 2)layout_respuesta3.setBackgroundResource(R.drawable.fondo_ok);
                if(indice == 3)layout_respuesta4.setBackgroundResource(R.drawable.fondo_ok);

                disable_options();

                // Leaves the green answer on screen for one second before the next question.
                new CountDownTimer(1000, 1000) {
                    public void onTick(long millisUntilFinished) { }
                    public void onFinish() {

                        proxima_pregunta();

                    }}.start();

                // Correct-answer streak counters for the achievements.
                LogrosHelper.increment_ac(getContext());
                LogrosHelper.increment_ac_tabla(nivel_id, subnivel_id);

                System.out.println("LOGRO SUPP ANTES:" + LogrosHelper.get_shared_int("logros_ac_" + nivel_id + "_" + subnivel_id));


            } else {

                // In normal mode a wrong tap restarts the countdown of the same question from its
                // full time.
                if(Globales.MODO_JUEGO == TypeModoJuego.MODO_NORMAL) {
                    if (cronometro != null)
                        cronometro.cancel();

                    setUpCronometro(preguntasJuego.get(0).tiempo);
                    correr_cronometro();
                }

                // A wrong tap resets the correct-answer streak.
                LogrosHelper.reset_ac();

                // The question stays at index 0 so the player can still pick another button; a
                // later correct tap sets estado to 1 and it then scores like any other.
                preguntas.estado = 2;
                total_errores++;

                if(Globales.soundOn) {
                    new AudioPlayer().play(getContext(), R.raw.ohno);
                }

                errores_actuales++;

                // Hearts empty from right to left: first mistake vida3, second vida2, third vida1.
                if(errores_actuales==1){
                    vida3.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                }
                if(errores_actuales==2){
                    vida2.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                }
                if(errores_actuales==3){
                    vida1.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                }

                // The status line appears only in modes with a life limit.
                if(errores>0){
                    txtEstado.setText("Errores "+errores_actuales+" de "+errores);
                }
            }

            System.out.println("ERRORES AC: " + errores + " - " + errores_actuales);

            // The round is lost when the last heart empties: with errores = 3 that is the third
            // wrong tap. errores == 0 means no limit, so modes without lives never end here.
            if (errores > 0 && errores_actuales >= errores) {

                estado_juego = false;
                perdio = true;

                System.out.println("ERRORES AC 2: " + errores + " - " + errores_actuales);

                // A one-second pause before the ad polling and result screen of the lost round.
                final CountDownTimer timer = new CountDownTimer(1000, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {

                        if(perdio == false){

                            timerPub = new CountDownTimer(5000, 500) {
                                public void onTick(long millisUntilFinished) {
                                    if (MainActivity.mInterstitialAd.isLoaded() && pub_mostrada == false) {
                                        pub_mostrada = true;
                                        timerPub.cancel();
                                        MainActivity.mInterstitialAd.show();
                                        Bundle parameters = new Bundle();
                                        parameters.putString("fb_content_id", "PUBLICIDAD MOSTRADA");
                                        MainActivity.logger.logEvent("PUBLICIDAD_MOSTRADA");
                                        Globales.last_interstitial = (new Date().getTime());
                                    }
                                }

                                public void onFinish() {

                                }

                            }.start();


                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    System.out.println("ERRORES AC 10: " + errores + " - " + errores_actuales);
                                    mostrar_resultado();
                                }
                            }, 1001);

                        }else{
                            System.out.println("ERRORES AC 11: " + errores + " - " + errores_actuales);

                            // Loss path: polls every 500 ms for 5 s for the loss interstitial.
                            // pub_mostrada keeps it to one showing, and the result screen appears
                            // 1001 ms after the pause. Kept in timerPub, so a new round stops it.
                            timerPub = new CountDownTimer(5000, 500) {
                                public void onTick(long millisUntilFinished) {
                                    if (MainActivity.mInterstitialAdPerdio.isLoaded() && pub_mostrada == false) {
                                        MainActivity.mInterstitialAdPerdio.show();
                                        Bundle parameters = new Bundle();
                                        parameters.putString("fb_content_id", "PUBLICIDAD MOSTRADA");
                                        MainActivity.logger.logEvent("PUBLICIDAD_MOSTRADA");
                                        Globales.last_interstitial = (new Date().getTime());
                                        pub_mostrada = true;
                                    }

                                }

                                public void onFinish() {
                                }
                            }.start();

                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    System.out.println("ERRORES AC 10: " + errores + " - " + errores_actuales);
                                    mostrar_resultado();
                                }
                            }, 1001);
                        }

                    }


                }.start();


            }

            // Refreshes the running score after every tap, right or wrong.
            actualizar_puntaje();

        }
    }

    /**
     * Starts the timer built by the last setUpCronometro; calling it before any was built throws
     * on the null field.
     */
    public void correr_cronometro(){
        cronometro.start();
    }

    /**
     * Returns all four buttons to the neutral background, clearing the green and red of the last
     * question.
     */
    public void reset_layers_botones(){
        layout_respuesta1.setBackgroundResource(R.drawable.fondo_respuesta);
        layout_respuesta2.setBackgroundResource(R.drawable.fondo_respuesta);
        layout_respuesta3.setBackgroundResource(R.drawable.fondo_respuesta);
        layout_respuesta4.setBackgroundResource(R.drawable.fondo_respuesta);
    }

    public void proxima_pregunta(){

        // Reached from a one-second timer, so the fragment may have been detached by then;
        // getString would throw without an attached activity.
        if (!isAdded())
            return;

        if (preguntasJuego.size() > 0) {

            reset_layers_botones();

            // Counts from a fixed total of 10: with 9 questions left it shows 2 / 10, with 1 left
            // it shows 10 / 10.
            nropregunta.setText(getString(R.string.pregunta) +" "+(10 - preguntasJuego.size() + 1) + " / 10");

            txtPregunta.setText(preguntasJuego.get(0).pregunta.replace("x", "#").replace("X", "#"));
            // Stores the question id on the question view as its tag.
            txtPregunta.setTag(preguntasJuego.get(0).id);

            // Only normal mode with a positive time starts a countdown for the next question.
            if(Globales.MODO_JUEGO == TypeModoJuego.MODO_NORMAL)
            if (preguntasJuego.get(0).tiempo > 0) {
                progressBar.setVisibility(View.VISIBLE);
                setUpCronometro(preguntasJuego.get(0).tiempo);
                correr_cronometro();
            }

            txtRespuesta1.setText(preguntasJuego.get(0).respuestas.get(0).toString().replace("x", "#").replace("X", "#"));
            layout_respuesta1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                   layout_respuesta1.setBackgroundResource(R.drawable.fondo_error);
                   layout_respuesta1.setOnClickListener(null);
                   responder_pregunta(0);
                }
            });

            txtRespuesta2.setText(preguntasJuego.get(0).respuestas.get(1).toString().replace("x", "#").replace("X", "#"));
            layout_respuesta2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                   layout_respuesta2.setBackgroundResource(R.drawable.fondo_error);
                   layout_respuesta2.setOnClickListener(null);
                   responder_pregunta(1);
                }
            });

            txtRespuesta3.setText(preguntasJuego.get(0).respuestas.get(2).toString().replace("x", "#").replace("X", "#"));
            layout_respuesta3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                   layout_respuesta3.setBackgroundResource(R.drawable.fondo_error);
                   layout_respuesta3.setOnClickListener(null);
                   responder_pregunta(2);
                }
            });

            txtRespuesta4.setText(preguntasJuego.get(0).respuestas.get(3).toString().replace("x", "#").replace("X", "#"));
            layout_respuesta4.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                   layout_respuesta4.setBackgroundResource(R.drawable.fondo_error);
                   layout_respuesta4.setOnClickListener(null);
                   responder_pregunta(3);
                }
            });

            ResizeTexts();

            return;
        }

        // The queue is empty. A round that was not lost is won: the interstitial polling starts
        // and the result appears 1001 ms later, as after a timeout.
        if(perdio == false) {
            timerPub = new CountDownTimer(5000, 500) {
                public void onTick(long millisUntilFinished) {
                    if (MainActivity.mInterstitialAd.isLoaded() && pub_mostrada == false) {
                        pub_mostrada = true;
                        timerPub.cancel();
                        MainActivity.mInterstitialAd.show();
                        Bundle parameters = new Bundle();
                        parameters.putString("fb_content_id", "PUBLICIDAD MOSTRADA");
                        MainActivity.logger.logEvent("PUBLICIDAD_MOSTRADA");
                        Globales.last_interstitial = (new Date().getTime());
                    }
                }

                public void onFinish() {

                }

            }.start();


            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.out.println("ERRORES AC 12: " + errores + " - " + errores_actuales);
                    mostrar_resultado();
                }
            }, 1001);
        }else{
            // A lost round shows its result at once.
            System.out.println("ERRORES AC 5: " + errores + " - " + errores_actuales);
            mostrar_resultado();
        }

    }


    private void ResizeTexts() {
        System.out.println("CHARS: " + txtPregunta.getText());

        // Level 3 and level 1 above sub-level 5 get the smaller sizes. More than 4 characters
        // shrinks a text: there a question of 4 characters gets 76 dp and one of 6 characters gets
        // 50 dp; answers get 50 or 25 dp.
        if (nivel_id == 3 || (nivel_id == 1 && subnivel_id > 5)) {
            if (txtPregunta.getText().length() > 4) {
                txtPregunta.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50);
            } else {
                txtPregunta.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 76);
            }


            if (txtRespuesta1.getText().length() > 4) {

                txtRespuesta1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
            } else {

                txtRespuesta1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50);
            }

            if (txtRespuesta2.getText().length() > 4) {

                txtRespuesta2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
            } else {

                txtRespuesta2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50);
            }

            if (txtRespuesta3.getText().length() > 4) {

                txtRespuesta3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
            } else {

                txtRespuesta3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50);
            }

            if (txtRespuesta4.getText().length() > 4) {

                txtRespuesta4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
            } else {

                txtRespuesta4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50);
            }
        }else {

            // All other levels use larger sizes: questions 96 or 70 dp, answers 70 or 45 dp, with
            // the same 4-character threshold.
            if (txtPregunta.getText().length() > 4) {
                txtPregunta.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 70);
            } else {
                txtPregunta.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 96);
            }


            if (txtRespuesta1.getText().length() > 4) {

                txtRespuesta1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45);
            } else {

                txtRespuesta1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 70);
            }

            if (txtRespuesta2.getText().length() > 4) {

                txtRespuesta2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45);
            } else {

                txtRespuesta2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 70);
            }

            if (txtRespuesta3.getText().length() > 4) {

                txtRespuesta3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45);
            } else {

                txtRespuesta3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 70);
            }

            if (txtRespuesta4.getText().length() > 4) {

                txtRespuesta4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45);
            } else {

                txtRespuesta4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 70);
            }
        }

    }


    /**
     * Looks up the stored record of the slot after the current one for the current mode; note the
     * argument order, sub-level first then level.
     */
    public NivelInfo proximo_nivel_info(){

        NivelInfo info = null;

        System.out.println("NIVEL ACTUAL: "+nivel_id+" - "+subnivel_id);

        // Below sub-level 10 the next slot is the same level's next sub-level, for example 2-4
        // gives 2-5.
        if(subnivel_id < 10){

            info = dbHelper.get_nivel_info(subnivel_id+1,nivel_id,Globales.MODO_JUEGO);
            System.out.println("NIVEL SIGUIENTE: "+nivel_id+" - "+(subnivel_id+1));

        }else if(nivel_id < 3){

            info = dbHelper.get_nivel_info(1,nivel_id+1,Globales.MODO_JUEGO);
            System.out.println("NIVEL SIGUIENTE: "+(nivel_id+1)+" - 1");

        }

        return info;
    }

    /**
     * Returns true only when the next slot has no stored record yet and NivelesHelper reports it
     * unlocked. The antes flag only changes the log text.
     */
    public boolean proximo_nivel_desbloqueado(boolean antes){

        boolean desblo = false;

        // The last slot has no successor, so the result is false.
        if(nivel_id == 3 && subnivel_id == 10){

            desblo = false;

        }else {

            NivelInfo info = proximo_nivel_info();
            // No stored record for the next slot: its ids are computed as in proximo_nivel_info
            // and recorded for mostrar_resultado.
            if (info == null) {

                int n_id = 0;
                int s_id = 0;
                if (subnivel_id < 10) {
                    n_id = nivel_id;
                    s_id = subnivel_id + 1;
                } else if (nivel_id < 3) {
                    n_id = nivel_id + 1;
                    s_id = 1;
                }

                nivel_id_desblo = n_id;
                subnivel_id_desblo = s_id;

                int score = dbHelper.load_score_nivel_modo(Globales.MODO_JUEGO,n_id);
                System.out.println("NIVEL "+n_id+" SUBNIVEL "+s_id+" SCORE "+score);

                Nivel nl = NivelesHelper.get_nivel_by_id(n_id);



                // A jump to the next level asks whether that whole level is unlocked; a step
                // within the level asks about the sub-level.
                if (n_id > nivel_id) {

                    desblo = NivelesHelper.nivel_desbloqueado(n_id,getContext());
                    System.out.println("PNIVEL1:" + n_id + " - " + s_id + " - DESBLO:" + (desblo ? "si" : "no")+" ANTES:"+(antes ? "no" : "si"));
                }else{

                    desblo = NivelesHelper.subnivel_desbloqueado(s_id,n_id,getContext());

                    System.out.println("PNIVEL2:" + n_id + " - " + s_id + " - DESBLO:" + (desblo ? "si" : "no")+" ANTES:"+(antes ? "no" : "si"));
                }

            } else {

                // A next slot already holding a record leaves desblo false.
                System.out.println("NIVEL YA DESBLOQUEADO "
                        + info.nivel_id
                        + " SUBNIVEL "
                        + info.subnivel_id
                        + " SCORE "
                        + info.puntaje);


            }
        }

        return desblo;

    }


    /**
     * Submits the total score of the current mode to Google Play Games when it is enabled and
     * signed in.
     */
    public void go_to_logros(){
        System.out.println("LOGROS SUPERADOS:" + Globales.logros_superados.size());


        if(Globales.GPS_activada && Globales.GooglePlayServicesGSM.getSignedInGPGS()){
            int total_score_modo = dbHelper.load_score_modo_actual();
            Globales.GooglePlayServicesGSM.submitScoreGPGS(total_score_modo);
        }

        // Newly achieved goals open section 6 first; the Globales.proximo_ values set by the
        // caller are read here only when there are none.
        if (Globales.logros_superados.size() > 0) {

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.replace(R.id.container, MainActivity.PlaceholderFragment.newInstance(6, 0, 0));
            fragmentTransaction.commit();


        } else {

            // The mode changes only on this branch, right before the chosen section opens.
            Globales.MODO_JUEGO = Globales.proximo_modo;

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.replace(R.id.container, MainActivity.PlaceholderFragment.newInstance(Globales.proximo_seccion, Globales.proximo_nivel_id, Globales.proximo_subnivel_id));
            fragmentTransaction.commit();

        }
    }

    //Metodo para mostrar resultado
    public void mostrar_resultado() {

        // Reached from delayed handlers as well, so it returns if the fragment is no longer
        // attached.
        if (!isAdded())
            return;

        System.out.println("ERRORES AC 4: " + errores + " - " + errores_actuales);

        //Detener el progress
        if(cronometro != null)
        cronometro.cancel();

        // Mode name sent with the analytics events; it stays empty for any other mode.
        String modofb = "";
        if (Globales.MODO_JUEGO == TypeModoJuego.MODO_NORMAL)
            modofb = "NORMAL";
        if(Globales.MODO_JUEGO == TypeModoJuego.MODO_RELAJADO)
            modofb = "RELAJADO";
        if(Globales.MODO_JUEGO == TypeModoJuego.MODO_APRENDIZAJE)
            modofb = "APRENDIZAJE";

        // A lost round offers retry through replayGame and hides the unlock text.
        if(perdio){

            desbloqueo.setVisibility(View.GONE);

            btnProximoNivel.setText(getString(R.string.intentar_nuevamente));
            btnProximoNivel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replayGame();
                }
            });
            Bundle parameters = new Bundle();
            parameters.putString("fb_content_id", "PERDIO "+modofb);
            MainActivity.logger.logEvent("PERDIO_JUEGO",1.0, parameters);
        }else{
            Bundle parameters = new Bundle();
            parameters.putString("fb_content_id", "GANO "+modofb);
            MainActivity.logger.logEvent("GANO_JUEGO",1.0, parameters);

            desbloqueo.setVisibility(View.VISIBLE);
        }


        // calcular score total del nivel
        int i = (preguntasRespondidas.size() + preguntasJuego.size());
        int preguntas_correctas = 0;
        int score_total_nivel = 0;

        share.setVisibility(View.GONE);

        // Score saving, unlocking and sharing happen only for a won round.
        if (perdio == false) {



            // Cleared so only goals checked after this round count as new in go_to_logros.
            Globales.logros_superados.clear();

            // Marks the next sub-level as unlocked in shared storage, keyed by level and next
            // sub-level, for example "desbloqueado_sub_2_5" after winning 2-4.
            if (subnivel_id < 10) {
                LogrosHelper.guardar_shared("desbloqueado_sub_"+nivel_id+"_"+(subnivel_id+1),1);
                System.out.println("NIVEL DESBLOQUEADO: " + subnivel_id);
            }

            share.setVisibility(View.VISIBLE);


            // Adds the seconds of each correct answer, the same sum actualizar_puntaje shows.
            for (int x = 0; x < preguntasRespondidas.size(); x++) {
                if (preguntasRespondidas.get(x).estado == 1){
                    preguntas_correctas++;
                score_total_nivel+=preguntasRespondidas.get(x).tiempo_respuesta;}
            }


            // A round won without any mistake is recorded for its level and sub-level.
            if(errores_actuales == 0){
                LogrosHelper.sin_errores(nivel_id,subnivel_id,getContext());
            }

            // Unused lives count as points. Without a loss, errores_actuales stays below
            // errores, so this adds 1 to 3.
            if(Globales.MODO_JUEGO != TypeModoJuego.MODO_APRENDIZAJE)
            score_total_nivel+=(errores - errores_actuales);



            if(nivel_id == 3 && subnivel_id == 10){

                // The last sub-level of the last level multiplies by nivel_id (always 3 here).
                score_total_nivel = score_total_nivel * nivel_id;

                // Merges this round into the stored record of the current slot and mode.
                NivelInfo nivelInfo = dbHelper.get_nivel_info(subnivel_id,nivel_id,Globales.MODO_JUEGO);

                NivelInfo newInfoNivel = null;

                // The total adds up, the play count grows by one and the best keeps the larger
                // value: stored 100, 2 plays, best 40, plus a round of 45 gives 145, 3 plays, best
                // 45. Without a record, the round starts one with a count of 1.
                if(nivelInfo != null)
                newInfoNivel = new NivelInfo(nivelInfo.id,subnivel_id,nivel_id,nivelInfo.puntaje + score_total_nivel,nivelInfo.veces + 1,Globales.MODO_JUEGO,(nivelInfo.mejor_puntaje > score_total_nivel ? nivelInfo.mejor_puntaje : score_total_nivel));
                else
                newInfoNivel = new NivelInfo(0,subnivel_id,nivel_id,score_total_nivel,1,Globales.MODO_JUEGO,(score_total_nivel));


                dbHelper.setNivelInfo(newInfoNivel);

                // Goals are checked after the record is saved.
                Globales.logros_superados = LogrosHelper.check_logros(getContext());
                desbloqueo.setVisibility(View.GONE);

                // Finishing the last slot suggests the next mode: learning leads to relaxed,
                // relaxed to normal, and normal keeps the mode; each opens section 4 with both ids
                // 0.
                if(Globales.MODO_JUEGO == TypeModoJuego.MODO_APRENDIZAJE){
                    txtResultado.setText(getString(R.string.felicitaciones_modo_aprendizaje));
                    btnProximoNivel.setText(getString(R.string.prueba_modo_relajado));
                    btnProximoNivel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        Globales.proximo_modo = TypeModoJuego.MODO_RELAJADO;
                        Globales.proximo_seccion = 4;
                        Globales.proximo_nivel_id = 0;
                        Globales.proximo_subnivel_id = 0;
                        go_to_logros();
                        }
                    });
                }

                if(Globales.MODO_JUEGO == TypeModoJuego.MODO_RELAJADO){
                    txtResultado.setText(getString(R.string.felicitaciones_modo_relajado));
                    btnProximoNivel.setText(getString(R.string.prueba_modo_normal));
                    btnProximoNivel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        Globales.proximo_modo = TypeModoJuego.MODO_NORMAL;
                        Globales.proximo_seccion = 4;
                        Globales.proximo_nivel_id = 0;
                        Globales.proximo_subnivel_id = 0;
                        go_to_logros();
                        }
                    });

                }

                if(Globales.MODO_JUEGO == TypeModoJuego.MODO_NORMAL){
                    txtResultado.setText(getString(R.string.felicitaciones_modo_normal));
                    btnProximoNivel.setText(getString(R.string.prueba_modo_todo));
                    btnProximoNivel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Globales.proximo_modo = Globales.MODO_JUEGO;
                            Globales.proximo_seccion = 4;
                            Globales.proximo_nivel_id = 0;
                            Globales.proximo_subnivel_id = 0;
                            go_to_logros();
                        }
                    });

                }

            }else{

                // Any other slot shows a random praise phrase and the points won.
                txtResultado.setText(get_frase_aduladora());
                btnProximoNivel.setVisibility(View.VISIBLE);

                // Saved score = (sum of seconds left on each correct answer + unused lives) ×
                // nivel_id, as actualizar_puntaje shows it. Example: seconds left 40, 1 mistake of
                // 3 → 42; on level 1 → 42.
                score_total_nivel = score_total_nivel * nivel_id;

                NivelInfo nivelInfo = dbHelper.get_nivel_info(subnivel_id,nivel_id,Globales.MODO_JUEGO);

                NivelInfo newInfoNivel = null;

                if(nivelInfo != null)
                newInfoNivel = new NivelInfo(nivelInfo.id,subnivel_id,nivel_id,nivelInfo.puntaje + score_total_nivel,nivelInfo.veces + 1,Globales.MODO_JUEGO,(nivelInfo.mejor_puntaje > score_total_nivel ? nivelInfo.mejor_puntaje : score_total_nivel));
                else
                newInfoNivel = new NivelInfo(0,subnivel_id,nivel_id,score_total_nivel,1,Globales.MODO_JUEGO,(score_total_nivel));

                // Default text; the unlock branch below replaces it with a level or table message.
                desbloqueo.setText(getString(R.string.ganaste_x_puntos).replace("[puntos]",""+score_total_nivel));

                dbHelper.setNivelInfo(newInfoNivel);

                btnProximoNivel.setText(getString(R.string.continuar));

                Globales.logros_superados = LogrosHelper.check_logros(getContext());


                // Runs the unlock check only when the next slot was not already reported unlocked
                // at the start of the round.
                if(existe_info_nivel_antes == false){

                    boolean nivel_desbloqueado = false;

                    // Learning mode unlocks by play count instead: 10 or more stored plays of this
                    // sub-level, read after this round's setNivelInfo call.
                    if(Globales.MODO_JUEGO == TypeModoJuego.MODO_APRENDIZAJE){

                        NivelInfo nivelAnterior = dbHelper.get_nivel_info(subnivel_id,nivel_id,Globales.MODO_JUEGO);

                        if(nivelAnterior != null){
                            if(nivelAnterior.veces >= 10){
                                nivel_desbloqueado = true;
                            }else{
                                nivel_desbloqueado = false;
                            }
                        }else{
                            nivel_desbloqueado = false;
                        }

                    }else{
                        // The other modes ask again now, after the unlock key above was written.
                        nivel_desbloqueado = proximo_nivel_desbloqueado(false);
                    }

                    if(nivel_desbloqueado) {

                        btnProximoNivel.setVisibility(View.VISIBLE);

                        // Continue opens the next slot through go_to_logros; this slot is never
                        // 3-10 here, so one of the two branches always applies.
                        btnProximoNivel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (subnivel_id < 10){
                                    Globales.proximo_modo = Globales.MODO_JUEGO;
                                    Globales.proximo_seccion = 3;
                                    Globales.proximo_nivel_id = nivel_id;
                                    Globales.proximo_subnivel_id = subnivel_id+1;
                                    go_to_logros();
                                }else if (nivel_id < 3){
                                    Globales.proximo_modo = Globales.MODO_JUEGO;
                                    Globales.proximo_seccion = 3;
                                    Globales.proximo_nivel_id = nivel_id+1;
                                    Globales.proximo_subnivel_id = 1;
                                    go_to_logros();
                                }

                            }
                        });


                        // A next slot in a higher level names that level in the message; otherwise
                        // the sub-level unlock message is shown.
                        if (nivel_id_desblo > nivel_id) {
                            Nivel infoNL = NivelesHelper.get_nivel_by_id(nivel_id_desblo);
                            desbloqueo.setText(getString(R.string.ganaste_x_puntos_tabla).replace("[puntos]", "" + score_total_nivel).replace("[nombre]", infoNL.titulo));
                        } else {
                            desbloqueo.setText(getString(R.string.ganaste_x_puntos_nivel).replace("[puntos]",""+score_total_nivel));
                        }

                    }else{
                        // Without an unlock, learning mode replays the same slot, while the other
                        // modes still move on to the next slot.
                        btnProximoNivel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(Globales.MODO_JUEGO == TypeModoJuego.MODO_APRENDIZAJE){

                                    replayGame();

                                }else {
                                    if (subnivel_id < 10) {
                                        Globales.proximo_modo = Globales.MODO_JUEGO;
                                        Globales.proximo_seccion = 3;
                                        Globales.proximo_nivel_id = nivel_id;
                                        Globales.proximo_subnivel_id = subnivel_id + 1;
                                        go_to_logros();
                                    } else if (nivel_id < 3) {
                                        Globales.proximo_modo = Globales.MODO_JUEGO;
                                        Globales.proximo_seccion = 3;
                                        Globales.proximo_nivel_id = nivel_id + 1;
                                        Globales.proximo_subnivel_id = 1;
                                        go_to_logros();
                                    }
                                }


                            }
                        });

                        System.out.println("NO SE HA DESBLOQUEADO NIVEL");
                    }

                }else{

                    System.out.println("EXISTE INFO ANTES");

                    // The next slot was unlocked before the round, so continue always moves on.
                    btnProximoNivel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (subnivel_id < 10) {
                                Globales.proximo_modo = Globales.MODO_JUEGO;
                                Globales.proximo_seccion = 3;
                                Globales.proximo_nivel_id = nivel_id;
                                Globales.proximo_subnivel_id = subnivel_id + 1;
                                go_to_logros();
                            } else if (nivel_id < 3) {
                                Globales.proximo_modo = Globales.MODO_JUEGO;
                                Globales.proximo_seccion = 3;
                                Globales.proximo_nivel_id = nivel_id + 1;
                                Globales.proximo_subnivel_id = 1;
                                go_to_logros();
                            }
                        }
                    });

                }

            }

            // Every won round shows the share button, the last sub-level's too, so both branches
            // above share this text.
            Nivel nivel = NivelesHelper.get_nivel_by_id(nivel_id);
            // Localized mode name for the share text; it stays empty for any other mode.
            String modo_nombre = "";
            if(Globales.MODO_JUEGO == TypeModoJuego.MODO_NORMAL) modo_nombre = getString(R.string.normal);
            if(Globales.MODO_JUEGO == TypeModoJuego.MODO_RELAJADO) modo_nombre = getString(R.string.relajado);
            if(Globales.MODO_JUEGO == TypeModoJuego.MODO_APRENDIZAJE) modo_nombre = getString(R.string.aprendizaje);


            // Fills the [puntos], [tabla] and [modo] placeholders with the saved score, the level
            // title and the mode name.
            final String texto_share = getString(R.string.share_puntos).replace("[puntos]",""+score_total_nivel).replace("[tabla]",nivel.titulo).replace("[modo]",modo_nombre);

            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareAchievement.share_logro( texto_share ,getString(R.string.share_titulo),getContext());
                }
            });



            // Counts goals not yet achieved; the button offering them appears only when at least
            // one is left.
            int logros_restantes = 0;

            for(int x=0;x<LogrosHelper.logros.size();x++){
                if(LogrosHelper.logros.get(x).superado == false)
                    logros_restantes++;
            }


            if(logros_restantes > 0){

                btnLogrosRestantes.setText(getString(R.string.te_faltan_logros).replace("[cantidad]",""+logros_restantes));
                btnLogrosRestantes.setVisibility(View.VISIBLE);

            }

        } else {

            // A lost round shows a random encouragement phrase.
            txtResultado.setText(get_frase_aliento());
        }

        // Swaps the question area for the result panel.
        txtEstado.setVisibility(View.GONE);
        container_general.setVisibility(View.GONE);
        container_resultado.setVisibility(View.VISIBLE);

        // Win or loss sound, only while sound is on.
        if(Globales.soundOn) {
            if (perdio)
                new AudioPlayer().play(getContext(), R.raw.loose);
            else
                new AudioPlayer().play(getContext(), R.raw.win);
        }

        animar_boton_proximo_nivel();

    }

    /**
     * Pulses the next button: both axes shrink from 1.05 to 1 over 1300 ms and repeat twice, three
     * runs in all, about 3.9 s.
     */
    public void animar_boton_proximo_nivel(){

        animatorSet = new AnimatorSet();

        float factor = (float) 1.05;
        long tiempo_animacion = 1300;
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(btnProximoNivel, "scaleX", factor,1);
        scaleX.setDuration(tiempo_animacion);
        scaleX.setRepeatCount(2);

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(btnProximoNivel, "scaleY", factor, 1);
        scaleY.setDuration(tiempo_animacion);
        scaleY.setRepeatCount(2);

        // When the scaleY animation ends the method calls itself, creating new animators, so the
        // pulse keeps restarting.
        scaleY.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animar_boton_proximo_nivel();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

        });

        scaleX.start();
        scaleY.start();
    }

    /**
     * Shared typeface loaded in onCreateView and reused by every text set there.
     */
    private static Typeface mTypeface;
    
    
}
