/*
 * Runs a ten-question arithmetic exam for the level and sublevel passed in the fragment arguments,
 * with answers typed on an on-screen digit keypad. onCreateView binds the views and keypad
 * listeners, then calls playGame, which resets the shared state and loads shuffled questions into
 * preguntasJuego, where index 0 is always the question on screen. The enter key calls
 * responder_pregunta, which moves the head question into preguntasRespondidas and calls
 * proxima_pregunta. When no questions remain, a countdown may show an interstitial ad, and
 * mostrar_resultado_examen then lists each answer with a score and offers close or repeat. Most
 * fields are static, so views and counters are shared by every instance and are overwritten by the
 * newest one.
 */
package com.drasanex.subtraction;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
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
import java.util.Timer;
import java.util.TimerTask;

public class ExamenPlayGameFragment extends Fragment{


    /**
     * Counters and flags are static, so they keep their values across fragment instances; playGame
     * resets tiempo, tiempo_actual, errores, errores_actuales, estado_juego, perdio and
     * total_errores at the start of each round.
     */
    public static int tiempo = 0;
    public static int tiempo_actual = 0;
    public static int errores = 0;
    public static int errores_actuales = 0;
    public static boolean estado_juego = true;
    public static boolean perdio = false;
    public static int total_errores = 0;
    public static int tiempo_pregunta = 0;
    public static boolean existe_info_nivel_antes = false;
    public static boolean existe_info_nivel_despues = false;
    private long start_time;
    public static Button btnLogrosRestantes;
    public Dialog dialog;
    /**
     * Set by proximo_nivel_desbloqueado to the level and sublevel that follow the current one, but
     * only when no stored record exists for that step.
     */
    public static int nivel_id_desblo = 0;
    public static int subnivel_id_desblo = 0;
    public static ProgressBar progressBar;
    public static CountDownTimer cronometro;
    public static String[] frases_aliento;
    public static String[] frases_aduladoras;
    public static DataBaseHandler dbHelper;
    private static Typeface mTypeface;
    /**
     * Raw sound resource ids that play_sound_ok picks from at random; onCreateView clears and
     * refills the list because the static list outlives each instance.
     */
    public static ArrayList<Integer> sonidos_ok = new ArrayList<Integer>();
    public static LinearLayout container_resultado, share, container_general, containerjuego;
    public static TextView txtPregunta, txtEstado, txtResultado, puntaje, desbloqueo;
    public static TextView puntajefin, nropregunta;
    public static Button btnProximoNivel;
    public static int tiempo_actual_pregunta;
    public static ImageView vida1, vida2, vida3;
    public static LinearLayout vidas;
    public static CountDownTimer timerPub;
    /**
     * Questions still to answer, with the current one at index 0; responder_pregunta removes from
     * the front and the repeat button refills it from preguntasRespondidas.
     */
    private ArrayList<Preguntas> preguntasJuego = new ArrayList<Preguntas>();
    /**
     * Answered questions in the order they were answered; mostrar_resultado_examen builds one
     * result row for each entry.
     */
    private ArrayList<Preguntas> preguntasRespondidas = new ArrayList<Preguntas>();
    /**
     * Keeps the countdown ticks from showing the interstitial more than once; playGame resets it,
     * but the repeat button does not, so a repeated round without a new playGame shows no second
     * ad.
     */
    public boolean pub_mostrada = false;
    private int nivel_id = 0;
    private int subnivel_id = 0;
    private LayoutInflater inflaterGral;

    public static AnimatorSet animatorSet;
    private TextView textoUsuario;

    public ExamenPlayGameFragment() {
    }

