package app.jalbedor.extras;

import android.content.Context;
import android.text.util.Linkify;
import android.widget.TextView;

public class Utilerias
{
    /**
     * Puts texto in textView with its web addresses as links that open when tapped.
     */
    public static void creaLigasEnTexto(Context context, String texto, TextView textView)
    {
        textView.setText(texto);
        // addLinks also gives the TextView a LinkMovementMethod when it finds a link.
        Linkify.addLinks(textView, Linkify.WEB_URLS);
    }

    /**
     * Truncates toward zero, like AdManager.dpToPx.
     */
    public static int dpToPx(Context context, int dp)
    {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}
