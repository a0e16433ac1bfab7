/*
 * Shows the achievements just earned, one at a time, after a game. onCreateView inflates a row for
 * each entry of Globales.logros_superados into the container, hides every row and then shows the
 * first. Tapping a row or its Continue button hides that row and reveals the next; on the last
 * row, go_proximo_nivel opens the next level stored in Globales. The share button draws part of
 * the row to a JPEG on external storage and opens a share chooser. Handlers find their row again
 * through llLogros, using the index stored in each view's tag.
 */
package com.drasanex.subtraction;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class LogrosPostJuegoFragment extends Fragment {


    /**
     * Rows in the same order as Globales.logros_superados, so one index stored in a view's tag
     * selects both the row and its achievement.
     */
    private ArrayList<LinearLayout> llLogros = new ArrayList<LinearLayout>();
    /**
     * Static, so it is shared by all instances; mostrar_detalle_logro dismisses the dialog held
     * here before opening a new one, which keeps at most one detail dialog from this class on
     * screen.
     */
    public static Dialog dialog;
    private static Typeface mTypeface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final Bundle args = getArguments();

        View v = inflater.inflate(R.layout.layout_logros_post_juego, container, false);

        LinearLayout container_layout = (LinearLayout) v.findViewById(R.id.container_logrados);


        mTypeface = Typeface.createFromAsset(this.getActivity().getAssets(),"bornaddict.ttf");

        // A view built again holds only its own rows.
        llLogros.clear();

        // Each entry gets one row. Its position i is stored as a string tag on the row and on both
        // buttons, and the click handlers parse it back to index llLogros and logros_superados.
        for(int i=0;i<Globales.logros_superados.size();i++){
            final boolean superado = Globales.logros_superados.get(i).superado;
            final Logro logro = Globales.logros_superados.get(i);
            final int logro_id = logro.id;


            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_item_logro, null);

            layout.setTag(Integer.toString(i));

            TextView nombreapp = ((TextView) layout.findViewById(R.id.nombreapp));
            nombreapp.setTypeface(mTypeface);

            ImageView img_logro = (ImageView) layout.findViewById(R.id.logro_img);

            img_logro.setImageResource(LogrosHelper.get_logro_img(logro_id,getContext()));

            TextView nombre = ((TextView) layout.findViewById(R.id.nombre));
            nombre.setText(logro.nombre);
            nombre.setTypeface(mTypeface);

            TextView titulo = ((TextView) layout.findViewById(R.id.logro_texto));
            titulo.setText(logro.titulo);
            titulo.setTypeface(mTypeface);

            Button botonShare = ((Button) layout.findViewById(R.id.botonShare));
            botonShare.setTag(Integer.toString(i));
            botonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int i = Integer.parseInt(v.getTag().toString());

                    // Passes only the row's container_share_dialog subview, so just that part ends
                    // up in the shared image.
                    LinearLayout container_share_dialog = (LinearLayout) llLogros.get(i).findViewById(R.id.container_share_dialog);

                    compartir_logro(container_share_dialog,Globales.logros_superados.get(i).id);
                }
            });

            botonShare.setTypeface(mTypeface);

            Button botonContinuar = ((Button) layout.findViewById(R.id.botonContinuar));
            botonContinuar.setTypeface(mTypeface);

            botonContinuar.setTag(Integer.toString(i));
            botonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int i = Integer.parseInt(v.getTag().toString());

                    // With three entries, Continue on index 1 hides row 1 and shows row 2; on
                    // index 2 there is no next row, so the game moves on to the next level.
                    if((i+1)<Globales.logros_superados.size()) {
                        llLogros.get(i).setVisibility(View.GONE);
                        llLogros.get(i+1).setVisibility(View.VISIBLE);
                    }else{
                        go_proximo_nivel();
                    }

                }
            });


            // A tap anywhere else on the row advances in the same way as the Continue button.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int i = Integer.parseInt(v.getTag().toString());

                    if((i+1)<Globales.logros_superados.size()) {
                        llLogros.get(i).setVisibility(View.GONE);
                        llLogros.get(i+1).setVisibility(View.VISIBLE);
                    }else{
                        go_proximo_nivel();
                    }

                }
            });

            container_layout.addView(layout);

            // Every row starts hidden, so only one is visible at a time.
            layout.setVisibility(View.GONE);

            llLogros.add(layout);
        }


        // Requires at least one achieved entry; with an empty list, get(0) throws
        // IndexOutOfBoundsException.
        llLogros.get(0).setVisibility(View.VISIBLE);

        return v;
    }

    /**
     * Applies the pending mode first, so the new fragment and anything else that reads
     * Globales.MODO_JUEGO see it. Then it swaps in the level screen for proximo_seccion,
     * proximo_nivel_id and proximo_subnivel_id.
     */
    private void go_proximo_nivel(){

        Globales.MODO_JUEGO = Globales.proximo_modo;

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The transaction is kept on the back stack, so Back returns to this achievements screen.
        fragmentTransaction.addToBackStack(null);

        fragmentTransaction.replace(R.id.container, MainActivity.PlaceholderFragment.newInstance(Globales.proximo_seccion, Globales.proximo_nivel_id, Globales.proximo_subnivel_id));

        fragmentTransaction.commit();

    }


    /**
     * Opens a full-screen black dialog for one achievement, with its id read from the clicked
     * view's tag and its own share button. Tapping the share container closes the dialog.
     */
    private void mostrar_detalle_logro(View v){

        final int logro_id = Integer.parseInt(v.getTag().toString());

        if(dialog!=null) dialog.dismiss();


        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.layout_logro_compartir);


        // Ids start at 1 and LogrosHelper.logros is indexed from 0, so id 5 reads element 4; this
        // relies on the list being ordered by id with no gaps.
        int indice = logro_id-1;
        Logro logro = LogrosHelper.logros.get(indice);


        ImageView img_logro = (ImageView) dialog.findViewById(R.id.logro_img);

        img_logro.setImageResource(LogrosHelper.get_logro_img(logro_id,getContext()));

        TextView nombre = ((TextView) dialog.findViewById(R.id.nombre));
        nombre.setText(logro.nombre);

        TextView titulo = ((TextView) dialog.findViewById(R.id.logro_texto));
        titulo.setText(logro.titulo);


        final LinearLayout container_share_dialog = (LinearLayout) dialog.findViewById(R.id.container_share_dialog);


        Button botonShare = ((Button) dialog.findViewById(R.id.botonShare));
        botonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compartir_logro(container_share_dialog, logro_id);
            }
        });

        container_share_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));

        dialog.show();


    }



    /**
     * Draws layout into a bitmap and shares it. The buttons are hidden and the name recolored only
     * while drawing, so neither button appears in the image; the buttons are shown again
     * afterwards.
     */
    private void compartir_logro(View layout, int logro_id) {


        Button botonShare = (Button) layout.findViewById(R.id.botonShare);
        botonShare.setVisibility(View.GONE);

        Button botonContinuar = (Button) layout.findViewById(R.id.botonContinuar);
        botonContinuar.setVisibility(View.GONE);

        TextView nombre = (TextView) layout.findViewById(R.id.nombre);
        nombre.setTextColor(Color.parseColor("#00dddd"));

        // Uses the last measured size, so layout must already have been laid out;
        // Bitmap.createBitmap throws IllegalArgumentException for a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(layout.getMeasuredWidth(), layout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        layout.draw(canvas);


        botonShare.setVisibility(View.VISIBLE);
        botonContinuar.setVisibility(View.VISIBLE);
        // Sets a fixed dark color afterwards rather than restoring the color the view had before.
        nombre.setTextColor(Color.parseColor("#222222"));


        String fileName = "images";

        File filesDir = new File(getContext().getFilesDir(), fileName);


        // For example, achievement 3 in mode 2 gives logro_3_modo_2.jpg, so sharing the same
        // achievement in the same mode overwrites the earlier file.
        String picname = "logro_"+logro_id+"_modo_"+ Globales.MODO_JUEGO+".jpg";

        File pictureFile = getOutputMediaFile(picname);

        if (pictureFile == null) {
            System.out.println("ERROR 1");
        } else {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(pictureFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.close();
                System.out.println("ARCHIVO CREADO EN " + pictureFile.getPath());
            } catch (FileNotFoundException e) {

                System.out.println("ERROR 2");
                return;
            } catch (IOException e) {

                System.out.println("ERROR 3");
                return;
            }


            // Reached only once the image is written.
            Intent in = new Intent();

            Uri bmpUri = Uri.parse("file://" + pictureFile.getPath());

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT, (getString(R.string.share_puntos_logros)));
            // The wildcard MIME type lets the chooser offer any app that accepts ACTION_SEND, not
            // only image handlers.
            shareIntent.setType("*/*");

            getContext().startActivity(Intent.createChooser(shareIntent, getContext().getString(R.string.app_name)));



        }

    }


    /**
     * Builds the path <external storage>/Android/data/<package>/Files/<picname> and creates the
     * directory when it is missing. Returns null only when the directory is absent and cannot be
     * created. The file itself is created later by FileOutputStream, not here.
     */
    private File getOutputMediaFile(String picname) {

    /* Get the external storage directory. */
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                + "/Android/data/"
                + getContext().getPackageName()
                + "/Files");

    /* Create the storage directory if it does not exist. */
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            return null;
        }

        File mediaFile;

    /* Create a media file name. */
        String mImageName = picname;
        mediaFile = new File(mediaStorageDir.getPath() + File.separator + mImageName);

        return mediaFile;
    }



}