    /**
     * Binds every view and listener first and calls playGame last, because playGame writes to
     * textoUsuario, txtPregunta and nropregunta and reads dbHelper, which must already be set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final Bundle bundle = getArguments();
        inflaterGral = inflater;
        final View v = inflater.inflate(R.layout.layout_examen_playgame, container, false);
        AdView mAdView = (AdView) v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // getInt returns 0 for a missing key; the level id selects the question generator in
        // cargar_preguntas_subnivel and is also published in Globales.n_id.
        this.nivel_id = bundle.getInt("id");
        this.subnivel_id = bundle.getInt("subnivel");
        Globales.n_id = nivel_id;
        mTypeface = Typeface.createFromAsset(getActivity().getAssets(), "bornaddict.ttf");
        this.start_time = new Date().getTime();
        mAdView.loadAd(adRequest);

        final ImageView soundbtn = (ImageView) v.findViewById(R.id.sonido);
        // Shows the icon that matches the current global sound setting before the user touches the
        // toggle.
        if (Globales.soundOn) {
            soundbtn.setImageResource(R.drawable.soundon2);
        } else {
            soundbtn.setImageResource(R.drawable.soundoff2);
        }

        // Flips Globales.soundOn, swaps the icon and stores the choice under "sound" as 1 for on
        // and 2 for off, so the setting survives a restart.
        soundbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Globales.soundOn) {
                    Globales.soundOn = false;
                    soundbtn.setImageResource(R.drawable.soundoff2);
                    SharedPreferences.Editor editor = Globales.sharedPref.edit();
                    editor.putInt("sound", 2);
                    editor.commit();
                    editor.apply();
                } else {
                    Globales.soundOn = true;
                    soundbtn.setImageResource(R.drawable.soundon2);
                    SharedPreferences.Editor editor = Globales.sharedPref.edit();
                    editor.putInt("sound", 1);
                    editor.commit();
                    editor.apply();
                }
            }
        });

        containerjuego = (LinearLayout) v.findViewById(R.id.containerjuego);
        container_general = (LinearLayout) v.findViewById(R.id.container_general);

        share = (LinearLayout) v.findViewById(R.id.share);
        btnLogrosRestantes = (Button) v.findViewById(R.id.btnLogrosRestantes);
        // Replaces this fragment with the section 5 placeholder fragment; addToBackStack lets Back
        // return to the exam.
        btnLogrosRestantes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.replace(R.id.container, MainActivity.PlaceholderFragment.newInstance(5, 0, 0));
                fragmentTransaction.commit();
            }
        });
        frases_aliento = getContext().getResources().getStringArray(R.array.frases_aliento);
        frases_aduladoras = getContext().getResources().getStringArray(R.array.frases_aduladoras);

        dbHelper = new DataBaseHandler(getContext());

        // Without this clear, each new instance would append the four sounds again to the static
        // list, repeating entries.
        sonidos_ok.clear();
        sonidos_ok.add(R.raw.applause);
        sonidos_ok.add(R.raw.bravo);
        sonidos_ok.add(R.raw.yes);
        sonidos_ok.add(R.raw.yeah);

        container_resultado = (LinearLayout) v.findViewById(R.id.container_resultado);

        txtResultado = (TextView) v.findViewById(R.id.resultado);
        txtEstado = (TextView) v.findViewById(R.id.estado);
        puntaje = (TextView) v.findViewById(R.id.puntaje);
        desbloqueo = (TextView) v.findViewById(R.id.desbloqueo);
        nropregunta = (TextView) v.findViewById(R.id.nropregunta);
        Globales.donde_app = "juego_examen";

        Nivel nivel = NivelesHelper.get_nivel_by_id(this.nivel_id);

        // Any exception here, such as the activity not being an ActionBarActivity or the level
        // lookup returning null, is only printed, and the view is still built.
        try {
            ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(nivel.titulo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        txtPregunta = (TextView) v.findViewById(R.id.pregunta);
        txtPregunta.setTypeface(mTypeface);

        btnProximoNivel = (Button) v.findViewById(R.id.btnProximoLevel);

        textoUsuario = (TextView) v.findViewById(R.id.texto_usuario);

        // Each digit pad appends its digit to the typed answer; there is no length limit, so a
        // digit is added on every tap.
        LinearLayout com0 = (LinearLayout) v.findViewById(R.id.com0);
        com0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textoUsuario.setText(textoUsuario.getText() + "0");
            }
        });

        LinearLayout com1 = (LinearLayout) v.findViewById(R.id.com1);
        com1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textoUsuario.setText(textoUsuario.getText() + "1");
            }
        });

        LinearLayout com2 = (LinearLayout) v.findViewById(R.id.com2);
        com2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textoUsuario.setText(textoUsuario.getText() + "2");
            }
        });

        LinearLayout com3 = (LinearLayout) v.findViewById(R.id.com3);
        com3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textoUsuario.setText(textoUsuario.getText() + "3");
            }
        });

        LinearLayout com4 = (LinearLayout) v.findViewById(R.id.com4);
        com4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textoUsuario.setText(textoUsuario.getText() + "4");
            }
        });

        LinearLayout com5 = (LinearLayout) v.findViewById(R.id.com5);
        com5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textoUsuario.setText(textoUsuario.getText() + "5");
            }
        });

        LinearLayout com6 = (LinearLayout) v.findViewById(R.id.com6);
        com6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textoUsuario.setText(textoUsuario.getText() + "6");
            }
        });

        LinearLayout com7 = (LinearLayout) v.findViewById(R.id.com7);
        com7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textoUsuario.setText(textoUsuario.getText() + "7");
            }
        });

        LinearLayout com8 = (LinearLayout) v.findViewById(R.id.com8);
        com8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textoUsuario.setText(textoUsuario.getText() + "8");
            }
        });

        LinearLayout com9 = (LinearLayout) v.findViewById(R.id.com9);
        com9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textoUsuario.setText(textoUsuario.getText() + "9");
            }
        });

        LinearLayout comDelete = (LinearLayout) v.findViewById(R.id.comdelete);
        comDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the last typed character and does nothing when the field is already
                // empty.
                if (textoUsuario.getText().length() > 0)
                    textoUsuario.setText(textoUsuario.getText().subSequence(0, textoUsuario.getText().length()-1));
            }
        });

        // The enter pad submits whatever text is typed, including an empty string, as the answer
        // to the current question.
        LinearLayout btnComEnter2 = (LinearLayout) v.findViewById(R.id.comenter2);
        btnComEnter2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                responder_pregunta();
            }
        });

        //Iniciar el juego
        playGame();

        return v;
    }

    /**
     * nextInt(max - min + 1) + min reduces to nextInt(length), so for five phrases the index is 0
     * to 4; an empty array makes nextInt(0) throw IllegalArgumentException.
     */
    public String get_frase_aliento() {
        int min = 0; //the lowest integer to be included in the random set
        final int max = frases_aliento.length - 1; //the highest integer to be included in the random set
        Random r = new Random(); //the Random class to generate the random integer
        final int index = r.nextInt(max - min + 1) + min; //use r to generate an integer and save it to index.
        return frases_aliento[index];
    }

