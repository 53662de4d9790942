/*
 * Feeds messages and a token to FirebaseMessagingService under Robolectric, then reads what
 * reaches the notification manager and the posts service. A message becomes a notification titled
 * with the app name, and its tap opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP. A second message
 * replaces the first instead of adding another, and a message still gives a notification when no
 * task is running.
 */
package app.jalbedor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.jalbedor.extras.FirebaseMessagingService;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ws.PostsService;

@RunWith(RobolectricTestRunner.class)
public class PushTest
{
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aMessageBecomesANotificationThatOpensMainActivity()
    {
        // The host's state: a task with MainActivity on top.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Sets the running tasks the service can see, with MainActivity on top.
        task.topActivity = new ComponentName(context, MainActivity.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(Map.of("message", "Primero")));
        // Two messages leave one notification that holds the later text, so the second replaces
        // the first.
        service.onMessageReceived(new RemoteMessage(Map.of("message", "Nueva publicación")));

        List<Notification> notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals(context.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Nueva publicación", notification.extras.getString(Notification.EXTRA_TEXT));
        // The message fills both the content text and the expanded big text.
        assertEquals("Nueva publicación", notification.extras.getString(Notification.EXTRA_BIG_TEXT));
        assertEquals(R.drawable.ic_stat_name, notification.getSmallIcon().getResId());

        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Masks the flags, so other flags set on the Intent do not fail the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void aMessageWithNoRunningTaskIsStillNotified()
    {
        // No tasks are set here, so the service sees an empty task list.
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(Map.of("message", "Sin tarea")));

        assertEquals(1, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
    }

    @Test
    public void theTokenReachesTheService() throws Exception
    {
        PostsService posts = AppHost.start();
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        service.onNewToken("token-de-prueba");
        // The token reaches the service away from the test thread, so the test waits for it
        // instead of checking at once.
        AppHost.idleUntil(() -> "token-de-prueba".equals(posts.token));
    }
}
