/*
 * Shows publications as cards in a RecyclerView, filling in the title, date, comment count, a
 * plain-text preview cut to PREVIEW_CHAR_LIMIT characters and an optional cover loaded with Glide.
 * Tapping the preview or the card writes the publication into the shared MyProperties.publicacion
 * field before starting PublicacionActivity, so that field holds the most recently tapped post.
 */
package app.jalbedor.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.jalbedor.PublicacionActivity;
import app.jalbedor.R;
import app.jalbedor.dto.Publicacion;
import app.jalbedor.extras.MyProperties;
import app.jalbedor.extras.Utilerias;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class RecyclerAdapterPublicaciones extends RecyclerView.Adapter<RecyclerAdapterPublicaciones.ViewHolder>
{
    private final String TAG = "TEST " + this.getClass().getSimpleName();

    private List<Publicacion> mLista;
    private Activity mContext;
    /**
     * Number of characters kept from the flattened text before " ..." is appended.
     */
    final int PREVIEW_CHAR_LIMIT = 80;

    public RecyclerAdapterPublicaciones(Activity context, List<Publicacion> lista)
    {
        mLista = lista;
        mContext = context;
    }

    @Override
    public RecyclerAdapterPublicaciones.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lista_publicaciones, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerAdapterPublicaciones.ViewHolder vh, int position)
    {
        final Publicacion p = mLista.get(position);

        //Título de la publicación
        vh.txtTitulo.setText(p.getTitulo());

        //Fecha de publicación
        vh.txtFecha.setText(p.getFecha());

        //Escoge y muestra el texto preview
        vh.txtTexto.setText(Html.fromHtml(p.getTexto()));
        // Setting the HTML first and reading it back gives the visible text without tags; the
        // preview then replaces that styled text.
        String text = vh.txtTexto.getText().toString();
        // Line breaks are removed without inserting a space, so the words on either side of a
        // break run together.
        text = text.replace("\n", "").replace("\r", "");
        // Example: a 100-character text becomes its first 80 characters plus " ...", 84 characters
        // in all; an 80-character text is left whole, since only lengths above the limit are cut.
        String preview = (text.length() > PREVIEW_CHAR_LIMIT) ? text.substring(0, PREVIEW_CHAR_LIMIT) + " ..." : text;
        vh.txtTexto.setText(preview);
        vh.txtTexto.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                //Le indica a PublicacionActivity qué publicación mostrar
                MyProperties.getInstance().publicacion = p;
                mContext.startActivity(new Intent(mContext, PublicacionActivity.class));
            }
        });

        //Número de comentarios
        vh.txtComments.setText(String.valueOf(p.getNumeroComentarios()));

        //Muestra la imagen preview
        if (URLUtil.isValidUrl(p.getUrlImagenPortada())) {
            Log.d(TAG, "Se va a cargar la imagen " + p.getUrlImagenPortada());

            // URLUtil.isValidUrl is false for null or empty values; visibility is set on every
            // bind because a recycled holder may still show another post's image.
            vh.imgPublicacion.setVisibility(View.VISIBLE);

            // DATA caching stores the downloaded original, and fitCenter scales the image to fit
            // inside the view, with the placeholder shown until it arrives.
            RequestOptions options = new RequestOptions()
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .placeholder(R.drawable.img_placeholder_photo);

            // thumbnail(.5f) also requests a half-size version of the same image, which is shown
            // first if it finishes earlier.
            Glide.with(mContext)
                 .load(p.getUrlImagenPortada())
                 .apply(options)
                 .thumbnail(.5f)
                 .into(vh.imgPublicacion);
        } else
            vh.imgPublicacion.setVisibility(View.GONE);

        vh.cardView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                MyProperties.getInstance().publicacion = p;
                mContext.startActivity(new Intent(mContext, PublicacionActivity.class));
            }
        });

        //Formato al cardView
        int margen = Utilerias.dpToPx(mContext, 5);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // Only the last position gets a 65 dp bottom margin, leaving room below the final card;
        // the others get 5 dp, which also resets a recycled holder that was last before.
        if(position == getItemCount()-1)
        {
            //Si es el último ítem
            params.setMargins(margen, margen, margen, Utilerias.dpToPx(mContext, 65));
        }else //Los demás ítems
            params.setMargins(margen, margen, margen, margen);

        vh.cardView.setLayoutParams(params);
    }

    private Context getContext()
    {
        return mContext;
    }

    @Override
    public int getItemCount()
    {
        return mLista.size();
    }

    @Override
    public void onViewRecycled(ViewHolder vh)
    {
        super.onViewRecycled(vh);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        private final String TAG = "TEST " + this.getClass().getSimpleName();

        private final TextView txtTitulo;
        private final TextView txtTexto;
        private final TextView txtFecha;
        private final ImageView imgPublicacion;
        private final TextView txtComments;
        private final CardView cardView;

        /**
         * Views are found once per inflated row; the preview goes to txtTextoPreview and the cover
         * to imgPost.
         */
        public ViewHolder(View view)
        {
            super(view);

            this.txtFecha = view.findViewById(R.id.txtFecha);
            this.txtTexto = view.findViewById(R.id.txtTextoPreview);
            this.txtTitulo = view.findViewById(R.id.txtTitulo);
            this.txtComments = view.findViewById(R.id.txtComentarios);
            this.imgPublicacion = view.findViewById(R.id.imgPost);
            this.cardView = view.findViewById(R.id.cardView);
        }

    }
}