    public String get_frase_aduladora() {
        int min = 0; //the lowest integer to be included in the random set
        final int max = frases_aduladoras.length - 1; //the highest integer to be included in the random set
        Random r = new Random(); //the Random class to generate the random integer
        final int index = r.nextInt(max - min + 1) + min; //use r to generate an integer and save it to index.
        return frases_aduladoras[index];
    }

    /**
     * Draws an index over the four sounds loaded in onCreateView even when sound is off; the sound
     * plays only if Globales.soundOn is true.
     */
    public void play_sound_ok() {
        int min = 0; //the lowest integer to be included in the random set
        final int max = sonidos_ok.size() - 1; //the highest integer to be included in the random set
        Random r = new Random(); //the Random class to generate the random integer
        final int index = r.nextInt(max - min + 1) + min; //use r to generate an integer and save it to index.
        if (Globales.soundOn) {
            new AudioPlayer().play(getContext(), sonidos_ok.get(index));
        }
    }

    /**
     * Level 1, 2 or 3 selects the sum, subtraction or combined generator and asks each for 10
     * questions of this sublevel; any other level leaves the list empty, and playGame then fails
     * when it reads index 0.
     */
    public void cargar_preguntas_subnivel() {
        ArrayList<Preguntas> preguntasGeneradas = new ArrayList<Preguntas>();

        switch (nivel_id) {
            case 1:
                preguntasGeneradas = GeneradorPreguntas.generar_preguntas_sumav2(this.subnivel_id, 10);
                break;
            case 2:
                preguntasGeneradas = GeneradorPreguntas.generar_preguntas_restav2(this.subnivel_id, 10);
                break;
            case 3:
                preguntasGeneradas = GeneradorPreguntas.generar_preguntas_suma_resta_combinadosv2(this.subnivel_id, 10);
                break;
        }

        // Shuffles each question's answer list in place, then copies it into a new Preguntas
        // tagged with this level; the results are appended to preguntasJuego, so playGame clears
        // that list first.
        for (int j = 0; j < preguntasGeneradas.size(); j++) {
            long seed = System.nanoTime();
            Collections.shuffle(preguntasGeneradas.get(j).respuestas, new Random(seed));
            Preguntas preguntaObj = new Preguntas(this.nivel_id, preguntasGeneradas.get(j).pregunta, preguntasGeneradas.get(j).respuestas, preguntasGeneradas.get(j).respuesta_correcta, 0, 10);
            preguntasJuego.add(preguntaObj);
        }
    }

