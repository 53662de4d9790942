/*
 * Holds app-wide state in one lazily created instance: service URLs, the publication chosen for
 * PublicacionActivity, cached Analytics trackers and the interstitial-ad logic. managePageLoads
 * counts page loads and, from the threshold on, shows an ad, preferring a loaded InterstitialAd
 * over the AdManager one; makeInterstitial must run first, since adManager is only set there. An
 * AdManager no-fill triggers getInterstitialAd, and either kind of ad opening resets the count.
 */
package app.jalbedor.extras;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import app.jalbedor.R;
import app.jalbedor.dto.Publicacion;

import city.supply.admanager.AdManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class MyProperties
{
    private final String TAG = "TEST " + this.getClass().getSimpleName();

    // The system property ws.url points the app at another service; it is read once, on load.
    static final String BASE_URL = System.getProperty("ws.url", "https://posts-api.example/ws/");
    public static final String WS_GET_POSTS                = BASE_URL + "getContenidos.php";
    public static final String WS_GET_COMMENTS             = BASE_URL + "getComentarios.php";
    public static final String WS_SAVE_COMMENT             = BASE_URL + "saveComentario.php";
    public static final String WS_ACTUALIZAR_TOKEN         = BASE_URL + "actualizaToken.php";

    //ID del dispositivo para ser utilizado como dispositivo de prueba
    public static final String TEST_DEVICE_ID              = "405BAAD85611497AD0CEDB92DB762935";

    //Para guardar la publicación que se va a mostrar en PublicacionActivity
    public Publicacion publicacion;

    private static MyProperties mInstance= null;
    private InterstitialAd  mInterstitialAd;
    private AdManager adManager;

    /**
     * With the value 10, the tenth call to managePageLoads after a reset is the first that tries
     * to show an ad.
     */
    private int NUMBER_OF_PAGELOADS_FOR_AD = 10;
    /**
     * The count is reset to 0 only when an ad opens, so until one opens every call at or past the
     * threshold tries again.
     */
    public int pageLoads;

    //Variables para obtener datos de Google Analytics
    public enum TrackerName
    {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    //Para Google Analytics
    public void TrackingAnalytics(Activity activity, String screenName)
    {
        //Obtiene su compilación adecuada
        Tracker mTracker = getTracker(TrackerName.APP_TRACKER, activity);

        //Se le indica el nombre de la actividad que se cargó
        mTracker.setScreenName(screenName);

        //Se envía mediante HitBuilders.AppViewBuilder()
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Trackers are created on first request and cached per TrackerName, so each name maps to one
     * Tracker for the singleton's lifetime.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    synchronized Tracker getTracker(TrackerName trackerId, Activity activity)
    {
        //Revisa si el tracker ha sido creado previamente
        if (!mTrackers.containsKey(trackerId))
        {
            //Si no ha sido creado aún, crea uno nuevo
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(activity);
            Tracker tracker;

            // APP_TRACKER is configured from a tracking id string; the other two names are both
            // built from R.xml.app_tracker, but each still gets its own Tracker instance.
            if (trackerId == TrackerName.APP_TRACKER)
                tracker = analytics.newTracker("UA-XXXXXXXXX-X");
            else if (trackerId == TrackerName.GLOBAL_TRACKER)
                tracker = analytics.newTracker(R.xml.app_tracker);
            else
                tracker = analytics.newTracker(R.xml.app_tracker);

            //Y lo pone en el array de Trackers
            mTrackers.put(trackerId, tracker);
        }

        return mTrackers.get(trackerId);
    }

    /**
     * This is synchronized so two threads calling at once the first time cannot create two
     * instances; every caller shares the same fields, such as publicacion and pageLoads.
     */
    public static synchronized MyProperties getInstance()
    {
        if (mInstance == null)
            mInstance = new MyProperties();

        return mInstance;
    }

    public void managePageLoads()
    {
        pageLoads++;

        Log.d(TAG, "pageLoads = " + pageLoads);

        if(pageLoads >= NUMBER_OF_PAGELOADS_FOR_AD)
        {
            Log.d(TAG, "Se va a mostrar el ad!");

            // Until an InterstitialAd exists and has loaded, the AdManager ad is used instead.
            if (mInterstitialAd == null || !mInterstitialAd.isLoaded())
            {
                adManager.show();
            }else
            {
                //Muestra el interstitial
                mInterstitialAd.show();
            }
        }
    }

    /***** ADS *****/
    public void makeInterstitial(final Activity activity)
    {
        // This replaces any previous AdManager, so calling it again with another activity rebinds
        // the ads to that activity.
        adManager = new AdManager(activity)
                .setAdType(AdManager.AD_TYPE_INTERSTITIAL)
                .setAdPosition(AdManager.AD_POSITION_MIDDLE)
                .setZoneId(activity.getString(R.string.zone_id_interstitial))
                .load();

        adManager.setAdListener(new AdManager.AdListener()
        {
            @Override
            public void OnAdLoaded(String s) {

            }

            @Override
            public void OnAdNoFill(String s)
            {
                // A no-fill from AdManager starts loading an InterstitialAd, which managePageLoads
                // then prefers once it has loaded.
                getInterstitialAd(activity);
            }

            @Override
            public void OnAdOpened(String s)
            {
                pageLoads = 0;
            }
        });
    }

    public void getInterstitialAd(Context context)
    {
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getString(R.string.ad_unit_interstitial));
        // Requests add TEST_DEVICE_ID so that device receives test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(TEST_DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded() {
                Log.d(TAG, "Se cargó el ad!");
            }

            @Override
            public void onAdOpened()
            {
                pageLoads = 0;
            }

            @Override
            public void onAdClosed()
            {
                //Precarga el siguiente ad
                AdRequest adRequest = new AdRequest.Builder()
                                        .addTestDevice(TEST_DEVICE_ID)
                                        .build();
                // Loading the next ad right after one closes means one is usually ready when the
                // count reaches the threshold again.
                mInterstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLeftApplication() {
            }
        });
    }
}
