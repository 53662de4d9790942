/*
 * Drives both screens end to end against the posts service. MainActivity lists three publications
 * as cards after a loading dialog, and a tap opens PublicacionActivity from the Intent that
 * MainActivity started. The comment screen then lists, sends and rejects comments. Each test can
 * override the service's status and body to make an answer fail or be unreadable.
 */
package app.jalbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.jalbedor.extras.MyProperties;
import app.jalbedor.extras.Utilerias;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ws.PostsService;

@RunWith(RobolectricTestRunner.class)
public class PublicacionesTest
{
    private PostsService service;
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception
    {
        service = AppHost.start();
    }

    @After
    public void tearDown()
    {
        // The service instance is shared, so its overrides are put back after each test.
        service.status = 200;
        service.body = null;
    }

    private void startMain(int cards) throws Exception
    {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.recyclerView);
        // A card count alone is not enough; the dialog must also have closed, so the request has
        // finished before the test goes on.
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() == cards && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps the card at position, as the list joins MainActivity to PublicacionActivity. */
    private PublicacionActivity openPublication(int position, int view) throws Exception
    {
        startMain(3);
        AppHost.item(list, position).findViewById(view).performClick();
        // Under Robolectric MainActivity only records the start, so the recorded Intent is built
        // into a real PublicacionActivity here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(PublicacionActivity.class, intent).setup().get();
    }

    @Test
    public void listsEachPublicationAsACardAfterALoadingDialog() throws Exception
    {
        startMain(3);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        View card = AppHost.item(list, 0);
        assertEquals("Bienvenidos", AppHost.text(card, R.id.txtTitulo));
        assertEquals("2026-12-01", AppHost.text(card, R.id.txtFecha));
        assertEquals("2", AppHost.text(card, R.id.txtComentarios));
        ImageView cover = card.findViewById(R.id.imgPost);
        // The cover loads asynchronously, so the test waits until a bitmap 64 pixels wide replaces
        // the placeholder.
        AppHost.idleUntil(() -> cover.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 64);
    }

    @Test
    public void cardsCutThePreviewHideAnInvalidImageAndSpaceTheLastCard() throws Exception
    {
        startMain(3);
        View first = AppHost.item(list, 0);
        // The preview keeps the first 80 characters, which end in "ochent", and adds " ..."; the
        // shorter second text is shown whole.
        assertEquals("Este es el primer contenido del sitio, con un texto largo que pasa de los ochent ...",
                AppHost.text(first, R.id.txtTextoPreview));
        assertEquals(View.VISIBLE, first.findViewById(R.id.imgPost).getVisibility());
        // Every card has a 5 dp bottom margin except the last, which gets 65 dp; the last card's
        // top margin stays 5 dp.
        assertEquals(Utilerias.dpToPx(main, 5), margins(first).bottomMargin);

        View second = AppHost.item(list, 1);
        assertEquals("Un aviso corto.", AppHost.text(second, R.id.txtTextoPreview));
        assertEquals(View.GONE, second.findViewById(R.id.imgPost).getVisibility());

        assertEquals(Utilerias.dpToPx(main, 65), margins(AppHost.item(list, 2)).bottomMargin);
        assertEquals(Utilerias.dpToPx(main, 5), margins(AppHost.item(list, 2)).topMargin);
    }

    private static ViewGroup.MarginLayoutParams margins(View card)
    {
        return (ViewGroup.MarginLayoutParams) card.findViewById(R.id.cardView).getLayoutParams();
    }