    /**
     * Starts or restarts a round: it clears the input, cancels any pending ad countdown and the
     * question timer, resets the counters and both question lists, then loads, shuffles and trims
     * the questions before showing the first.
     */
    public void playGame() {
        textoUsuario.setText("");
        if (this.timerPub != null){
            timerPub.cancel();
        }
        this.pub_mostrada = false;
        boolean randomize = true;
        // The returned record is not kept; the call only logs the current and next step.
        proximo_nivel_info();
        existe_info_nivel_despues = false;

        // Records whether the next step was unlocked before this exam, using the same check
        // described at proximo_nivel_desbloqueado.
        existe_info_nivel_antes = proximo_nivel_desbloqueado(true);

        if (existe_info_nivel_antes) {

        }
        this.perdio = false;
        this.total_errores = 0;
        // Only normal mode gives each question a time limit; every other mode uses 0.
        if (Globales.MODO_JUEGO == TypeModoJuego.MODO_NORMAL) {
            tiempo_pregunta = Globales.tiempo_por_pregunta;
        } else {
            tiempo_pregunta = 0;
        }
        preguntasJuego.clear();
        preguntasRespondidas.clear();
        if (cronometro != null) {
            cronometro.cancel();
        }

        tiempo_actual = 0;
        errores_actuales = 0;
        errores = 0;
        tiempo = 0;

        estado_juego = true;

        // Normal and relaxed modes start with 3 in errores, while other modes start with 0.
        if (Globales.MODO_JUEGO == TypeModoJuego.MODO_NORMAL || Globales.MODO_JUEGO == TypeModoJuego.MODO_RELAJADO){
            errores = 3;
        } else {
            errores = 0;
        }

        cargar_preguntas_subnivel();


        //Aleatorizar las preguntas
        if (randomize) {
            long seed = System.nanoTime();
            Collections.shuffle(preguntasJuego, new Random(seed));
        }

        System.out.println("PREGUNTAS CARGADAS: " + preguntasJuego.size());
        // Shuffling happens before trimming, so when more than 10 are generated the round gets 10
        // chosen at random rather than the first 10 produced.
        if (preguntasJuego.size() > 10) {
            ArrayList<Preguntas> tmpPreguntas = new ArrayList<Preguntas>();
            for (int ind = 0; ind < 10; ind++) {
                tmpPreguntas.add(preguntasJuego.get(ind));
            }
            preguntasJuego = tmpPreguntas;
        }

        // Every "x" or "X" in the question text is shown as "#".
        txtPregunta.setText(preguntasJuego.get(0).pregunta.replace("x", "#").replace("X", "#"));
        nropregunta.setText("1 / " + preguntasJuego.size());


    }

    /**
     * Reports whether a question matches the given text either as stored or with its two operands
     * swapped around " x ", so "3 x 4" also matches a stored "4 x 3". The loop keeps scanning
     * after a match and returns the flag at the end.
     */
    public boolean IsInList(String pregunta) {
        boolean flag = false;

        for (int i = 0; i < preguntasJuego.size(); i++) {
            String[] partes = preguntasJuego.get(i).pregunta.split(" x ");
            if (preguntasJuego.get(i).pregunta.toString().equals(pregunta) || (partes[1] + " x " + partes[0]).equals(pregunta)) {
                flag = true;
            }
        }

        return flag;
    }


    public void setUpCronometro(int tiempo_cronometro) {


    }

    public void disable_options() {


    }

