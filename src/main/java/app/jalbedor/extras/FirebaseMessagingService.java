/*
 * Turns each incoming push message into a notification whose text is the data payload's message
 * value, and uploads refreshed tokens through DescargaJson, whose result is only logged.
 * getCurrentActivityName and the class-name lines only feed debug logging, and the custom value is
 * logged but not shown.
 */
package app.jalbedor.extras;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.util.Log;

import app.jalbedor.MainActivity;
import app.jalbedor.R;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Each message passed to onMessageReceived becomes a system notification that opens MainActivity,
 * and each new token is sent to the service.
 */
public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService
{
    private final String TAG = this.getClass().getSimpleName() + " TEST ";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);

        Log.d(TAG, "remoteMessage: " + remoteMessage.getData().toString());

        // Every received message becomes a notification, whatever its data contains.
        showNotification(remoteMessage);
    }

    /**
     * Sends the device's new push token to WS_ACTUALIZAR_TOKEN, without a loading dialog.
     */
    @Override
    public void onNewToken(String token)
    {
        super.onNewToken(token);

        Log.d(TAG, "token: " + token);

        List<ClaveValor> parametros = new ArrayList<>();
        parametros.add(new ClaveValor("token", token));

        // mostrarLoading is false, so the ProgressDialog built from this service context is never
        // shown; the callback only logs, so a null or empty result is not retried.
        new DescargaJson(this, new CallbackAsync()
        {
            @Override
            public void run(JSONObject result)
            {
                Log.d(TAG, "actualizaToken: " + result);
            }
        }, false, parametros, MyProperties.WS_ACTUALIZAR_TOKEN).execute();
    }

    private void showNotification(RemoteMessage remoteMessage)
    {
        Log.d(TAG, "getCurrentActivityName = " + getCurrentActivityName());
        Log.d(TAG, "getName = " + this.getClass().getName());
        Log.d(TAG, "getSimpleName = " + this.getClass().getSimpleName());
        Log.d(TAG, "getCanonicalName = " + this.getClass().getCanonicalName());

        // Data values are read by key, so a message without a message entry gives a null text.
        String mensaje = remoteMessage.getData().get("message");
        Log.d(TAG, "message = " + mensaje);

        String custom = remoteMessage.getData().get("custom");
        Log.d(TAG, "custom = -" + custom + "-");

        String ids = remoteMessage.getData().get("ids");

        Intent intent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are closed and it comes
        // to the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, which is updated in place.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Auto-cancel removes the notification when it is tapped, and BigTextStyle lets a long
        // message expand past one line.
        Notification.Builder builder = new Notification.Builder(this)//Se indica el contexto
                .setAutoCancel(true)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(mensaje)
                .setStyle(new Notification.BigTextStyle().bigText(mensaje))
                .setSmallIcon(R.drawable.ic_stat_name)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        AtomicInteger atomicInteger = new AtomicInteger(0);
        notificationManager.notify(atomicInteger.incrementAndGet(), builder.build());
    }

    private String getCurrentActivityName()
    {
        ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        // Only the top task is requested. With no task there is no name, and null is returned.
        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
        if (taskInfo.isEmpty())
            return null;

        return taskInfo.get(0).topActivity.getClassName();
    }
}
