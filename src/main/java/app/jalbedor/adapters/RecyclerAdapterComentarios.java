/*
 * Shows a list of comments in a RecyclerView, binding each Comentario into a reused row with the
 * author name, date and text; the text goes through Utilerias.creaLigasEnTexto so that addresses
 * in it become links. The adapter reads its list directly, so the row count always equals the
 * list's current size.
 */
package app.jalbedor.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.jalbedor.R;
import app.jalbedor.dto.Comentario;
import app.jalbedor.extras.Utilerias;

import java.util.List;

public class RecyclerAdapterComentarios extends RecyclerView.Adapter<RecyclerAdapterComentarios.ViewHolder>
{
    private final String TAG = "TEST " + this.getClass().getSimpleName();

    private List<Comentario> mLista;
    private Activity mContext;

    /**
     * The list reference is kept as given, not copied, so whoever changes it afterwards must call
     * the adapter's notify methods for the rows to update.
     */
    public RecyclerAdapterComentarios(Activity context, List<Comentario> lista)
    {
        mLista = lista;
        mContext = context;
    }

    @Override
    public RecyclerAdapterComentarios.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lista_comentarios, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerAdapterComentarios.ViewHolder vh, int position)
    {
        Comentario c = mLista.get(position);

        vh.txtNombreUsuario.setText(c.getNombreUsuario());
        vh.txtFecha.setText(c.getFecha());

        //Convierte las direcciones del texto en ligas
        Utilerias.creaLigasEnTexto(mContext, c.getTexto(), vh.txtTexto);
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

        private final TextView txtNombreUsuario;
        private final TextView txtTexto;
        private final TextView txtFecha;

        /**
         * The three TextViews are looked up once per inflated row, so each later bind only sets
         * text; the user name goes to the view with id txtNombre.
         */
        public ViewHolder(View view)
        {
            super(view);

            this.txtNombreUsuario = view.findViewById(R.id.txtNombre);
            this.txtTexto = view.findViewById(R.id.txtTexto);
            this.txtFecha = view.findViewById(R.id.txtFecha);
        }
    }
}