    /**
     * Marks the head question as answered, stores the raw typed text and its time, moves it to
     * preguntasRespondidas and advances. The stored answer is compared later as text, so a typed
     * 07 does not match 7.
     */
    public void responder_pregunta(){

        if (preguntasJuego.size() > 0) {
            Preguntas preguntas = preguntasJuego.get(0);
            if (cronometro != null){
                cronometro.cancel();
            }
            preguntas.estado = 1;
            preguntas.respuesta_usuario = textoUsuario.getText().toString();
            // Normal mode stores the elapsed time held in tiempo_actual_pregunta; other modes
            // store the full per-question time.
            if (Globales.MODO_JUEGO == TypeModoJuego.MODO_NORMAL){
                preguntas.tiempo_respuesta = tiempo_actual_pregunta;
            } else {
                preguntas.tiempo_respuesta = Globales.tiempo_por_pregunta;
            }

            preguntasRespondidas.add(preguntas);
            preguntasJuego.remove(0);
            proxima_pregunta();
        } else {   

            // Ticks every 500 ms for 5 s; the first tick that finds the interstitial loaded shows
            // it once, clears interstitialCerrado, logs the event and records the show time.
            timerPub = new CountDownTimer(5000, 500) {

                public void onTick(long millisUntilFinished) {

                    if (MainActivity.mInterstitialAd.isLoaded() && !pub_mostrada) {
                        pub_mostrada = true;

                        timerPub.cancel();
                        Globales.interstitialCerrado = false;
                        MainActivity.mInterstitialAd.show();

                        Date now2 = new Date();
                        Bundle params2 = new Bundle();
                        params2.putString("fb_content_id","PUBLICIDAD MOSTRADA");
                        MainActivity.logger.logEvent("PUBLICIDAD_MOSTRADA");
                        Globales.last_interstitial = now2.getTime();

                    }
                }

                public void onFinish() {
                }
            }.start();
            callAsynchronousTask();
        }

    }

