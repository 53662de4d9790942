/*
 * Runs one form-encoded POST off the main thread and hands the parsed JSON reply to a
 * CallbackAsync on the main thread. onPreExecute checks connectivity and may show a blocking
 * progress dialog, doInBackground sends the parameters and parses the reply, and onPostExecute
 * closes the dialog and calls the callback. Request and response log lines share a random id so
 * they can be matched, and as an AsyncTask an instance runs only once.
 */
package app.jalbedor.extras;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DescargaJson extends AsyncTask<Void, Void, JSONObject>
{
    private final String TAG = "TEST " + this.getClass().getSimpleName();
    private CallbackAsync callbackAsync;
    private Context activity;
    private ProgressDialog dialog;
    private boolean mostrarLoading = false;
    private List<ClaveValor> parametros;
    private final String uniqueID;
    private String strUrl;

    public DescargaJson(Context activity,
                        CallbackAsync callbackAsync,
                        boolean mostrarLoading,
                        List<ClaveValor> parametros,
                        String strUrl)
    {
        this.callbackAsync = callbackAsync;
        this.activity = activity;
        // The dialog is built for every instance but shown only when mostrarLoading is true.
        this.dialog = new ProgressDialog(this.activity);
        this.mostrarLoading = mostrarLoading;
        this.parametros = parametros;
        this.strUrl = strUrl;
        // Gives a number from 1000 to 9999: Math.random() is below 1, so the product stays under
        // 9000. For example, 0.5 gives 4500 + 1000 = 5500.
        this.uniqueID = String.valueOf((int)((Math.random() * (9000)) + 1000));
    }

    //Antes
    @Override
    protected void onPreExecute()
    {
        // With no connected network the task cancels itself before starting, so doInBackground and
        // onPostExecute do not run and the callback is never called.
        if (!isNetworkAvailable())
        {
            if (!this.isCancelled())
                this.cancel(true);
        }else
        {
            if (mostrarLoading == true)
            {
                this.dialog.setMessage("Espere unos segundos...");
                this.dialog.setCancelable(false);
                this.dialog.show();
            }
        }
    }

    //Durante
    @Override
    protected JSONObject doInBackground(Void... params)
    {
        //Intenta leer el JSON que devuelve el WS
        try
        {
            URL url = new URL(strUrl);
            // Enabling output below makes HttpURLConnection send a POST whose body is the encoded
            // parameters.
            HttpURLConnection urlc = (HttpURLConnection)url.openConnection();

            //Parámetros
            urlc.setDoOutput(true);
            urlc.setDoInput(true);
            urlc.setUseCaches(false);

            // getOutputStream opens the connection, so the body is sent before the response is
            // read and the later connect() has no further effect.
            OutputStream os = urlc.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(getQuery(parametros));
            writer.flush();
            writer.close();
            os.close();

            urlc.connect();

            // Any status other than 200 returns null, while I/O or parse errors return an empty
            // JSONObject. The callback has to handle both.
            //urlc.getResponseCode() = si es '200', todo correcto.
            if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                // The whole body must parse as a single JSON object; a reply that is a JSON array
                // fails.
                String str = readStream(urlc.getInputStream());

                Log.d(TAG, "RESPONSE [" + uniqueID + "]: " + str);

                return new JSONObject(str);
            }else
                Log.d(TAG, "responseCode: " + urlc.getResponseCode());

            return null;
        }catch (IOException | JSONException e)
        {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    //Después
    @Override
    protected void onPostExecute(JSONObject result)
    {
        if(this.dialog.isShowing())
            this.dialog.dismiss();

        try
        {
            // A JSONException thrown by the callback is caught and printed instead of crashing the
            // app.
            callbackAsync.run(result);
        }catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private boolean isNetworkAvailable()
    {
        //Revisa si hay algún medio (WiFi, datos, etc.)
        ConnectivityManager connectivityManager = (ConnectivityManager)this.activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // A network that exists but is not connected counts as unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Joins the stream's lines with their line breaks removed, decoding with the platform default
     * charset; on a read error it returns what was read up to that point.
     */
    public String readStream(InputStream stream)
    {
        BufferedReader reader = null;
        StringBuffer response = new StringBuffer();

        try
        {
            reader = new BufferedReader(new InputStreamReader(stream));
            String line = "";
            while ((line = reader.readLine()) != null)
                response.append(line);
        }catch (IOException e)
        {
            e.printStackTrace();
        }finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return response.toString();
    }

    /**
     * Joins key=value pairs with "&", each part URL-encoded as UTF-8. Keys a and b with values "x
     * y" and "z" give a=x+y&b=z, and an empty list gives an empty body.
     */
    private String getQuery(List<ClaveValor> params) throws UnsupportedEncodingException
    {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for(ClaveValor param : params)
        {
            if (first)
                first = false;
            else
                result.append("&");

            try
            {
                result.append(URLEncoder.encode(param.getClave(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(param.getValor(), "UTF-8"));
            }catch (Exception e)
            {
            }
        }

        String mensaje = "REQUEST [" + this.uniqueID + "]\n"
                       + "ACTIVITY: " + this.activity.getClass().getSimpleName() + "\n"
                       + "URL: " + strUrl + "\n"
                       + "PARAMS: " + result.toString();

        Log.d(TAG, mensaje);

        return result.toString();
    }
}