    @Test
    public void aTapOnACardOrItsPreviewOpensThePublicationWhole() throws Exception
    {
        PublicacionActivity publicacion = openPublication(0, R.id.cardView);
        assertEquals("Bienvenidos", ((TextView) publicacion.findViewById(R.id.txtTitulo)).getText().toString());
        assertEquals("2026-12-01", ((TextView) publicacion.findViewById(R.id.txtFecha)).getText().toString());
        assertEquals("Este es el primer contenido del sitio, con un texto largo que pasa de los ochenta caracteres visibles.",
                ((TextView) publicacion.findViewById(R.id.txtTexto)).getText().toString().trim());

        // Tapping the preview text opens the publication too, and sets MyProperties.publicacion to
        // the tapped one, "Sin portada" at position 1.
        AppHost.item(list, 1).findViewById(R.id.txtTextoPreview).performClick();
        assertEquals(PublicacionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Sin portada", MyProperties.getInstance().publicacion.getTitulo());
    }

    @Test
    public void commentsAreListedWithTheirAddressesAsLinks() throws Exception
    {
        PublicacionActivity publicacion = openPublication(0, R.id.txtTextoPreview);
        RecyclerView comments = publicacion.findViewById(R.id.recyclerView);
        AppHost.idleUntil(() -> comments.getAdapter().getItemCount() == 2);

        View row = AppHost.item(comments, 0);
        assertEquals("Ana", AppHost.text(row, R.id.txtNombre));
        TextView texto = row.findViewById(R.id.txtTexto);
        URLSpan[] links = ((Spanned) texto.getText()).getSpans(0, texto.length(), URLSpan.class);
        // Linkify turns the address in the comment into a URLSpan, and the LinkMovementMethod
        // makes it respond to taps.
        assertEquals("https://example.org/nota", links[0].getURL());
        assertTrue(texto.getMovementMethod() instanceof LinkMovementMethod);
    }

    @Test
    public void aSentCommentShowsInTheList() throws Exception
    {
        PublicacionActivity publicacion = openPublication(2, R.id.cardView);
        RecyclerView comments = publicacion.findViewById(R.id.recyclerView);
        AppHost.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Counted after the first load, so the wait below looks for exactly one more row.
        int before = comments.getAdapter().getItemCount();

        ((TextView) publicacion.findViewById(R.id.edtNombre)).setText("Eva");
        ((TextView) publicacion.findViewById(R.id.edtComentario)).setText("Me gustó");
        publicacion.findViewById(R.id.btnEnviar).performClick();
        AppHost.idleUntil(() -> comments.getAdapter().getItemCount() == before + 1);

        View row = AppHost.item(comments, before);
        assertEquals("Eva", AppHost.text(row, R.id.txtNombre));
        assertEquals("Me gustó", AppHost.text(row, R.id.txtTexto));
        assertEquals("", AppHost.text(publicacion.getWindow().getDecorView(), R.id.edtComentario));
    }

    @Test
    public void anEmptyCommentIsNotSentAndTheScreenSaysSo() throws Exception
    {
        PublicacionActivity publicacion = openPublication(0, R.id.cardView);
        AppHost.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Requests show a dialog here, so an unchanged count of shown dialogs proves the blank
        // comment sent nothing.
        int requests = ShadowDialog.getShownDialogs().size();

        ((TextView) publicacion.findViewById(R.id.edtComentario)).setText("   ");
        publicacion.findViewById(R.id.btnEnviar).performClick();

        assertEquals(publicacion.getString(R.string.comentario_vacio), ShadowToast.getTextOfLatestToast());
        assertEquals(requests, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aFailedOrUnreadableAnswerLeavesTheScreenAsItWas() throws Exception
    {
        // A 500 answer leaves the list empty, hence a wait for zero cards.
        service.status = 500;
        startMain(0);

        service.status = 200;
        PublicacionActivity publicacion = openPublication(0, R.id.cardView);
        RecyclerView comments = publicacion.findViewById(R.id.recyclerView);
        AppHost.idleUntil(() -> comments.getAdapter().getItemCount() == 2);

        // An unreadable body must keep the typed text in the field and leave the two comments
        // already shown.
        service.body = "no es JSON";
        ((TextView) publicacion.findViewById(R.id.edtComentario)).setText("Se pierde");
        publicacion.findViewById(R.id.btnEnviar).performClick();
        AppHost.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Se pierde", AppHost.text(publicacion.getWindow().getDecorView(), R.id.edtComentario));
        assertEquals(2, comments.getAdapter().getItemCount());
    }
}
