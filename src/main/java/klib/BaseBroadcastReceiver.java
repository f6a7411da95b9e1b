/*
 * Posts a local notification whenever a broadcast arrives, taking its id, title, text and accent
 * color from the intent's extras. On Android 8 and later it first registers a fixed channel and
 * builds the notification against it. Tapping the notification opens an activity class that is
 * looked up by name at run time. Any failure, such as that class or a resource being absent, is
 * printed and no notification is shown.
 */
package klib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class BaseBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager != null) {
				Resources res = context.getResources();

				// Creating a channel that already exists with the same id keeps the existing one,
				// so doing this on every broadcast is harmless; channels exist only from API 26.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					NotificationChannel channel = new NotificationChannel("NotificationChannel", context.getString(res.getIdentifier("app_name", "string", context.getPackageName())), NotificationManager.IMPORTANCE_DEFAULT);
					channel.setDescription("General Notification Channel");
					channel.enableLights(false);
					channel.enableVibration(false);
					notificationManager.createNotificationChannel(channel);
				}

				NotificationCompat.Builder builder;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					builder = new NotificationCompat.Builder(context, "NotificationChannel");
				} else {
					builder = new NotificationCompat.Builder(context);
				}

				// The request code is both the pending intent's request code and the notification
				// id, so broadcasts sharing a code replace each other; it defaults to 0 when the
				// extra is absent.
				int requestCode = intent.getIntExtra("notification_request_code", 0);
				PendingIntent contentIntent;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // Android 12
					contentIntent = PendingIntent.getActivity(context, requestCode, new Intent(context, Class.forName("org.axmol.cpp.AppActivity")), PendingIntent.FLAG_IMMUTABLE);
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// FLAG_IMMUTABLE exists from API 23; on API 23 to 30 the intent is also
					// one-shot, so it can be sent at most once.
					contentIntent = PendingIntent.getActivity(context, requestCode, new Intent(context, Class.forName("org.axmol.cpp.AppActivity")), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
				} else {
					contentIntent = PendingIntent.getActivity(context, requestCode, new Intent(context, Class.forName("org.axmol.cpp.AppActivity")), PendingIntent.FLAG_UPDATE_CURRENT);
				}
				builder.setContentIntent(contentIntent);
				builder.setContentTitle(intent.getStringExtra("notification_title"));
				builder.setContentText(intent.getStringExtra("notification_text"));
				builder.setAutoCancel(true);
				// Defaults to opaque green in ARGB form when the sender gives no color.
				int color = intent.getIntExtra("notification_color", 0xFF00FF00);
				builder.setColor(color);
				// From Lollipop on, status-bar icons are drawn from their alpha channel only, so a
				// different mipmap resource is picked there.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					builder.setSmallIcon(res.getIdentifier("ic_launcher", "mipmap", context.getPackageName()));
				} else {
					builder.setSmallIcon(res.getIdentifier("ic_mono", "mipmap", context.getPackageName()));
				}
				Notification notification = builder.build();
				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				// Cancelling first clears any notification already shown under the same id before
				// the new one is posted.
				notificationManager.cancel(requestCode);
				notificationManager.notify(requestCode, notification);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
