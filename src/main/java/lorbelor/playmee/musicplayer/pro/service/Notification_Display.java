/*
 * Handles the reminder alarm set by the Firebase message handler. When the "Dialog" preferences
 * hold is_notD "1" and a non-empty messageD, it posts the localized notification and sets the same
 * alarm again for now plus AppConfig's stored day count. The chain repeats until the preferences
 * stop passing that check; at that point the receiver returns without rescheduling. Its
 * PendingIntent matches the one the message handler builds, so a new alarm from either side
 * replaces the pending one and only one reminder stays scheduled.
 */
package lorbelor.playmee.musicplayer.pro.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.activities.ActivitySettings;
import lorbelor.playmee.musicplayer.pro.promo.AppConfig;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class Notification_Display extends BroadcastReceiver {
    /**
     * Recreated from the application context on every broadcast.
     */
    private AppConfig store;
    @Override
    public void onReceive(Context context, Intent intent) {

        // Preferences, alarms and notifications all go through the application context rather than
        // the receiver's own context.
        Context contextApp = context.getApplicationContext();
        SharedPreferences prefs = contextApp.getSharedPreferences("Dialog", Context.MODE_PRIVATE);
        store = new AppConfig(contextApp);
        Log.d("TagOut", "Done");
        // Any other state, such as is_notD "0" or no saved message, makes the receiver do nothing.
        if(prefs.getString("is_notD", "0").equals("1") && prefs.getString("messageD", "").length() > 0) {
            Intent intentP = new Intent(contextApp, ActivitySettings.class);
            intentP.putExtra("needCredits", true);
            intentP.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(contextApp, 0 /* Request code */, intentP,
                    PendingIntent.FLAG_ONE_SHOT);

            try {
                // messageD is a JSON array of "title,body,language" strings, and the first entry
                // matching the device language is shown. A parse failure skips the notification
                // but still reschedules.
                JSONArray jsonArray = new JSONArray(prefs.getString("messageD", ""));
                for(int i = 0;i < jsonArray.length(); i++)
                {
                    String[] values = jsonArray.getString(i).split(",");

                    if(values.length  >= 3) {
                        if (values[2].equals(Locale.getDefault().getLanguage())) {
                            showNotification(contextApp, values[0], values[1]);
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Raises type 0 to 1 but leaves a type that is already set, such as 2 from the
            // immediate path, unchanged.
            if(store.getNotificationType() == 0)
                store.setNotificationType(1);

            Calendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(System.currentTimeMillis());
            Calendar cal = new GregorianCalendar();

            cal.set(Calendar.DAY_OF_YEAR,calendar.get(Calendar.DAY_OF_YEAR));
            cal.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
            cal.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
            cal.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
            cal.set(Calendar.MILLISECOND, calendar.get(Calendar.MILLISECOND));
            cal.set(Calendar.DATE, calendar.get(Calendar.DATE));
            // The next alarm is now plus the stored days: for 7, the reminder fires again a week
            // later at the same clock time. A count of 0 sets it for the current time.
            cal.add(Calendar.DAY_OF_YEAR, store.getNotificationDays());


            Intent alarmIntent = new Intent(contextApp, Notification_Display.class);
            PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(contextApp, 0, alarmIntent, 0);
            AlarmManager alarmManager = (AlarmManager) contextApp.getSystemService(Context.ALARM_SERVICE);

            // API 23 and up uses setExactAndAllowWhileIdle so the alarm can fire during Doze; API
            // 21 and 22 use setExact; older versions use set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmPendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmPendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmPendingIntent);
            }
        }
    }

    /**
     * Always opens the settings screen with needCredits. Notification id 0 replaces any earlier
     * notification from this app with that id.
     */
    private void showNotification(Context contextApp, String title, String message) {
        Intent intent = new Intent(contextApp, ActivitySettings.class);
            intent.putExtra("needCredits", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(contextApp, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(contextApp)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) contextApp.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0, notificationBuilder.build());
    }
}
