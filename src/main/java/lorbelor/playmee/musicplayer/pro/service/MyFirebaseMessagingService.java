/*
 * Handles incoming Firebase data messages by checking which keys the payload carries and taking
 * one branch. A branch may post a notification now, save dialog content for later screens, or
 * schedule a reminder alarm. A scheduled reminder writes its time and text to the "Dialog"
 * SharedPreferences and its notification type and day count to AppConfig. It then sets an alarm
 * that broadcasts to Notification_Display, which reads those same values and reschedules itself.
 * Every alarm here uses request code 0 and every notification uses id 0, so a newer one replaces
 * the older one. Localized text arrives as a JSON array of "title,body,language" strings.
 */
package lorbelor.playmee.musicplayer.pro.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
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
import lorbelor.playmee.musicplayer.pro.login.MainActivity;
import lorbelor.playmee.musicplayer.pro.promo.AppConfig;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Rebuilt from the application context for each message, so no state carries over between
     * messages through this field.
     */
    private AppConfig store;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        store = new AppConfig(getApplicationContext());

        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
        Log.d("MyFirebaseMsgService", "Notification Message Body: " + remoteMessage.getData().toString());

        // Values read from the map are dereferenced. A message that has a
        // branch's gate keys but lacks another key that branch reads throws NullPointerException,
        // and the rest of that branch does not run.
        Map<String, String> data = remoteMessage.getData();
        // Messages with "type" go through the branches below in order; the first whose test passes
        // runs, and a message that matches none of them is dropped without any effect.
        if(data.containsKey("type")) {
            // Having both "days" and "is_not" takes this branch whatever "type" holds; the "type"
            // value is not read inside it.
            if (data.containsKey("days") && data.containsKey("is_not"))
            {
                // Any "is_not" other than exactly "0" goes to the else branch, so "1", "true" or
                // "" all post a notification right away.
                if(remoteMessage.getData().get("is_not").equals("0")) {
                    Calendar desiredDay = Calendar.getInstance();
                    desiredDay.setTime(new Date());
                    // The reminder time is now plus "days" calendar days: for days = 3 at 14:00 on
                    // the 10th, timeD becomes 14:00 on the 13th. A non-numeric value throws
                    // NumberFormatException, which is not caught.
                    desiredDay.add(Calendar.DATE, Integer.parseInt(remoteMessage.getData().get("days").toString()));

                    SharedPreferences prefs = getApplicationContext().getSharedPreferences("Dialog", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // Besides time and text, this path stores the image keys and keeps takeearn as
                    // is_earntakenD; urlD and imageD both receive the "image" value.
                    editor.putLong("timeD", desiredDay.getTimeInMillis());
                    editor.putString("messageD", remoteMessage.getData().get("message").toString());
                    // is_notD stays "0" here, and Notification_Display posts nothing and does not
                    // reschedule unless it finds "1", so the alarm set below ends the reminder
                    // chain when it fires.
                    editor.putString("is_notD", remoteMessage.getData().get("is_not").toString());
                    editor.putString("is_earntakenD", remoteMessage.getData().get("takeearn").toString());
                    editor.putString("ldpiD", remoteMessage.getData().get("ldpi").toString());
                    editor.putString("hdpiD", remoteMessage.getData().get("hdpi").toString());
                    editor.putString("mdpiD", remoteMessage.getData().get("mdpi").toString());
                    editor.putString("urlD", remoteMessage.getData().get("image").toString());
                    editor.putString("imageD", remoteMessage.getData().get("image").toString());
                    editor.putString("xhdpiD", remoteMessage.getData().get("xhdpi").toString());
                    // commit() writes synchronously, so the values are saved before the alarm that
                    // reads them is set.
                    editor.commit();

                    // This path records type 1 and the immediate path below records 2;
                    // Notification_Display only raises a stored 0 to 1, so it keeps either value.
                    store.setNotificationType(1);

                    Calendar calendar = new GregorianCalendar();
                    calendar.setTimeInMillis(System.currentTimeMillis());

                    // cal copies every field of the current time, so it ends as now plus "days"
                    // days, the same instant as desiredDay. With days = 0 the alarm time is now,
                    // and an exact alarm already in the past fires at once.
                    Calendar cal = new GregorianCalendar();

                            cal.set(Calendar.DAY_OF_YEAR,calendar.get(Calendar.DAY_OF_YEAR));
                    cal.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
                    cal.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
                    cal.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
                    cal.set(Calendar.MILLISECOND, calendar.get(Calendar.MILLISECOND));
                    cal.set(Calendar.DATE, calendar.get(Calendar.DATE));
                    cal.add(Calendar.DAY_OF_YEAR, Integer.parseInt(remoteMessage.getData().get("days").toString()));
                    // The day count is kept so Notification_Display can reuse the same interval
                    // each time it reschedules.
                    store.setNotificationDays(Integer.parseInt(remoteMessage.getData().get("days").toString()));



                    // The intent names only the receiver class and carries no extras; all reminder
                    // data travels through the preferences written above.
                    Intent intent = new Intent(getApplicationContext(), Notification_Display.class);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    // setExact is called here without an API-level check, unlike the immediate
                    // path, which picks the call by SDK version.
                    alarmManager.setExact(
                            AlarmManager.RTC_WAKEUP,
                            cal.getTimeInMillis(),
                            pendingIntent);
                }
                else{
                    // Only the localized notification is inside the try: a malformed JSON message
                    // is logged, and the saving and scheduling below still run.
                    try {
                        boolean needEarn = false;
                        // needEarn is true only when takeearn is exactly "1"; it makes the
                        // notification open the settings screen with needCredits instead of
                        // MainActivity.
                        if(remoteMessage.getData().get("takeearn").toString().equals("1"))
                            needEarn = true;

                        JSONArray jsonArray = new JSONArray(remoteMessage.getData().get("message").toString());
                        for(int i = 0;i < jsonArray.length(); i++)
                        {
                            // Each entry is split on commas into title, body and language code,
                            // and the first entry whose third field equals the device language is
                            // shown. With ["Hi,Welcome,en","Hola,Bienvenido,es"], a Spanish device
                            // shows "Hola" and a French one shows nothing. A comma inside the
                            // title or body shifts the fields, so that entry fails the language
                            // test.
                            String[] values = jsonArray.getString(i).split(",");

                            if(values.length  >= 3) {
                                if (values[2].equals(Locale.getDefault().getLanguage())) {
                                    showNotification(values[0], values[1], needEarn);
                                    break;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    Calendar desiredDay = Calendar.getInstance();
                    desiredDay.setTime(new Date());
                    desiredDay.add(Calendar.DATE, Integer.parseInt(remoteMessage.getData().get("days").toString()));
                    SharedPreferences prefs = getSharedPreferences("Dialog", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // Only time, message and is_not are stored on this path; image keys left by an
                    // earlier "0" message stay in the preferences.
                    editor.putLong("timeD", desiredDay.getTimeInMillis());
                    editor.putString("messageD", remoteMessage.getData().get("message").toString());
                    editor.putString("is_notD", remoteMessage.getData().get("is_not").toString());
                    editor.commit();

                    store.setNotificationType(2);

                    Calendar calendar = new GregorianCalendar();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    Calendar cal = new GregorianCalendar();
                    cal.set(Calendar.DAY_OF_YEAR,calendar.get(Calendar.DAY_OF_YEAR));
                    cal.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
                    cal.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
                    cal.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
                    cal.set(Calendar.MILLISECOND, calendar.get(Calendar.MILLISECOND));
                    cal.set(Calendar.DATE, calendar.get(Calendar.DATE));
                    cal.add(Calendar.DAY_OF_YEAR, Integer.parseInt(remoteMessage.getData().get("days").toString()));
                    store.setNotificationDays(Integer.parseInt(remoteMessage.getData().get("days").toString()));

                    Intent intent = new Intent(getApplicationContext(), Notification_Display.class);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                    // Logs the alarm time and whether Notification_Display's check (is_notD "1"
                    // and a non-empty messageD) will pass when the alarm fires.
                    System.out.println(cal.getTimeInMillis() + "--" + prefs.getString("is_notD", "0") + "-" + (((prefs.getString("is_notD", "0").equals("1") && prefs.getString("messageD", "").length() > 0))) + "-" + prefs.getString("messageD", ""));

                    // API 23 and up uses setExactAndAllowWhileIdle so the alarm can fire during
                    // Doze; API 21 and 22 use setExact; older versions fall back to set.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
                    } else {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
                    }
                }

            }
            else if(remoteMessage.getData().get("type").toString().equals("days"))
            {
                try {
                    // This branch always opens the credits screen and stores or schedules nothing.
                    boolean needEarn = true;

                    JSONArray jsonArray = new JSONArray(remoteMessage.getData().get("message").toString());
                    for(int i = 0;i < jsonArray.length(); i++)
                    {
                        String[] values = jsonArray.getString(i).split(",");

                        if(values.length  >= 3) {
                            if (values[2].equals(Locale.getDefault().getLanguage())) {
                                showNotification(values[0], values[1], needEarn);
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else if(remoteMessage.getData().get("type").toString().equals("indie") && remoteMessage.getData().get("is_not").equals("false"))
            {
                try {
                    SharedPreferences prefs = getSharedPreferences("Dialog", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("indieDialog", true);
                    editor.putString("titleIndie", remoteMessage.getData().get("title").toString());
                    editor.putString("messageIndie", remoteMessage.getData().get("message").toString());
                    editor.putString("ldpiIndie", remoteMessage.getData().get("ldpi").toString());
                    editor.putString("hdpiIndie", remoteMessage.getData().get("hdpi").toString());
                    editor.putString("mdpiIndie", remoteMessage.getData().get("mdpi").toString());
                    editor.putString("urlIndie", remoteMessage.getData().get("image").toString());
                    editor.putString("imageIndie", remoteMessage.getData().get("image").toString());
                    editor.putString("xhdpiIndie", remoteMessage.getData().get("xhdpi").toString());
                    editor.commit();
                    System.out.println("IndiDialog");
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if(remoteMessage.getData().get("type").toString().equals("indie") && remoteMessage.getData().get("is_not").equals("true"))
            {
                try {
                    // is_not "true" posts the title and message now and opens the credits screen
                    // on tap; any other is_not value for "indie" falls through to the checks
                    // below.
                    showNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("message"), true);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if(data.containsKey("image") && data.containsKey("url"))
            {
                saveCustomDialog(data.get("title").toString(), data.get("message").toString(), data.get("url").toString(), data.get("image").toString(), data.get("ldpi").toString(), data.get("mdpi").toString(), data.get("hdpi").toString(), data.get("xhdpi").toString());
            }
            else if(data.containsKey("days"))
            {
                Calendar desiredDay = Calendar.getInstance();
                desiredDay.setTime(new Date());
                desiredDay.add(Calendar.DATE, Integer.parseInt(data.get("days").toString()));
                SharedPreferences prefs = getSharedPreferences("Dialog", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("timeD", desiredDay.getTimeInMillis());
                editor.putString("title", data.get("title").toString());
                editor.putString("messageD", data.get("message").toString());
                // This branch is reached only without "is_not"; its reminder notifies.
                editor.putString("is_notD", "1");
                editor.commit();
                store.setNotificationDays(Integer.parseInt(data.get("days").toString()));

                Calendar calendar = new GregorianCalendar();
                calendar.setTimeInMillis(System.currentTimeMillis());

                Calendar cal = new GregorianCalendar();
                cal.set(Calendar.DAY_OF_YEAR,calendar.get(Calendar.DAY_OF_YEAR));
                cal.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
                cal.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
                cal.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
                cal.set(Calendar.MILLISECOND, calendar.get(Calendar.MILLISECOND));
                cal.set(Calendar.DATE, calendar.get(Calendar.DATE));
                // Gives the same now-plus-days instant as desiredDay. Unlike the first branch, no
                // notification type is set here, so AppConfig keeps whatever type it had.
                cal.add(Calendar.DATE, Integer.parseInt(data.get("days").toString()));



                Intent intent = new Intent(getApplicationContext(), Notification_Display.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                alarmManager.setExact(
                        AlarmManager.RTC_WAKEUP,
                        cal.getTimeInMillis(),
                        pendingIntent);
            }
        }
        else if(data.containsKey("url"))
        {
            if(data.get("url").toString().length() > 0)
            showUrlNotification(data.get("title").toString(), data.get("message").toString(), data.get("url").toString());
            else
            showNotification(data.get("title").toString(), data.get("message").toString(), false);
        }
        else if(data.containsKey("title") && data.containsKey("message"))
        {
            showNotification(data.get("title").toString(), data.get("message").toString(), false);
        }

    }

    /**
     * Saves a custom dialog under "C"-prefixed keys in the "Dialog" preferences and sets isShow to
     * 1; nothing is shown from here.
     */
    private void saveCustomDialog(String title, String message, String url, String image, String ldpi, String mdpi, String hdpi, String xhdpi)
    {

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("Dialog", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Ctitle", title);
        editor.putString("Cmessage", message);
        editor.putString("Curl", url);
        editor.putString("Cimage", image);
        editor.putString("Cldpi", ldpi);
        editor.putString("Cmdpi", mdpi);
        editor.putString("Chdpi", hdpi);
        editor.putString("Cxhdpi", xhdpi);
        editor.putInt("isShow", 1);
        editor.commit();
    }
    /**
     * The tap opens MainActivity with the "custom" and "url" extras. FLAG_ONE_SHOT lets the
     * pending intent be sent only once; FLAG_UPDATE_CURRENT puts these extras on the pending
     * intent that an earlier notification's request code 0 left.
     */
    private void showUrlNotification(String title, String message, String url) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("custom", true);
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 0 is shared with showNotification and Notification_Display, so this replaces
        // whichever of their notifications is still showing.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Posts a notification with the default notification sound. A tap opens the settings screen
     * with needCredits when needEarn is true, and MainActivity otherwise. FLAG_ONE_SHOT lets the
     * tap intent be sent only once.
     */
    private void showNotification(String title, String message, boolean needEarn) {
        Intent intent = null;
        if(needEarn)
        {
            intent = new Intent(this, ActivitySettings.class);
            intent.putExtra("needCredits", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        else{
            intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0, notificationBuilder.build());
    }
}
