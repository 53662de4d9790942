/*
 * Holds one comment read from a JSON object. Each of nombreUsuario, fecha and texto is required: a
 * missing key makes the constructor throw JSONException, and a value that is not a string is
 * converted to one by getString.
 */
package app.jalbedor.dto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One comment of a publication, as getComentarios.php sends it.
 */
public class Comentario
{
    private String nombreUsuario;
    private String fecha;
    private String texto;

    public Comentario(JSONObject json) throws JSONException
    {
        nombreUsuario = json.getString("nombreUsuario");
        fecha = json.getString("fecha");
        texto = json.getString("texto");
    }

    public String getNombreUsuario()
    {
        return nombreUsuario;
    }

    public String getFecha()
    {
        return fecha;
    }

    public String getTexto()
    {
        return texto;
    }
}
