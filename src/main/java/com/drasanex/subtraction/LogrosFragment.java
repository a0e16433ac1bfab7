/*
 * Shows each entry of the shared LogrosHelper.logros list as an inflated row and loads a banner
 * ad. Achieved rows show a check mark and, when tapped, open a full-screen dialog with the
 * achievement's image, name and title. Unfinished rows may show a progress percentage instead. The
 * dialog's share button captures the dialog content as a JPEG in external storage and hands it to
 * a system share chooser. The static dialog field ties these steps together: mostrar_detalle_logro
 * sets it, and both the share path and the tap-to-close listener dismiss it.
 */
package com.drasanex.subtraction;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LogrosFragment extends Fragment
{
    /**
     * Static, so every instance shares it, and it is reloaded from the asset on each onCreateView
     * call.
     */
    private static Typeface mTypeface;
    /**
     * Holds the most recently opened detail dialog; compartir_logro and the container's click
     * listener dismiss whatever this refers to.
     */
    public static Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        View v = inflater.inflate(R.layout.layout_logros, container, false);

        LinearLayout container_layout = (LinearLayout) v.findViewById(R.id.container_logros);

        mTypeface = Typeface.createFromAsset(getActivity().getAssets(), "bornaddict.ttf");

        AdView mAdView = (AdView)v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Rows are appended in list order, so the on-screen order matches LogrosHelper.logros.
        for(int i = 0; i < LogrosHelper.logros.size(); i++) {
            boolean logro_ya_superado = LogrosHelper.logros.get(i).superado;

            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_logro_detail, null);

            ImageView img_logro = (ImageView)layout.findViewById(R.id.logro_img);
            img_logro.setImageResource(LogrosHelper.get_logro_img(LogrosHelper.logros.get(i).id, getContext()));

            TextView nombre = (TextView)layout.findViewById(R.id.nombre);
            nombre.setText(LogrosHelper.logros.get(i).nombre);
            nombre.setTypeface(mTypeface);

            TextView titulo= (TextView)layout.findViewById(R.id.logro_texto);
            titulo.setText(LogrosHelper.logros.get(i).titulo);

            if(logro_ya_superado)
            {
                ImageView correct = (ImageView) layout.findViewById(R.id.correcto);
                correct.setVisibility(View.VISIBLE);

                // The id is stored as the row's tag so the click handler can recover it. Only
                // achieved rows get a tag and a listener, so tapping an unfinished row does
                // nothing.
                layout.setTag(LogrosHelper.logros.get(i).id);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mostrar_detalle_logro(v);
                    }
                });
            }
            else {
                // The progress string is split on "@": for "40@abc" the row shows "40 %" and the
                // title becomes "abc". Without an "@" the array has one element, so the row keeps
                // its normal title and shows no percentage.
                String percent = LogrosHelper.get_percent_logro(LogrosHelper.logros.get(i).id, getContext());
                String percent_datos[] = percent.split("@");
                if(percent_datos.length > 1)
                {
                    TextView percentTxt = (TextView) layout.findViewById(R.id.percent);
                    percentTxt.setVisibility(View.VISIBLE);
                    percentTxt.setText(percent_datos[0] +" %");
                    titulo.setText(percent_datos[1]);
                }
            }

            container_layout.addView(layout);

        }

        return v;
    }

    private void mostrar_detalle_logro(View v)
    {
        // Reads back the id that onCreateView stored as the tapped row's tag.
        final int logro_id = Integer.parseInt(v.getTag().toString());
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_logro_compartir);

        // The list position is taken as id minus one, so this relies on the entry with id n
        // sitting at index n-1; for example, id 3 reads index 2.
        int indice = logro_id - 1;

        Logro logro = LogrosHelper.logros.get(indice);


        ImageView img_logro = (ImageView)dialog.findViewById(R.id.logro_img);
        img_logro.setImageResource(LogrosHelper.get_logro_img(logro_id, getContext()));

        TextView nombre = (TextView)dialog.findViewById(R.id.nombre);
        nombre.setText(logro.nombre);

        TextView titulo= (TextView)dialog.findViewById(R.id.logro_texto);
        titulo.setText(logro.titulo);

        final LinearLayout container_share_dialog = (LinearLayout)dialog.findViewById(R.id.container_share_dialog);

        Button botonShare = (Button)dialog.findViewById(R.id.botonShare);
        botonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                compartir_logro(container_share_dialog, logro_id);
            }
        });

        // Tapping anywhere on the content container closes the dialog without sharing.
        container_share_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        // A full-size window with a transparent background lets the layout itself decide what is
        // visible around the card.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.show();
    }

    private void compartir_logro(View layout, int logro_id)
    {

        Button botonShare = (Button)layout.findViewById(R.id.botonShare);
        // The button must be hidden before drawing so it stays out of the image; nothing makes it
        // visible again afterwards.
        botonShare.setVisibility(View.GONE);

        // Capture the dialog content (without the share button) as an image
        Bitmap bitmap = Bitmap.createBitmap(layout.getMeasuredWidth(),
                layout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // Uses the layout's measured size, so the dialog must already be laid out; that holds here
        // because this is only reached from the shown dialog's button.
        layout.draw(canvas);

        // Dismissed only after the capture, so the bitmap already holds the drawn pixels.
        dialog.dismiss();

        File mydir = new File(getContext().getFilesDir(), "images");

        // Combines the achievement id with the current game mode; for example, id 5 in mode 2
        // gives "logro_5_modo_2.jpg". Each mode gets its own file, and sharing the same one again
        // overwrites it.
        String filename = "logro_"+logro_id+"_modo_"+ Globales.MODO_JUEGO + ".jpg";
        File pictureFile = getOutputMediaFile(filename);
        if (pictureFile == null) {
            System.out.println("ERROR 1");
            return;
        }
        else
        {
            // A write error is printed and nothing is shared.
            try {
                FileOutputStream fos = new FileOutputStream(pictureFile);
                // Writes a JPEG at quality 90 into the file, which FileOutputStream creates or
                // truncates.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.close();
                System.out.println("ARCHIVO CREADO EN " + pictureFile.getPath());
            } catch (FileNotFoundException e) {
                System.out.println("ERROR CREANDO ARCHIVO: " + e.getMessage());
                return;
            } catch (IOException e) {
                System.out.println("ERROR CREANDO ARCHIVO: " + e.getMessage());
                return;
            }

            Intent shareIntent;
            shareIntent = new Intent();
            Uri bmpUri = Uri.parse("file://"+pictureFile.getPath());
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM,bmpUri);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_puntos_logros));
            // A wildcard MIME type lets any app that accepts a stream appear in the chooser.
            shareIntent.setType("*/*");
            getContext().startActivity(Intent.createChooser(shareIntent, getContext().getString(R.string.app_name)));

        }
    }

    /**
     * Returns a File inside an "apptablas" folder at the root of external storage and creates that
     * folder on first use. It returns null only when the folder is missing and cannot be created.
     * The file itself is not created here; the caller's FileOutputStream creates it.
     */
    private File getOutputMediaFile(String filename){

        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "apptablas");
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                System.out.println("NO SE CREO EL DIRECTORIO");
                return null;
            }
        }

        File mediaFile;
        String mImageName=filename;
        mediaFile = new File(mediaStorageDir.getPath() + File.separator + mImageName);

        return mediaFile;
    }
}