    /**
     * The Handler is created on the calling thread, which is the UI thread when called from a
     * click, so the check posted from the Timer thread runs there. Every 500 ms, starting at once,
     * it shows the results when Globales.interstitialCerrado is true and then cancels the timer.
     * If no ad was shown and the flag is already true, the results appear on the first check.
     */
    public void callAsynchronousTask() {

        try {
            final Handler handler = new Handler();
            final Timer timer = new Timer();
            TimerTask doAsynchronousTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            if (Globales.interstitialCerrado) {
                                mostrar_resultado_examen();
                                timer.cancel();
                            }
                        }
                    });
                }
            };
            timer.schedule(doAsynchronousTask, 0, 500); //execute every 500 ms

        } catch (Exception e) {

        }
    }

    /**
     * Dismisses any earlier dialog first, so the delayed path and the polling path cannot stack
     * two result dialogs.
     */
    public void mostrar_resultado_examen() {  
        if (dialog != null){
            dialog.dismiss();
        }
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_modal_resultado_examen);

        LinearLayout container_verificaciones = (LinearLayout) dialog.findViewById(R.id.container_verificaciones);
        int pos = 0;
        // Each answer adds a row with a positive or negative icon; wrong rows also show the
        // correct answer in brackets, and pos counts the correct ones.
        for (int i = 0; i < preguntasRespondidas.size(); i++) {
            LinearLayout layoutRes = (LinearLayout) inflaterGral.inflate(R.layout.layout_respuesta_examen, null);
            TextView texto = (TextView) layoutRes.findViewById(R.id.texto);
            ImageView img = (ImageView) layoutRes.findViewById(R.id.img);

            if (preguntasRespondidas.get(i).respuesta_correcta.equals(preguntasRespondidas.get(i).respuesta_usuario)) {
                img.setImageResource(R.drawable.positivo);
                texto.setText(preguntasRespondidas.get(i).pregunta + " = " + preguntasRespondidas.get(i).respuesta_usuario);
                pos += 1;
            } else {
                img.setImageResource(R.drawable.negativo);
                texto.setText(preguntasRespondidas.get(i).pregunta + " = " + preguntasRespondidas.get(i).respuesta_usuario + " (" + preguntasRespondidas.get(i).respuesta_correcta + ")");
            }

            container_verificaciones.addView(layoutRes);
        }

        TextView txtPuntaje = (TextView) dialog.findViewById(R.id.puntajeExamen);
        // Fills the score text by replacing [p1] with the number correct and [p2] with the number
        // answered, so 7 right out of 10 gives 7 and 10.
        txtPuntaje.setText(getString(R.string.puntaje_examen).replace("[p1]", "" + pos).replace("[p2]", "" + preguntasRespondidas.size()));
        Button botonCerrar = (Button) dialog.findViewById(R.id.cerrar);
        botonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.addToBackStack(null);
                // commitAllowingStateLoss lets the move to section 14 go through even if the
                // activity state was already saved, for example while the ad was on screen, where
                // a plain commit would throw.
                fragmentTransaction.replace(R.id.container, MainActivity.PlaceholderFragment.newInstance(14, 0, 0));
                fragmentTransaction.commitAllowingStateLoss();
            }
        });

        Button botonRepetir = (Button) dialog.findViewById(R.id.repetir);
        botonRepetir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Puts the answered questions back in their previous order, without reshuffling,
                // so proxima_pregunta shows the first of them again; each new answer overwrites
                // the stored one.
                preguntasJuego.addAll(preguntasRespondidas);
                preguntasRespondidas.clear();
                estado_juego = false;
                proxima_pregunta();
                dialog.dismiss();
            }
        });

        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

    }


    /**
     * cronometro is static and only cancelled elsewhere, so it must be assigned before this call.
     */
    public void correr_cronometro() {

        cronometro.start();

    }

    public void reset_layers_botones() {

    }

    /**
     * Plays the page sound, clears the input, then either shows the next question or ends the
     * round.
     */
    public void proxima_pregunta() {
        if (Globales.soundOn) {
            new AudioPlayer().play(getContext(), R.raw.page);
        }

        textoUsuario.setText("");

        if (preguntasJuego.size() > 0) {
            reset_layers_botones();
            // Assumes a round of 10: with 7 questions left the counter reads (10 - 7 + 1) / 10,
            // that is "4 / 10".
            nropregunta.setText((10 - preguntasJuego.size() + 1) + " / 10");
            txtPregunta.setText(preguntasJuego.get(0).pregunta.replace("x", "#").replace("X", "#"));
            txtPregunta.setTag(preguntasJuego.get(0).id);

            if (Globales.MODO_JUEGO == TypeModoJuego.MODO_NORMAL){
            }

        } else {
            // When the round was not lost, the ad countdown starts and the results follow after
            // 1001 ms whether or not the ad appeared; otherwise the results show at once.
            if (!perdio) {

                timerPub = new CountDownTimer(5000, 500) {

                    public void onTick(long millisUntilFinished) {
                        if (MainActivity.mInterstitialAd.isLoaded() && !pub_mostrada) {


                            pub_mostrada = true;

                            timerPub.cancel();

                            Globales.interstitialCerrado = false;
                            MainActivity.mInterstitialAd.show();

                            Date now2 = new Date();
                            Bundle params2 = new Bundle();
                            params2.putString("fb_content_id","PUBLICIDAD MOSTRADA");
                            MainActivity.logger.logEvent("PUBLICIDAD_MOSTRADA");
                            Globales.last_interstitial = now2.getTime();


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
                        mostrar_resultado_examen();
                    }
                }, 1001);
            } else {
                System.out.println("ERRORES AC 5: " + errores + " - " + errores_actuales);
                mostrar_resultado_examen();
            }

        }
    }

    /**
     * Finds the step after the current one: the next sublevel up to 3, otherwise sublevel 1 of the
     * next level up to level 10. For example, level 2 sublevel 3 gives level 3 sublevel 1. It
     * returns the stored record for that step in the current mode, and null when level 10 sublevel
     * 3 leaves no next step.
     */
    public NivelInfo proximo_nivel_info() {
        NivelInfo nivelInfo = null;
        System.out.println("NIVEL ACTUAL: " + nivel_id + " - " + subnivel_id);
        if (subnivel_id < 3) {
            nivelInfo = dbHelper.get_nivel_info(subnivel_id + 1, nivel_id, Globales.MODO_JUEGO);
            System.out.println("NIVEL SIGUIENTE: " + nivel_id + " - " + (subnivel_id + 1));
        } else if (nivel_id < 10) {
            nivelInfo = dbHelper.get_nivel_info(1, nivel_id + 1, Globales.MODO_JUEGO);
            System.out.println("NIVEL SIGUIENTE: " + (nivel_id + 1) + " - 1");
        }
        return nivelInfo;
    }

    /**
     * Returns true only when no stored record exists for the next step and the level helper
     * reports it unlocked. The last step, level 10 sublevel 3, and a step that already has a
     * record both give false. The antes flag and the loaded score are used only in log output.
     */
    public boolean proximo_nivel_desbloqueado(boolean antes) {
        boolean desblo = false;
        if (nivel_id == 10 && subnivel_id == 3) {
            desblo = false;
        } else {
            NivelInfo info = proximo_nivel_info();

            int n_id = 0;
            int s_id = 0;
            if (info == null) {
                if (subnivel_id < 3) {
                    n_id = nivel_id;
                    s_id = subnivel_id + 1;
                } else if (nivel_id < 10) {
                    n_id = nivel_id + 1;
                    s_id = 1;
                }

                this.nivel_id_desblo = n_id;
                this.subnivel_id_desblo = s_id;

                int score = dbHelper.load_score_nivel_modo(Globales.MODO_JUEGO, n_id);
                System.out.println("NIVEL " + n_id + " SUBNIVEL " + s_id + " SCORE " + score);

                // A change of level is checked with the level unlock rule; a step within the same
                // level is checked with the sublevel rule.
                if (n_id > this.nivel_id) {
                    desblo = NivelesHelper.nivel_desbloqueado(n_id, getContext());
                    System.out.println("PNIVEL1:" + n_id + " - " + s_id + " - DESBLO:" + (desblo ? "si" : "no") + " ANTES:" + (antes ? "no" : "si"));
                } else {
                    desblo = NivelesHelper.subnivel_desbloqueado(s_id, n_id, getContext());
                    System.out.println("PNIVEL2:" + n_id + " - " + s_id + " - DESBLO:" + (desblo ? "si" : "no") + " ANTES:" + (antes ? "no" : "si"));
                }

            } else {
                System.out.println("NIVEL YA DESBLOQUEADO " + info.nivel_id + " SUBNIVEL " + info.subnivel_id + " SCORE " + info.puntaje);
            }

        }

        return desblo;
    }

    /**
     * Submits the total score for the current mode to Play Games when that service is enabled and
     * signed in.
     */
    public void go_to_logros() {
        System.out.println("LOGROS SUPERADOS:" + Globales.logros_superados.size());

        if (Globales.GPS_activada && Globales.GooglePlayServicesGSM.getSignedInGPGS()) {
            int total_score_modo = dbHelper.load_score_modo_actual();
            Globales.GooglePlayServicesGSM.submitScoreGPGS(total_score_modo);
        }


        // If achievements were passed, section 6 opens; otherwise it switches to
        // Globales.proximo_modo and opens the section and level stored in the proximo_* globals.
        if (Globales.logros_superados.size() > 0) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.replace(R.id.container, MainActivity.PlaceholderFragment.newInstance(6, 0, 0));
            fragmentTransaction.commit();
        } else {
            Globales.MODO_JUEGO = Globales.proximo_modo;
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.replace(R.id.container, MainActivity.PlaceholderFragment.newInstance(Globales.proximo_seccion, Globales.proximo_nivel_id, Globales.proximo_subnivel_id));
            fragmentTransaction.commit();
        }

    }


    /**
     * Shrinks the button from 1.05 to 1 scale over 1300 ms, played three times because repeatCount
     * is 2. The end of scaleY calls this method again with fresh animators, so each end starts a
     * new pulse.
     */
    public void animar_boton_proximo_nivel() {

        animatorSet = new AnimatorSet();

        long tiempo_animacion = 1300;

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(btnProximoNivel, "scaleX", 1.05f, 1f);
        scaleX.setDuration(tiempo_animacion);
        scaleX.setRepeatCount(2);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(btnProximoNivel, "scaleY", 1.05f, 1f);
        scaleY.setDuration(tiempo_animacion);
        scaleY.setRepeatCount(2);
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
}
