package com.dorrovio.sps.Util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Patterns;

/**
 * Helpers shared by the library's classes
 */
public class Functions {

    /**
     * Converts density-independent pixels to pixels of this screen, rounded to the nearest pixel
     */
    public static int convertirDipEnPixels(int dip, Context contexto) {
        float densidad = contexto.getResources().getDisplayMetrics().density;
        return (int) (dip * densidad + 0.5f);
    }

    /**
     * Whether the text is an e-mail address
     */
    public static boolean esEmailValido(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Asks the launcher for a home-screen shortcut that opens the URL
     */
    public static void createShortcut(Context contexto, String url, String titulo, Bitmap icono) {
        Intent intentUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Intent intentShortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intentShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intentUrl);
        intentShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, titulo);
        if (icono != null) {
            intentShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icono);
        }
        intentShortcut.putExtra("duplicate", false);
        contexto.sendBroadcast(intentShortcut);
    }
}
