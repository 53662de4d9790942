/*
 * Fetches an ad URL from a server with Volley and shows it in a WebView added to the activity's
 * layout. Callers chain the setters, set a listener, then call load(), which posts zone_id and ifa
 * and waits for the reply. The reply is turned into an https URL; for non-interstitial types
 * load's response handler calls show() at once, while interstitials wait for the caller to call
 * show(). show() sizes and positions the WebView from adType and adPosition, swaps it in for the
 * previous ad view and sends clicked links to an outside app. The listener is called without a
 * null check, so it must be set before a reply arrives.
 */
package city.supply.admanager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {

    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    private final String TAG = "TAG " + this.getClass().getSimpleName();

    /**
     * Ad type codes; the default adType of 0 means no type was set, and show() returns early for
     * it.
     */
    public final static int AD_TYPE_SQUARE = 3;
    public final static int AD_TYPE_INTERSTITIAL = 2;
    public final static int AD_TYPE_BANNER = 1;
    public final static int AD_TYPE_SMART_BANNER = 4;
    public final static int AD_TYPE_FULL_SCREEEN = 5;


    /**
     * Position codes; any other value, including the default 0, puts the ad at the top.
     */
    public final static int AD_POSITION_TOP = 10;
    public final static int AD_POSITION_BOTTOM = 11;
    public final static int AD_POSITION_MIDDLE = 12;

    private int adType;
    private int adPosition;


    /**
     * show() overwrites these for every listed ad type, so setter values survive only when adType
     * matches none of the cases.
     */
    private int height;
    private int width;
    /**
     * Set from each server reply; show() loads it and handleUri compares clicked links against it.
     */
    private String url;
    /**
     * Sent to the server as the "ifa" parameter; filled from ANDROID_ID in the activity
     * constructor or by setIfa.
     */
    private String ifa;
    private String zoneId;
    private Activity activity;
    private boolean test;
    private ViewGroup parentView;
    private AdListener adListener;
    /**
     * Milliseconds; setRefreshTime converts from seconds, and 0 turns refreshing off.
     */
    private int refreshTime = 0;
    private boolean noAd;
    private static RequestQueue requestQueue;
    /**
     * The layout last added by show(), kept so the next show() can remove it.
     */
    private View adView;

    /**
     * Leaves activity and ifa null, while load, show and dpToPx all read activity.
     */
    public AdManager(){
        Log.d(TAG,"Se instanció sin activity");
    }

    @SuppressLint("HardwareIds")
    public AdManager(Activity activity){
        this.activity=activity;
        this.ifa= Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.d(TAG,"Se instanció el objeto");
    }

    /**
     * Logs the message and returns it wrapped in a fixed sentence.
     */
    public String testMethod(String message){
        Log.d(TAG,"Pasaste " + message);
        String result = "Lo que pasaste es " + message + ". Saludos!";
        Log.d(TAG,"Voy a devolver " + result);
        return result;
    }

    public AdManager setZoneId(String zoneId){
        this.zoneId = zoneId;
        return this;
    }

    public AdManager setAdType(int adType){
        this.adType = adType;
        return this;
    }
    public AdManager setHeight(int height){
        this.height = height;
        return this;
    }
    public AdManager setWidth(int width){
        this.width = width;
        return this;
    }
    public AdManager setUrl(String url){
        this.url = url;
        return this;
    }

    public AdManager setAdPosition(int adPosition){
        this.adPosition = adPosition;
        return this;
    }

    /**
     * Only queues the request and returns at once; the ad arrives later through the response
     * listener.
     */
    public AdManager load(){
        Log.d(TAG,"Entra load");
        Log.d(TAG,"zone_id: " + this.zoneId);
        Log.d(TAG,"ifa: " + this.ifa);
        // One request queue serves every load of every AdManager in the process.
        if(requestQueue==null){
            requestQueue = Volley.newRequestQueue(this.activity);
        }
        // The endpoint can be replaced through the "ads.url" system property.
        StringRequest r = new StringRequest(Request.Method.POST,
                System.getProperty("ads.url", "https://ads.example/tracking/requestAd.php"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG,"la respuesta del server es: " + response);
                        try {
                            // If the reply is not JSON or has no "url" key, there is no ad.
                            JSONObject jsonObject = new JSONObject(response);
                            url = jsonObject.getString("url");
                        } catch (JSONException e) {url = null;}
                        // In test mode a fixed URL replaces whatever the server sent, even after a
                        // parse failure.
                        if(AdManager.this.test){
                            url = "https://ads.example/mraid_render.php?idr=235";
                        }
                        if(URLUtil.isValidUrl(url) && !url.startsWith("https://")){
                            url = url.replace("http://","https://");
                        }
                        if(URLUtil.isValidUrl(url)){
                            Log.d(TAG,"la url es: " + url);
                            // Interstitials are only fetched here; the caller shows them later,
                            // for example from OnAdLoaded.
                            if(adType!=AD_TYPE_INTERSTITIAL){
                                show();
                            }
                            // For non-interstitials show() has already run, so OnAdOpened fires
                            // before OnAdLoaded.
                            adListener.OnAdLoaded("onResponse Se cargó el Ad");
                        }
                        else
                        {
                            adListener.OnAdNoFill("onResponse No se obtuvo Ad");
                        }

                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged and the listener hears nothing; message stays null for
                // error types not listed.
                String message = null;
                if (error instanceof NetworkError) {
                    message = "Network isn't working... Please check your connection!";
                } else if (error instanceof ServerError) {
                    message = "The server could not be found. Please try again after some time!!";
                } else if (error instanceof AuthFailureError) {
                    message = "Cannot authenticate to server... Please check your connection!";
                } else if (error instanceof ParseError) {
                    message = "Parsing error! Please try again after some time!!";
                } else if (error instanceof NoConnectionError) {
                    message = "Cannot connect to Internet... Please check your connection!";
                } else if (error instanceof TimeoutError) {
                    message = "Connection TimeOut! Please check your internet connection.";
                }
                Log.d(TAG,"Error: " + message);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                final Map<String, String> params = new HashMap<>();
                params.put("zone_id", AdManager.this.zoneId);
                params.put("ifa", AdManager.this.ifa);

                return params;
            }
        };

        Log.d(TAG,"Se va a lanzar el request");
        requestQueue.add(r);

        // Each load schedules the next one, so refreshes repeat every refreshTime ms until the
        // activity is destroyed.
        if(refreshTime>0){
            startTimer();
        }

        return this;
    }

    /**
     * The Handler binds to the looper of the calling thread, which then runs each later load().
     */
    private void startTimer(){
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipping load once the activity is destroyed also ends the refresh chain, since
                // no new timer is set.
                if(!AdManager.this.activity.isDestroyed()) {
                    AdManager.this.load();
                }
            }
        }, refreshTime);
    }

    /**
     * Every call inflates a new ad view and adds it to parentView in place of the previous one.
     */
    public void show(){
        if(adType==AD_TYPE_INTERSTITIAL && noAd){return;}

        Log.d(TAG,"Entra show");

        // adType is still 0 when setAdType was never called.
        if(adType==0){
            Log.d(TAG,"El adType es 0");
            return;
        }

        // url is null until a reply has arrived.
        if(!URLUtil.isValidUrl(url)){
            Log.d(TAG,"La url es NULL" + url);
            return;
        }

        // Sizes from dpToPx are in pixels.
        switch (adType){
            case AD_TYPE_BANNER:
                width = ViewGroup.LayoutParams.MATCH_PARENT;
                height = dpToPx(50);
                break;
            case AD_TYPE_INTERSTITIAL:
                width = dpToPx(320);
                height = dpToPx(480);
                break;
            case AD_TYPE_SQUARE:
                width = dpToPx(300);
                height = dpToPx(250);
                break;
            case AD_TYPE_SMART_BANNER:
                width=ViewGroup.LayoutParams.MATCH_PARENT;
                height = getSmartHeight();
                break;
            case AD_TYPE_FULL_SCREEEN:
                width=ViewGroup.LayoutParams.MATCH_PARENT;
                height=ViewGroup.LayoutParams.MATCH_PARENT;
                break;
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        // The ad is always centred horizontally; the position switch below adds only the vertical
        // rule.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        switch(adPosition){
            case AD_POSITION_BOTTOM:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                break;
            case AD_POSITION_MIDDLE:
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                break;
            case AD_POSITION_TOP:
            default:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                break;
        }

        // Inflated without a parent, so the layout gets its params when it is added to parentView.
        final RelativeLayout relativeLayout = (RelativeLayout)activity.getLayoutInflater().inflate(R.layout.ad_view, null);
        WebView webView = relativeLayout.findViewById(R.id.webView);
        // Kept hidden until the page reports full progress, so a half-loaded page never shows.
        webView.setVisibility(View.GONE);
        webView.setLayoutParams(layoutParams);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                Uri uri = Uri.parse(urlNewString);
                return handleUri(uri);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                return handleUri(uri);
            }

            // Any http or https link other than the ad URL opens in an outside app and is kept out
            // of the WebView by returning true. The ad URL itself and non-http schemes load inside
            // the WebView.
            private boolean handleUri(final Uri uri) {
                String strUri = uri.toString();
                Log.d(TAG,"se va a abrir la Url = " + strUri);
                if(strUri!=null && !strUri.equals(AdManager.this.url) && strUri.startsWith("http")) {
                    if(!AdManager.this.activity.isDestroyed()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUri));
                        AdManager.this.activity.startActivity(intent);
                    }
                    return true;
                }
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if(newProgress == 100){
                    webView.setVisibility(View.VISIBLE);
                    Log.d(TAG,"Se cargó el ad, se mostrará");
                }
            }
        });

        Log.d(TAG,"Se va a cargar la Url = " + url);
        webView.loadUrl(url);
        webView.setBackgroundColor(Color.TRANSPARENT);

        // Defaults to the activity's content view when setParentView was not called before the
        // first show().
        if(parentView==null){
            parentView = activity.findViewById(android.R.id.content);
        }

        // Removing the previous ad first keeps refreshes from piling up views.
        parentView.removeView(adView);
        parentView.addView(relativeLayout);
        adView = relativeLayout;

        ImageView btnCerrar = relativeLayout.findViewById(R.id.btnCerrar);
        btnCerrar.setVisibility(View.GONE);

        // Only interstitials get a translucent backdrop and a close button; other types cannot be
        // closed by the user.
        if(adType== AD_TYPE_INTERSTITIAL){
            relativeLayout.setBackgroundColor(Color.parseColor("#80000000"));
            btnCerrar.setVisibility(View.VISIBLE);
            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AdManager.this.parentView.removeView(relativeLayout);
                }
            });
        }

        // Fires when the view is added, before the page has finished loading.
        adListener.OnAdOpened("Se abrío el Ad");

    }

    /**
     * Truncates toward zero: 50 dp at density 1.5 gives 75 px, and 33 dp gives 49 px.
     */
    public int dpToPx(int dp) {
        float density = activity.getResources().getDisplayMetrics().density;
        return (int)(dp * density);
    }

    /**
     * A 1080-pixel-wide screen gives 1080 * 50 / 320 = 168 pixels, since integer division drops
     * the fraction.
     */
    private int getSmartHeight(){
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // keeps the 320x50 banner aspect ratio at full screen width
        int bannerHeight = width * 50 / 320;
        Log.d(TAG,"bannerHeight = " + bannerHeight);
        return bannerHeight;
    }

    public void setIfa(String ifa){
        this.ifa = ifa;
    }


    /**
     * Makes every later reply use a fixed test URL instead of the server's URL.
     */
    public AdManager test(){
        this.test=true;
        return this;
    }

    /**
     * Must be called before the first show(); after that show() keeps the view it already has.
     */
    public AdManager setParentView (ViewGroup parentView){
        this.parentView = parentView;
        return this;
    }

    public void setAdListener(AdListener adListener){
        this.adListener = adListener;
    }

    public interface AdListener {
        public void OnAdLoaded(String message);
        public void OnAdOpened(String message);
        public void OnAdNoFill(String message);
    }

    /**
     * Seconds in, milliseconds stored: 30 becomes 30000. Only load() reads it, so it takes effect
     * at the next load call.
     */
    public AdManager setRefreshTime(int refreshTime){
        this.refreshTime = refreshTime*1000;
        return this;
    }

}
