/*
 * Checks, through MainActivity under Robolectric, that each screen reports its name to the
 * tracker. It also checks that the page-load counter in MyProperties shows an interstitial on its
 * tenth load: as a view over the content when the ad service fills it, and with no view added when
 * the service answers with no fill.
 */
package app.jalbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import app.jalbedor.extras.MyProperties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import ws.PostsService;

@RunWith(RobolectricTestRunner.class)
public class AdsAndAnalyticsTest
{
    private PostsService service;
    private final MyProperties properties = MyProperties.getInstance();

    @Before
    public void setUp() throws Exception
    {
        service = AppHost.start();
        // MyProperties is a singleton that lives across tests, so the counter is zeroed before
        // each one.
        properties.pageLoads = 0;
    }

    @After
    public void tearDown()
    {
        // The posts service is shared as well, so a no-fill setting must not carry into the next
        // test.
        service.noFill = false;
    }

    /** Starts the app and waits for its list and for the answer to its interstitial's request. */
    private ViewGroup startMain() throws Exception
    {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Waits for both the three posts and the ad answer, so the interstitial is loaded before
        // the counter is pushed.
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() == 3 && ShadowLog.getLogsForTag("TAG AdManager").stream()
                .anyMatch(log -> log.msg.startsWith("la respuesta del server es")));
        return main.findViewById(android.R.id.content);
    }

    @Test
    public void eachScreenReportsItsNameToTheTracker() throws Exception
    {
        startMain();
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").stream().anyMatch(log -> log.msg.contains("screen=MainActivity")));
    }

    @Test
    public void theTenthPageLoadPutsTheInterstitialOverTheContent() throws Exception
    {
        ViewGroup content = startMain();
        int views = content.getChildCount();

        // Starting at 8, the ninth call leaves the content alone; the tenth adds one view and
        // resets the count to 0.
        properties.pageLoads = 8;
        properties.managePageLoads();
        assertEquals(views, content.getChildCount());

        properties.managePageLoads();
        assertEquals(views + 1, content.getChildCount());
        assertEquals(0, properties.pageLoads);
    }

    @Test
    public void afterNoFillTheTenthPageLoadShowsTheAdMobInterstitial() throws Exception
    {
        service.noFill = true;
        ViewGroup content = startMain();
        int views = content.getChildCount();

        properties.pageLoads = 9;
        properties.managePageLoads();
        assertEquals(0, properties.pageLoads);
        assertEquals(views, content.getChildCount());
    }
}
