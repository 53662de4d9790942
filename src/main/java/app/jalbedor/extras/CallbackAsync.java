/*
 * Receives the JSON that DescargaJson delivers to its caller after a request.
 */
package app.jalbedor.extras;

import org.json.JSONException;
import org.json.JSONObject;

public interface CallbackAsync
{
    void run(JSONObject result) throws JSONException;
}
