package app.jalbedor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import ws.PostsService;

/**
 * What the device and the network give the app under Robolectric: the posts and ad service
 * replacement, an ANDROID_ID, and a main looper that runs until async work has answered.
 */
public final class AppHost
{
    public static final String ANDROID_ID = "9774d56d682e549c";

    public static PostsService start() throws Exception
    {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, ANDROID_ID);
        return PostsService.shared();
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException
    {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean())
        {
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Scrolls the list to the item at position, as a person would, and returns its view. */
    public static View item(RecyclerView list, int position) throws InterruptedException
    {
        list.scrollToPosition(position);
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View view, int id)
    {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
