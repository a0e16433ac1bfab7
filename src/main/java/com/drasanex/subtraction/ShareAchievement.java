package com.drasanex.subtraction;

import android.content.Context;
import android.content.Intent;

public class ShareAchievement {

    /**
     * Opens the system chooser to send the text as plain text, with the given chooser title.
     */
    public static void share_logro(String text, String title, Context context) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sendIntent, title));
    }
}
