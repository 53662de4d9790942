/*
 * Exercises AdManager on a plain Activity against the posts service, which also answers ad
 * requests. Each test builds an ad for zone 7, records its listener calls in events, loads it and
 * waits for a loaded or no-fill answer. It then reads the views AdManager put in the content view
 * and the requests the service saw. The xxhdpi qualifier sets a density of 3, so dp sizes show up
 * tripled in pixels.
 */
package city.supply.admanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import app.jalbedor.AppHost;

import com.android.volley.NetworkDispatcher;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import ws.PostsService;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class AdManagerTest
{
    private PostsService service;
    private ActivityController<Activity> controller;
    private Activity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception
    {
        service = AppHost.start();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown()
    {
        service.noFill = false;
    }

    /**
     * Returns the ad before it is loaded, so a test can add setRefreshTime or test() before
     * calling load.
     */
    private AdManager ad(int type, int position)
    {
        AdManager ad = new AdManager(activity).setAdType(type).setAdPosition(position).setZoneId("7");
        ad.setAdListener(new AdManager.AdListener()
        {
            public void OnAdLoaded(String message) { events.add("loaded"); }

            public void OnAdOpened(String message) { events.add("opened"); }

            public void OnAdNoFill(String message) { events.add("nofill"); }
        });
        return ad;
    }

    /**
     * Either callback ends a request, so waiting for only one of them would hang on the other
     * outcome.
     */
    private void answered() throws InterruptedException
    {
        AppHost.idleUntil(() -> events.contains("loaded") || events.contains("nofill"));
    }

    private ViewGroup content()
    {
        return activity.findViewById(android.R.id.content);
    }

    private WebView webView()
    {
        // The ad's root is the first child of the content view, and its WebView is found inside
        // that root.
        return content().getChildAt(0).findViewById(R.id.webView);
    }

    private static long networkDispatchers()
    {
        // Counts live Volley network threads, so a test can tell whether a new request queue was
        // started.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private static RelativeLayout.LayoutParams params(View view)
    {
        return (RelativeLayout.LayoutParams) view.getLayoutParams();
    }

    @Test
    public void aBannerIsAskedForByZoneAndDeviceAndShownAtTheBottom() throws Exception
    {
        AdManager ad = ad(AdManager.AD_TYPE_BANNER, AdManager.AD_POSITION_BOTTOM).load();
        answered();

        assertEquals("7", service.lastAdRequest.get("zone_id"));
        assertEquals(AppHost.ANDROID_ID, service.lastAdRequest.get("ifa"));
        // A banner calls opened before loaded, and it is added to the screen without any call to
        // show.
        assertEquals(List.of("opened", "loaded"), events);
        WebView web = webView();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://127.0.0.1:"));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params(web).width);
        // 50 dp at density 3 is 150 pixels, the same value dpToPx(50) returns.
        assertEquals(150, params(web).height);
        assertEquals(150, ad.dpToPx(50));
        assertEquals(RelativeLayout.TRUE, params(web).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(RelativeLayout.TRUE, params(web).getRules()[RelativeLayout.CENTER_HORIZONTAL]);
        assertEquals(View.GONE, content().getChildAt(0).findViewById(R.id.btnCerrar).getVisibility());
    }

    @Test
    public void aSquareTakesItsSizeAndPosition() throws Exception
    {
        ad(AdManager.AD_TYPE_SQUARE, AdManager.AD_POSITION_MIDDLE).load();
        answered();

        RelativeLayout.LayoutParams params = params(webView());
        // A square is 300 by 250 dp, which at density 3 gives 900 by 750 pixels, centred
        // vertically for the middle position.
        assertEquals(900, params.width);
        assertEquals(750, params.height);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.CENTER_VERTICAL]);
        assertEquals(0, params.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
    }

    @Test
    public void aReplyWithoutUrlIsNoFill() throws Exception
    {
        service.noFill = true;
        ad(AdManager.AD_TYPE_BANNER, AdManager.AD_POSITION_TOP).load();
        answered();

        // An answer without an ad URL calls only OnAdNoFill and adds nothing to the content.
        assertEquals(List.of("nofill"), events);
        assertEquals(0, content().getChildCount());
    }

    @Test
    public void anInterstitialShowsOnlyOnShowDimmedAndItsCloseButtonRemovesIt() throws Exception
    {
        AdManager ad = ad(AdManager.AD_TYPE_INTERSTITIAL, AdManager.AD_POSITION_MIDDLE).load();
        answered();
        // An interstitial calls loaded on its own and adds no view until show, which then calls
        // opened.
        assertEquals(List.of("loaded"), events);
        assertEquals(0, content().getChildCount());

        ad.show();
        assertEquals(List.of("loaded", "opened"), events);
        View adView = content().getChildAt(0);
        assertEquals(0x80000000, ((ColorDrawable) adView.getBackground()).getColor());
        // 320 by 480 dp at density 3 gives 960 by 1440 pixels.
        assertEquals(960, params(webView()).width);
        assertEquals(1440, params(webView()).height);
        View cerrar = adView.findViewById(R.id.btnCerrar);
        assertEquals(View.VISIBLE, cerrar.getVisibility());

        // The close button removes the whole ad view and leaves the content empty.
        cerrar.performClick();
        assertEquals(0, content().getChildCount());
    }

    @Test
    public void aLinkOtherThanTheAdOpensOutsideTheApp() throws Exception
    {
        ad(AdManager.AD_TYPE_BANNER, AdManager.AD_POSITION_TOP).load();
        answered();
        WebView web = webView();
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A URL other than the loaded ad returns true and starts an ACTION_VIEW Intent, so it
        // opens outside the WebView. The ad's own URL returns false and stays inside it.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.org/oferta"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/oferta", intent.getDataString());

        assertFalse(client.shouldOverrideUrlLoading(web, shadowOf(web).getLastLoadedUrl()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aRefreshTimeReplacesTheAdEverySoManySecondsOnOneQueueUntilTheActivityCloses() throws Exception
    {
        ad(AdManager.AD_TYPE_BANNER, AdManager.AD_POSITION_TOP).setRefreshTime(30).load();
        answered();
        int requests = service.adRequests;
        long dispatchers = networkDispatchers();

        // After 29 seconds no new request has gone out; one more second triggers it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(requests, service.adRequests);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The four events are opened and loaded for the first ad, then the same pair for the
        // refresh.
        AppHost.idleUntil(() -> events.size() == 4);
        assertEquals(requests + 1, service.adRequests);
        // The refreshed ad replaces the old view instead of stacking a second one.
        assertEquals(1, content().getChildCount());
        // An unchanged thread count shows the refresh reused the same request queue.
        assertEquals(dispatchers, networkDispatchers());

        controller.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // After destroy, another 30 seconds pass without a third load, so only two "Entra load"
        // log lines exist.
        assertEquals(2, ShadowLog.getLogsForTag("TAG AdManager").stream().filter(log -> log.msg.equals("Entra load")).count());
    }

    @Test
    public void testModeShowsTheTestAdForEveryReply() throws Exception
    {
        service.noFill = true;
        // With test(), a no-fill reply still shows an ad, at the fixed test URL asserted below.
        AdManager ad = ad(AdManager.AD_TYPE_BANNER, AdManager.AD_POSITION_TOP).test().load();
        answered();

        assertEquals(List.of("opened", "loaded"), events);
        assertEquals("https://ads.example/mraid_render.php?idr=235", shadowOf(webView()).getLastLoadedUrl());
        // testMethod is expected to put its argument into the fixed sentence shown.
        assertEquals("Lo que pasaste es hola. Saludos!", ad.testMethod("hola"));
    }
}
