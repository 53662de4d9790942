/*
 * Builds the start screen. It prepares an interstitial, reports the screen name for tracking and
 * binds an empty list of publications to a RecyclerView, then downloads the posts from
 * WS_GET_POSTS with no form fields. The download's callback fills the same list the adapter holds,
 * tells the adapter to redraw and counts one page load, which MyProperties uses to decide when the
 * interstitial appears.
 */
package app.jalbedor;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import app.jalbedor.adapters.RecyclerAdapterPublicaciones;
import app.jalbedor.dto.Publicacion;
import app.jalbedor.extras.CallbackAsync;
import app.jalbedor.extras.ClaveValor;
import app.jalbedor.extras.DescargaJson;
import app.jalbedor.extras.MyProperties;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the publications of WS_GET_POSTS as cards.
 */
public class MainActivity extends Activity
{
    private final String TAG = "TEST " + this.getClass().getSimpleName();

    /**
     * The adapter holds this same list, so rows appear only after items are added here and
     * notifyDataSetChanged is called.
     */
    private List<Publicacion> lista = new ArrayList<>();
    private RecyclerAdapterPublicaciones adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        MyProperties.getInstance().makeInterstitial(this);
        MyProperties.getInstance().TrackingAnalytics(this, "MainActivity");

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerAdapterPublicaciones(this, lista);
        recyclerView.setAdapter(adapter);

        // The callback adds to lista without clearing it, so each answer appends its publications.
        // A null result or one without contenidos adds nothing and counts no page load.
        new DescargaJson(this, new CallbackAsync()
        {
            @Override
            public void run(JSONObject result) throws JSONException
            {
                // null or empty answers leave the list as it was
                if (result == null || !result.has("contenidos"))
                    return;

                JSONArray contenidos = result.getJSONArray("contenidos");
                for (int i = 0; i < contenidos.length(); i++)
                    lista.add(new Publicacion(contenidos.getJSONObject(i)));

                adapter.notifyDataSetChanged();
                // Only a usable answer is counted. The tests show that with the counter at 8 the
                // next call adds nothing, and the call after that puts the interstitial over the
                // content and resets the counter to 0.
                MyProperties.getInstance().managePageLoads();
            }
        }, true, new ArrayList<ClaveValor>(), MyProperties.WS_GET_POSTS).execute();
    }
}
