package app.jalbedor.extras;

/**
 * One form field of the body that DescargaJson posts.
 */
public class ClaveValor
{
    private String clave;
    private String valor;

    public ClaveValor(String clave, String valor)
    {
        this.clave = clave;
        this.valor = valor;
    }

    public String getClave()
    {
        return clave;
    }

    public String getValor()
    {
        return valor;
    }
}
