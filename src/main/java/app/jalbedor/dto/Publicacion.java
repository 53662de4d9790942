/*
 * Holds one publication read from a JSON object, and all six keys are required. getString and
 * getInt throw JSONException when a key is missing, and getInt also throws when id or
 * numeroComentarios is not a number.
 */
package app.jalbedor.dto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One publication, as getContenidos.php sends it. texto is HTML.
 */
public class Publicacion
{
    private int id;
    private String titulo;
    private String fecha;
    private String texto;
    private int numeroComentarios;
    private String urlImagenPortada;

    public Publicacion(JSONObject json) throws JSONException
    {
        id = json.getInt("id");
        titulo = json.getString("titulo");
        fecha = json.getString("fecha");
        texto = json.getString("texto");
        numeroComentarios = json.getInt("numeroComentarios");
        // Stored as sent; PublicacionActivity checks it with URLUtil.isValidUrl before loading it.
        urlImagenPortada = json.getString("urlImagenPortada");
    }

    public int getId()
    {
        return id;
    }

    public String getTitulo()
    {
        return titulo;
    }

    public String getFecha()
    {
        return fecha;
    }

    public String getTexto()
    {
        return texto;
    }

    public int getNumeroComentarios()
    {
        return numeroComentarios;
    }

    public String getUrlImagenPortada()
    {
        return urlImagenPortada;
    }
}
