/*
 * Shows one publication in full with its comments under it. The publication is read from the
 * MyProperties singleton, not from the starting Intent, so the list screen must set
 * MyProperties.publicacion first. Comments come from WS_GET_COMMENTS keyed by the publication id.
 * Sending posts id, name and text to WS_SAVE_COMMENT; on an ok answer it clears the comment field
 * and reloads the whole list, so the new comment appears as the server returns it.
 */
package app.jalbedor;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.jalbedor.adapters.RecyclerAdapterComentarios;
import app.jalbedor.dto.Comentario;
import app.jalbedor.dto.Publicacion;
import app.jalbedor.extras.CallbackAsync;
import app.jalbedor.extras.ClaveValor;
import app.jalbedor.extras.DescargaJson;
import app.jalbedor.extras.MyProperties;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows MyProperties.publicacion whole with its comments, and sends new comments.
 */
public class PublicacionActivity extends Activity
{
    private final String TAG = "TEST " + this.getClass().getSimpleName();

    private Publicacion publicacion;
    private List<Comentario> lista = new ArrayList<>();
    private RecyclerAdapterComentarios adapter;
    private EditText edtNombre;
    private EditText edtComentario;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publicacion);

        MyProperties.getInstance().makeInterstitial(this);
        MyProperties.getInstance().TrackingAnalytics(this, "PublicacionActivity");

        // Read once here; a null value would make the next lines throw NullPointerException.
        publicacion = MyProperties.getInstance().publicacion;

        ((TextView) findViewById(R.id.txtTitulo)).setText(publicacion.getTitulo());
        ((TextView) findViewById(R.id.txtFecha)).setText(publicacion.getFecha());
        ((TextView) findViewById(R.id.txtTexto)).setText(Html.fromHtml(publicacion.getTexto()));

        ImageView imgPost = findViewById(R.id.imgPost);
        // A cover that is not a valid URL hides the image view, so no placeholder stays on screen
        // for it.
        if (URLUtil.isValidUrl(publicacion.getUrlImagenPortada()))
            Glide.with(this)
                 .load(publicacion.getUrlImagenPortada())
                 .apply(new RequestOptions().fitCenter().placeholder(R.drawable.img_placeholder_photo))
                 .into(imgPost);
        else
            imgPost.setVisibility(View.GONE);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerAdapterComentarios(this, lista);
        recyclerView.setAdapter(adapter);

        edtNombre = findViewById(R.id.edtNombre);
        edtComentario = findViewById(R.id.edtComentario);
        findViewById(R.id.btnEnviar).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                enviaComentario();
            }
        });

        // Called last, once the adapter exists, because the callback writes into lista and
        // notifies the adapter.
        cargaComentarios();
    }

    private void cargaComentarios()
    {
        List<ClaveValor> parametros = Arrays.asList(new ClaveValor("id", String.valueOf(publicacion.getId())));

        new DescargaJson(this, new CallbackAsync()
        {
            @Override
            public void run(JSONObject result) throws JSONException
            {
                // null or empty answers leave the comments as they were
                if (result == null || !result.has("comentarios"))
                    return;

                JSONArray comentarios = result.getJSONArray("comentarios");
                // Cleared only after a usable answer, so each reload replaces the list instead of
                // adding to it, and a failed reload keeps what was shown.
                lista.clear();
                for (int i = 0; i < comentarios.length(); i++)
                    lista.add(new Comentario(comentarios.getJSONObject(i)));

                adapter.notifyDataSetChanged();
                MyProperties.getInstance().managePageLoads();
            }
        }, true, parametros, MyProperties.WS_GET_COMMENTS).execute();
    }

    private void enviaComentario()
    {
        // Trimmed, so a text of only spaces such as "   " counts as empty: it shows a toast and
        // sends no request. The name is sent as typed, without trimming or any check.
        String texto = edtComentario.getText().toString().trim();
        if (texto.isEmpty())
        {
            Toast.makeText(this, R.string.comentario_vacio, Toast.LENGTH_SHORT).show();
            return;
        }

        List<ClaveValor> parametros = Arrays.asList(
                new ClaveValor("id", String.valueOf(publicacion.getId())),
                new ClaveValor("nombre", edtNombre.getText().toString()),
                new ClaveValor("texto", texto));

        new DescargaJson(this, new CallbackAsync()
        {
            @Override
            public void run(JSONObject result)
            {
                // Only a saved comment clears the field, so a failed one can be sent again.
                if (result == null || !result.optBoolean("ok"))
                    return;

                edtComentario.setText("");
                // Reloads every comment instead of adding one locally, so the list shows the saved
                // comment as the server stores it.
                cargaComentarios();
            }
        }, true, parametros, MyProperties.WS_SAVE_COMMENT).execute();
    }
}
