/*
 * Runs a two-player duel on one screen: each player has a mirrored panel with the same question
 * and four answer buttons, and the first correct tap scores and moves both players to the next
 * question. onCreateView reads the level and sublevel from the arguments, binds every view to
 * static fields and calls playGame. playGame fills preguntasJuego through
 * cargar_preguntas_subnivel and calls proxima_pregunta to show the first question.
 * responder_pregunta checks a tap, locks the tapping player for 2001 ms and, on a correct answer,
 * calls proxima_pregunta again after one second. After max_preguntas questions, proxima_pregunta
 * swaps both panels for results panels, where the rematch buttons call playGame again.
 */
package com.drasanex.subtraction;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class DuelosFragment extends Fragment {
    private View v=null;

    /**
     * Chooses which GeneradorPreguntas method fills the game in cargar_preguntas_subnivel; only
     * the values 1, 2 and 3 are matched there.
     */
    private int nivel_id=0;
    /**
     * Passed unchanged to the chosen generator, together with max_preguntas.
     */
    private int subnivel_id=0;

    private static Typeface mTypeface;
    /**
     * These fields are static, so the list, the scores and every view reference below belong to
     * the class, not to one fragment instance; each onCreateView reassigns the views, and each
     * playGame clears and refills the list.
     */
    public static ArrayList<Preguntas> preguntasJuego = new ArrayList<Preguntas>();
    /**
     * Questions per duel: proxima_pregunta shows indices 0 to max_preguntas - 1, so preguntasJuego
     * must hold at least this many entries after loading.
     */
    public static int max_preguntas=10;
    /**
     * One gate for both players: true while a question is open, false from a correct answer until
     * the next question appears, and false while results are shown.
     */
    public static boolean puede_responder=false;
    public static TextView txtPreguntaJugador1;
    public static TextView txtPreguntaJugador2;
    public static Button respuesta1_jugador1;
    public static Button respuesta1_jugador2;
    public static Button respuesta2_jugador1;
    public static Button respuesta2_jugador2;
    public static Button respuesta3_jugador1;
    public static Button respuesta3_jugador2;
    public static Button respuesta4_jugador1;
    public static Button respuesta4_jugador2;
    public static TextView txtAciertosJugador1;
    public static TextView txtAciertosJugador2;
    public static int aciertos_jugador1=0;
    public static int aciertos_jugador2=0;
    public static Button boton_salir_jugador1;
    public static Button boton_salir_jugador2;
    public static Button boton_revancha_jugador1;
    public static Button boton_revancha_jugador2;
    /**
     * One-based position of the question on screen, 0 before the first; that question sits at
     * index pregunta_actual - 1 of preguntasJuego.
     */
    public static int pregunta_actual=0;
    public static LinearLayout duelo_jugador1;
    public static LinearLayout duelo_jugador2;
    public static LinearLayout resultado_jugador1;
    public static LinearLayout resultado_jugador2;
    public static TextView resultado_texto_jugador1;
    public static TextView resultado_texto_jugador2;
    public static Dialog dialog;
    /**
     * Per-player locks; each accepted tap sets one, and it is cleared by the delayed unlock or by
     * proxima_pregunta, whichever comes first.
     */
    public static boolean jugador_1_bloqueado=false;
    public static boolean jugador_2_bloqueado=false;
    /**
     * Runs the unlocks. A new question drops those still pending, so an unlock left from an answer
     * to the last question cannot cut short a lock on this one.
     */
    private final Handler desbloqueos = new Handler();




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
        // The arguments supply the level ("id") and the sublevel ("subnivel") used when the
        // questions are generated.
        Bundle bundle = this.getArguments();
        Globales.donde_app="duelos";

        nivel_id = bundle.getInt("id");
        subnivel_id=bundle.getInt("subnivel");
        Globales.n_id=nivel_id;


		v = inflater.inflate(R.layout.layout_fragment_duelo, container, false);
        // The typeface is loaded again on every onCreateView and applied to each button and text
        // view below.
        mTypeface = Typeface.createFromAsset(getActivity().getAssets(), "bornaddict.ttf");

        // Hides the action bar for the duel; any exception, such as a failed cast or a null action
        // bar, is printed and the view setup goes on.
        try {
            ((ActionBarActivity)getActivity()).getSupportActionBar().hide();
        }catch(Exception ex) {
            ex.printStackTrace();
        }


        // Each answer button passes its player (1 or 2) and its slot (1 to 4) to
        // responder_pregunta, which reads the shown question's answers at index slot - 1.
        respuesta1_jugador1=(Button)v.findViewById(R.id.respuesta1_jugador1);
        respuesta1_jugador1.setTypeface(mTypeface);
        respuesta1_jugador1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                responder_pregunta(1,1);
            }
        });

        respuesta2_jugador1=(Button)v.findViewById(R.id.respuesta2_jugador1);
        respuesta2_jugador1.setTypeface(mTypeface);
        respuesta2_jugador1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                responder_pregunta(1,2);
            }
        });

        respuesta3_jugador1=(Button)v.findViewById(R.id.respuesta3_jugador1);
        respuesta3_jugador1.setTypeface(mTypeface);
        respuesta3_jugador1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                responder_pregunta(1,3);
            }
        });

        respuesta4_jugador1=(Button)v.findViewById(R.id.respuesta4_jugador1);
        respuesta4_jugador1.setTypeface(mTypeface);
        respuesta4_jugador1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                responder_pregunta(1,4);
            }
        });

        respuesta1_jugador2=(Button)v.findViewById(R.id.respuesta1_jugador2);
        respuesta1_jugador2.setTypeface(mTypeface);
        respuesta1_jugador2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                responder_pregunta(2,1);
            }
        });

        respuesta2_jugador2=(Button)v.findViewById(R.id.respuesta2_jugador2);
        respuesta2_jugador2.setTypeface(mTypeface);
        respuesta2_jugador2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                responder_pregunta(2,2);
            }
        });

        respuesta3_jugador2=(Button)v.findViewById(R.id.respuesta3_jugador2);
        respuesta3_jugador2.setTypeface(mTypeface);
        respuesta3_jugador2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                responder_pregunta(2,3);
            }
        });

        respuesta4_jugador2=(Button)v.findViewById(R.id.respuesta4_jugador2);
        respuesta4_jugador2.setTypeface(mTypeface);
        respuesta4_jugador2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                responder_pregunta(2,4);
            }
        });


        txtAciertosJugador1 = (TextView) v.findViewById(R.id.txtAciertosJugador1);
        txtAciertosJugador2 = (TextView) v.findViewById(R.id.txtAciertosJugador2);
        txtAciertosJugador1.setTypeface(mTypeface);
        txtAciertosJugador2.setTypeface(mTypeface);
        txtPreguntaJugador1 = (TextView) v.findViewById(R.id.pregunta_jugador1);
        txtPreguntaJugador2 = (TextView) v.findViewById(R.id.pregunta_jugador2);
        txtPreguntaJugador1.setTypeface(mTypeface);
        txtPreguntaJugador2.setTypeface(mTypeface);

        // Exiting shows the action bar hidden above and puts a new PlaceholderFragment into
        // R.id.container; addToBackStack keeps the replaced duel reachable with Back.
        boton_salir_jugador1=(Button)v.findViewById(R.id.boton_salir_jugador1);
        boton_salir_jugador1.setTypeface(mTypeface);
        boton_salir_jugador1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((ActionBarActivity)getActivity()).getSupportActionBar().show();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.replace(R.id.container, MainActivity.PlaceholderFragment.newInstance(1, 0, 0));
                fragmentTransaction.commit();
            }
        });

        // Player 2's exit does the same as player 1's.
        boton_salir_jugador2=(Button)v.findViewById(R.id.boton_salir_jugador2);
        boton_salir_jugador2.setTypeface(mTypeface);
        boton_salir_jugador2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((ActionBarActivity)getActivity()).getSupportActionBar().show();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.replace(R.id.container, MainActivity.PlaceholderFragment.newInstance(1,0,0));
                fragmentTransaction.commit();
            }
        });

        // A rematch from either player starts a whole new game through playGame.
        boton_revancha_jugador1= (Button) v.findViewById(R.id.boton_revancha_jugador1);
        boton_revancha_jugador1.setTypeface(mTypeface);
        boton_revancha_jugador1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playGame();
            }
        });

        boton_revancha_jugador2= (Button) v.findViewById(R.id.boton_revancha_jugador2);
        boton_revancha_jugador2.setTypeface(mTypeface);
        boton_revancha_jugador2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playGame();
            }
        });


        // Each player has a duel panel and a results panel; playGame shows the duel panels, and
        // proxima_pregunta swaps to the results panels when the game ends.
        duelo_jugador1=(LinearLayout)v.findViewById(R.id.duelo_jugador1);
        duelo_jugador2=(LinearLayout)v.findViewById(R.id.duelo_jugador2);
        resultado_jugador1=(LinearLayout)v.findViewById(R.id.resultado_jugador1);
        resultado_jugador2=(LinearLayout)v.findViewById(R.id.resultado_jugador2);
        resultado_texto_jugador1=(TextView)v.findViewById(R.id.resultado_texto_jugador1);
        resultado_texto_jugador1.setTypeface(mTypeface);
        resultado_texto_jugador2=(TextView)v.findViewById(R.id.resultado_texto_jugador2);
        resultado_texto_jugador2.setTypeface(mTypeface);

        // The first game starts only after every view field is bound, because playGame and
        // proxima_pregunta write to all of them.
        playGame();

        return v;
    }

    /**
     * Appends to preguntasJuego without clearing it. Each answers list is shuffled in place first,
     * so the position of the correct answer changes from question to question.
     */
    public void cargar_preguntas_subnivel(){
        //Segun el nivel debemos crear preguntas diferentes

        ArrayList<Preguntas> preguntas = null;

        // Each generator is asked for max_preguntas questions of the current sublevel.
        switch(nivel_id) {
            case 1:
                preguntas=GeneradorPreguntas.generar_preguntas_sumav2(subnivel_id, max_preguntas);
                break;
            case 2:
                preguntas=GeneradorPreguntas.generar_preguntas_restav2(subnivel_id,max_preguntas);
                break;
            case 3:
                preguntas=GeneradorPreguntas.generar_preguntas_suma_resta_combinadosv2(subnivel_id,max_preguntas);
                break;
        }

        for(int j=0;j<preguntas.size();j++) {

            long seed = System.nanoTime();
            Collections.shuffle(preguntas.get(j).respuestas, new Random(seed));

            // Rebuilt with nivel_id and the fixed values 0 and 10; this class reads back only
            // pregunta, respuestas and respuesta_correcta.
            Preguntas pregunta = new Preguntas(nivel_id,
                    preguntas.get(j).pregunta,
                    preguntas.get(j).respuestas,
                    preguntas.get(j).respuesta_correcta,
                    0,
                    10);

            preguntasJuego.add(pregunta);

        }

    }

    /**
     * Starts a duel or a rematch: ten new questions in place of the last ones, scores and position
     * back to zero, duel panels shown and results hidden. Question order is shuffled before the
     * first question is drawn.
     */
    public void playGame(){
        // The list must be cleared first because cargar_preguntas_subnivel only appends; without
        // this, the list would grow with each rematch and old questions would stay among those
        // drawn.
        preguntasJuego.clear();
        cargar_preguntas_subnivel();

        // Resetting pregunta_actual to 0 makes the next proxima_pregunta show index 0 as question
        // 1.
        aciertos_jugador1 = 0;
        aciertos_jugador2 = 0;
        pregunta_actual = 0;

        puede_responder=true;

        duelo_jugador1.setVisibility(View.VISIBLE);
        duelo_jugador2.setVisibility(View.VISIBLE);
        resultado_jugador1.setVisibility(View.GONE);
        resultado_jugador2.setVisibility(View.GONE);


        long seed=System.nanoTime();
        // Shuffling after loading changes which question comes first; proxima_pregunta then reads
        // the list in order.
        Collections.shuffle(preguntasJuego, new Random(seed));
        proxima_pregunta();

    }

    public void proxima_pregunta(){
        // Reopens answering for both players and clears both locks, so a player locked by a tap on
        // the previous question can answer at once.
        puede_responder=true;
        jugador_1_bloqueado=false;
        jugador_2_bloqueado=false;
        // Example: a correct tap posts an unlock due in 2001 ms, but the next question arrives
        // after 1000 ms; removing that callback here keeps it from firing about a second into the
        // new question.
        desbloqueos.removeCallbacksAndMessages(null);

        //VOLVEMOS A PINTAR LOS BOTONES
        respuesta1_jugador1.setBackgroundResource(R.drawable.fondo_respuesta);
        respuesta2_jugador1.setBackgroundResource(R.drawable.fondo_respuesta);
        respuesta3_jugador1.setBackgroundResource(R.drawable.fondo_respuesta);
        respuesta4_jugador1.setBackgroundResource(R.drawable.fondo_respuesta);

        respuesta1_jugador2.setBackgroundResource(R.drawable.fondo_respuesta);
        respuesta2_jugador2.setBackgroundResource(R.drawable.fondo_respuesta);
        respuesta3_jugador2.setBackgroundResource(R.drawable.fondo_respuesta);
        respuesta4_jugador2.setBackgroundResource(R.drawable.fondo_respuesta);

        // With max_preguntas at 10, a call with pregunta_actual 0 shows index 0, a call with 9
        // shows index 9, and the call with 10 takes the results branch, so exactly ten questions
        // are shown.
        if(pregunta_actual<max_preguntas) {
            pregunta_actual++;

            // Both players see the same text, with every "x" or "X" in the question and the
            // answers shown as "#". Answers are read at indices 0 to 3, so each question needs at
            // least four.
            txtPreguntaJugador1.setText(preguntasJuego.get(pregunta_actual - 1).pregunta.replace("x","#").replace("X","#"));
            txtPreguntaJugador2.setText(preguntasJuego.get(pregunta_actual - 1).pregunta.replace("x","#").replace("X","#"));
            // Score labels are refreshed from the shared counters with each question.
            txtAciertosJugador1.setText(""+aciertos_jugador1);
            txtAciertosJugador2.setText(""+aciertos_jugador2);

            respuesta1_jugador1.setText(preguntasJuego.get(pregunta_actual - 1).respuestas.get(0).toString().replace("x","#").replace("X","#"));
            respuesta2_jugador1.setText(preguntasJuego.get(pregunta_actual - 1).respuestas.get(1).toString().replace("x","#").replace("X","#"));
            respuesta3_jugador1.setText(preguntasJuego.get(pregunta_actual - 1).respuestas.get(2).toString().replace("x","#").replace("X","#"));
            respuesta4_jugador1.setText(preguntasJuego.get(pregunta_actual - 1).respuestas.get(3).toString().replace("x","#").replace("X","#"));

            respuesta1_jugador2.setText(preguntasJuego.get(pregunta_actual - 1).respuestas.get(0).toString().replace("x","#").replace("X","#"));
            respuesta2_jugador2.setText(preguntasJuego.get(pregunta_actual - 1).respuestas.get(1).toString().replace("x","#").replace("X","#"));
            respuesta3_jugador2.setText(preguntasJuego.get(pregunta_actual - 1).respuestas.get(2).toString().replace("x","#").replace("X","#"));
            respuesta4_jugador2.setText(preguntasJuego.get(pregunta_actual - 1).respuestas.get(3).toString().replace("x","#").replace("X","#"));

        }else{
            // Ignores any further taps while the results are shown.
            puede_responder=false;

            // The winner gets black text on fondo_ok and the loser white text on fondo_error;
            // equal scores take the draw branch.
            if(aciertos_jugador1>aciertos_jugador2){
                resultado_texto_jugador1.setText(getString(R.string.ganaste));
                resultado_texto_jugador2.setText(getString(R.string.perdiste));

                resultado_texto_jugador1.setTextColor(Color.rgb(0,0,0));
                resultado_texto_jugador2.setTextColor(Color.rgb(255,255,255));

                resultado_jugador1.setBackgroundResource(R.drawable.fondo_ok);
                resultado_jugador2.setBackgroundResource(R.drawable.fondo_error);
            }else if(aciertos_jugador1==aciertos_jugador2){
                // A draw: both panels get black text on fondo_respuesta.
                resultado_texto_jugador1.setText(getString(R.string.empate));
                resultado_texto_jugador2.setText(getString(R.string.empate));

                resultado_texto_jugador1.setTextColor(Color.rgb(0,0,0));
                resultado_texto_jugador2.setTextColor(Color.rgb(0,0,0));

                resultado_jugador1.setBackgroundResource(R.drawable.fondo_respuesta);
                resultado_jugador2.setBackgroundResource(R.drawable.fondo_respuesta);
            }else{
                resultado_texto_jugador2.setText(getString(R.string.ganaste));
                resultado_texto_jugador1.setText(getString(R.string.perdiste));

                resultado_texto_jugador2.setTextColor(Color.rgb(0,0,0));
                resultado_texto_jugador1.setTextColor(Color.rgb(255,255,255));

                resultado_jugador2.setBackgroundResource(R.drawable.fondo_ok);
                resultado_jugador1.setBackgroundResource(R.drawable.fondo_error);
            }


            duelo_jugador1.setVisibility(View.GONE);
            duelo_jugador2.setVisibility(View.GONE);
            resultado_jugador1.setVisibility(View.VISIBLE);
            resultado_jugador2.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Locks player 1 for 2001 ms, so a single player cannot tap through all four answers at once.
     * The unlock is posted to desbloqueos.
     */
    public void bloquear_jugador_1(){
        jugador_1_bloqueado=true;
        desbloqueos.postDelayed(new Runnable() {
            public void run() {
                jugador_1_bloqueado = false;
            }
        }, 2001);
    }

    /**
     * Same lock as bloquear_jugador_1, on player 2's own flag; both unlocks go to desbloqueos, so
     * proxima_pregunta drops them together.
     */
    public void bloquear_jugador_2(){
        jugador_2_bloqueado=true;
        desbloqueos.postDelayed(new Runnable() {
            public void run() {
                jugador_2_bloqueado = false;
            }
        }, 2001);
    }

    /**
     * Pulses player 2's score label after a point. Each axis scales from 1.5 to 1 over 1500 ms
     * with a repeat count of 2, so it plays three times, about 4.5 s in all.
     */
    public void animar_jugador_2(){

        AnimatorSet animSetXY = new AnimatorSet();
        ObjectAnimator y=null;
        ObjectAnimator x=null;

        long tiempo_animacion=1500;

        x = ObjectAnimator.ofFloat(txtAciertosJugador2, "scaleX", 1.5f,1f);
        x.setDuration(tiempo_animacion);
        x.setRepeatCount(2);

        y = ObjectAnimator.ofFloat(txtAciertosJugador2, "scaleY", 1.5f,1f);
        y.setDuration(tiempo_animacion);
        y.setRepeatCount(2);

        x.start();
        y.start();
    }

    /**
     * Same pulse on player 1's score label.
     */
    public void animar_jugador_1(){

        AnimatorSet animSetXY = new AnimatorSet();
        ObjectAnimator y=null;
        ObjectAnimator x=null;

        long tiempo_animacion=1500;

        x = ObjectAnimator.ofFloat(txtAciertosJugador1, "scaleX", 1.5f,1f);
        x.setDuration(tiempo_animacion);
        x.setRepeatCount(2);

        y = ObjectAnimator.ofFloat(txtAciertosJugador1, "scaleY", 1.5f,1f);
        y.setDuration(tiempo_animacion);
        y.setRepeatCount(2);

        x.start();
        y.start();
    }

    public void responder_pregunta(int jugador, int respuesta){
        // Taps are ignored while puede_responder is false: from a correct answer until the next
        // question, and on the results screen.
        if(puede_responder) {

            // A locked player's tap does nothing. Any accepted tap, right or wrong, locks only
            // that player for 2001 ms, so the other player can still answer.
            if((jugador==1 && jugador_1_bloqueado)||(jugador==2 && jugador_2_bloqueado)){
                return;
            }

            if(jugador==1){
                bloquear_jugador_1();
            }else{
                bloquear_jugador_2();
            }

            boolean respuesta_correcta = false;

            // Slots 1 to 4 map to indices 0 to 3 of the current question's answers. The check
            // compares the stored answer text, not the "#" version shown on the button, with
            // respuesta_correcta by string equality.
            Preguntas pregunta = preguntasJuego.get(pregunta_actual - 1);
            respuesta_correcta = pregunta.respuestas.get(respuesta - 1).toString().equals(pregunta.respuesta_correcta);
            
            // Prints the player and slot of each accepted tap to standard output.
            System.out.println("RESP: "+jugador+":"+respuesta);

            if (respuesta_correcta) {
                // Only the tapped button of the tapping player is marked; the other player's panel
                // is left as it was.
                if(jugador==1 && respuesta==1) {
                    respuesta1_jugador1.setBackgroundResource(R.drawable.fondo_ok);
                }
                if(jugador==1 && respuesta==2) {
                    respuesta2_jugador1.setBackgroundResource(R.drawable.fondo_ok);
                }
                if(jugador==1 && respuesta==3) {
                    respuesta3_jugador1.setBackgroundResource(R.drawable.fondo_ok);
                }
                if(jugador==1 && respuesta==4) {
                    respuesta4_jugador1.setBackgroundResource(R.drawable.fondo_ok);
                }
                if(jugador==2 && respuesta==1) {
                    respuesta1_jugador2.setBackgroundResource(R.drawable.fondo_ok);
                }
                if(jugador==2 && respuesta==2) {
                    respuesta2_jugador2.setBackgroundResource(R.drawable.fondo_ok);
                }
                if(jugador==2 && respuesta==3) {
                    respuesta3_jugador2.setBackgroundResource(R.drawable.fondo_ok);
                }
                if(jugador==2 && respuesta==4) {
                    respuesta4_jugador2.setBackgroundResource(R.drawable.fondo_ok);
                }

                // Only the first correct tap scores, because puede_responder is set to false right
                // after this and shuts out the other player.
                if (jugador == 1) {
                    aciertos_jugador1++;
                    txtAciertosJugador1.setText("" + aciertos_jugador1);
                    animar_jugador_1();
                } else {
                    aciertos_jugador2++;
                    txtAciertosJugador2.setText("" + aciertos_jugador2);
                    animar_jugador_2();
                }


                // The timer runs 1000 ms with a 1000 ms interval, so onFinish calls
                // proxima_pregunta about one second later, and onTick does nothing. Example:
                // player 1 answers right at t=0 and is locked until 2001 ms, but proxima_pregunta
                // at 1000 ms clears that lock and cancels the pending unlock.
                puede_responder=false;
                CountDownTimer cuenta=new CountDownTimer(1000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        ;
                    }

                    public void onFinish() {
                        proxima_pregunta();
                    }
                }.start();


            } else {
                // A wrong tap marks that button with fondo_error and leaves the scores and
                // puede_responder unchanged, so the question stays open: the other player can
                // answer now, and the same player can answer again once the 2001 ms lock ends. The
                // mark stays until proxima_pregunta.
                if(jugador==1 && respuesta==1) {

                    respuesta1_jugador1.setBackgroundResource(R.drawable.fondo_error);
                }
                if(jugador==1 && respuesta==2) {

                    respuesta2_jugador1.setBackgroundResource(R.drawable.fondo_error);
                }
                if(jugador==1 && respuesta==3) {

                    respuesta3_jugador1.setBackgroundResource(R.drawable.fondo_error);
                }
                if(jugador==1 && respuesta==4) {

                    respuesta4_jugador1.setBackgroundResource(R.drawable.fondo_error);
                }

                if(jugador==2 && respuesta==1) {
                    respuesta1_jugador2.setBackgroundResource(R.drawable.fondo_error);
                }
                if(jugador==2 && respuesta==2) {
                    respuesta2_jugador2.setBackgroundResource(R.drawable.fondo_error);
                }
                if(jugador==2 && respuesta==3) {
                    respuesta3_jugador2.setBackgroundResource(R.drawable.fondo_error);
                }
                if(jugador==2 && respuesta==4) {
                    respuesta4_jugador2.setBackgroundResource(R.drawable.fondo_error);
                }
            }
        }

    }

}
