/*
 * Exercises the push message service by building intents as the messaging client would and
 * starting MyFirebaseMessagingService directly, then inspecting what it leaves: posted
 * notifications, one scheduled alarm, the "Dialog" preferences, AppConfig values and the
 * StartDialog a later MainActivity launch opens. Message types reminder, days, indie, custom and a
 * message with no type each take their own path. Reminders are expected to run as a cycle: firing
 * the alarm posts again and leaves one new alarm the same number of days ahead. Which MESSAGES
 * entry shows depends on the device locale.
 */
package lorbelor.playmee.musicplayer.pro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.activities.ActivitySettings;
import lorbelor.playmee.musicplayer.pro.login.MainActivity;
import lorbelor.playmee.musicplayer.pro.login.StartDialog;
import lorbelor.playmee.musicplayer.pro.promo.AppConfig;
import lorbelor.playmee.musicplayer.pro.promo.DialogValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    /**
     * Milliseconds in a day, 86,400,000; being long, days * DAY is computed in long, so 31 days
     * gives 2,678,400,000, past the int maximum of 2,147,483,647.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Each entry is title, text and language code separated by commas; the de entry is the one
     * shown under the de qualifier, the en entry otherwise.
     */
    private static final String MESSAGES = "[\"Hi,Earn credits now,en\",\"Hallo,Jetzt Punkte sammeln,de\"]";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Where a silent reminder keeps its messages, read under the key messageD.
     */
    private final SharedPreferences dialog = app.getSharedPreferences("Dialog", 0);
    private final NotificationManager notificationManager =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(notificationManager);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** Hands a push message with these data pairs to the service, as the push client does. */
    private void push(String... pairs) {
        // Every message carries the same from topic; pairs alternate key then value, so an odd
        // count throws ArrayIndexOutOfBoundsException at the missing value, and each call builds
        // and starts a new service instance.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "/topics/all");
        for (int i = 0; i < pairs.length; i += 2) {
            intent.putExtra(pairs[i], pairs[i + 1]);
        }
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private static String text(Notification notification) {
        // A missing title or text shows as "null" on its side of the slash.
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE) + "/"
                + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    /** The screen a notification's tap opens. */
    private static Intent tap(Notification notification) {
        // Reads the intent stored in the PendingIntent's shadow without launching anything.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static void assertOpensEarnCredits(Intent intent) {
        // The earn-credits screen is ActivitySettings opened with needCredits true.
        assertEquals(ActivitySettings.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("needCredits", false));
    }

    /** The one alarm set, checked to wake the receiver in the given days. */
    private ShadowAlarmManager.ScheduledAlarm alarmInDays(int days) {
        // Exactly one pending alarm is required, so a cycle that left an extra alarm fails here;
        // the trigger must be within 60 s of now plus the days, e.g. 3 days gives now plus
        // 259,200,000 ms, and the operation must be a broadcast.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(System.currentTimeMillis() + days * DAY, alarm.getTriggerAtMs(), 60000);
        assertTrue(shadowOf(alarm.operation).isBroadcastIntent());
        return alarm;
    }

    /** The alarm goes off: its broadcast reaches the manifest's receiver. */
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Cancelling first means notification 0 afterwards can only be one the alarm's receiver
        // posted.
        notificationManager.cancelAll();
        alarms.fireAlarm(alarm);
        // The broadcast is handled on the main looper, so it is run before any assertion.
        ShadowLooper.idleMainLooper();
    }

    /** A later launch, past the promo launch count: the StartDialog that opens. */
    private StartDialog launchToStartDialog() {
        // MainActivity only records the StartDialog intent; building StartDialog from that intent
        // carries its extras, such as push or custom, into the screen.
        new AppConfig(app).setLaunchCount(DialogValidator.PROMO_LAUNCHES);
        Robolectric.setupActivity(MainActivity.class);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(StartDialog.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(StartDialog.class, intent).setup().get();
    }

    private static String shown(StartDialog screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    @Config(qualifiers = "de")
    public void reminderWithNotificationShowsInDeviceLanguageAndAgainOnItsAlarm() {
        // is_not 1 posts at once and takeearn 1 makes the tap open earn credits; after the alarm
        // fires, the same German text and target are posted again and a fresh three-day alarm is
        // set.
        push("type", "reminder", "days", "3", "is_not", "1", "takeearn", "1", "message", MESSAGES);

        Notification now = notifications.getNotification(0);
        assertEquals("Hallo/Jetzt Punkte sammeln", text(now));
        assertOpensEarnCredits(tap(now));

        fire(alarmInDays(3));
        assertEquals("Hallo/Jetzt Punkte sammeln", text(notifications.getNotification(0)));
        assertOpensEarnCredits(tap(notifications.getNotification(0)));
        alarmInDays(3);
    }

    @Test
    public void aReminderAMonthApartComesBackAMonthLater() {
        // 31 days puts the trigger over two billion milliseconds ahead, beyond int range, and the
        // next alarm must be 31 days out again.
        push("type", "reminder", "days", "31", "is_not", "1", "takeearn", "1", "message", MESSAGES);
        fire(alarmInDays(31));
        alarmInDays(31);
    }

    @Test
    public void reminderWithoutIsNotNotifiesWhenItsAlarmFires() {
        // With no is_not nothing is posted at push time; the notification appears only when the
        // alarm fires.
        push("type", "reminder", "days", "2", "title", "Hi", "message", MESSAGES);
        assertNull(notifications.getNotification(0));

        fire(alarmInDays(2));
        assertEquals("Hi/Earn credits now", text(notifications.getNotification(0)));
        alarmInDays(2);
    }

    @Test
    public void silentReminderSavesPushDialogOpenedAtLaterLaunch() {
        // is_not 0 posts nothing, stores the messages and the day count, and firing the alarm
        // still posts nothing; the next launch shows the stored title and text in StartDialog, and
        // clickhere starts MainActivity.
        push("type", "reminder", "days", "5", "is_not", "0", "takeearn", "1", "message", MESSAGES,
                "image", "", "ldpi", "", "mdpi", "", "hdpi", "", "xhdpi", "");
        assertNull(notifications.getNotification(0));
        assertEquals(MESSAGES, dialog.getString("messageD", null));
        assertEquals(5, new AppConfig(app).getNotificationDays());
        fire(alarmInDays(5));
        assertNull(notifications.getNotification(0));

        StartDialog screen = launchToStartDialog();
        assertTrue(screen.getIntent().getBooleanExtra("push", false));
        assertEquals("Hi", shown(screen, R.id.headingDialog));
        assertEquals("Earn credits now", shown(screen, R.id.bottomDialog));
        screen.findViewById(R.id.clickhere).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void daysMessageNotifiesOpeningEarnCredits() {
        // A days message posts at once with no is_not and opens earn credits.
        push("type", "days", "message", MESSAGES);
        assertEquals("Hi/Earn credits now", text(notifications.getNotification(0)));
        assertOpensEarnCredits(tap(notifications.getNotification(0)));
    }

    @Test
    public void indieNotificationOpensEarnCredits() {
        // Here is_not is the string true, unlike the reminders' 1.
        push("type", "indie", "is_not", "true", "title", "New", "message", "Try it");
        assertEquals("New/Try it", text(notifications.getNotification(0)));
        assertOpensEarnCredits(tap(notifications.getNotification(0)));
    }

    @Test
    public void indiePromoSavedOpensAtLaterLaunch() {
        // is_not false posts no notification and saves the promo, which StartDialog later shows
        // with the custom extra.
        push("type", "indie", "is_not", "false", "title", "Indie", "message", "A new game",
                "image", "", "ldpi", "", "mdpi", "", "hdpi", "", "xhdpi", "");
        StartDialog screen = launchToStartDialog();
        assertTrue(screen.getIntent().getBooleanExtra("custom", false));
        assertEquals("Indie", shown(screen, R.id.headingDialog));
        assertEquals("A new game", shown(screen, R.id.bottomDialog));
    }

    @Test
    public void customPromoOpensAtLaunchUntilItsLinkIsFollowed() {
        // No launch count is set, yet the first MainActivity start opens StartDialog; following
        // the link starts ACTION_VIEW for the url and clears isShowCustomDialog, so the promo is
        // not shown again.
        push("type", "custom", "title", "Sale", "message", "Half price", "url", "https://example.org/sale",
                "image", "", "ldpi", "", "mdpi", "", "hdpi", "", "xhdpi", "");
        Robolectric.setupActivity(MainActivity.class);
        Intent intent = shadowOf(app).getNextStartedActivity();
        StartDialog screen = Robolectric.buildActivity(StartDialog.class, intent).setup().get();
        assertTrue(intent.getBooleanExtra("custom", false));
        assertEquals("Sale", shown(screen, R.id.headingDialog));
        assertEquals("Half price", shown(screen, R.id.bottomDialog));

        screen.findViewById(R.id.clickhere).performClick();
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/sale", link.getDataString());
        assertFalse(new AppConfig(app).isShowCustomDialog());
    }

    @Test
    public void plainNotificationOpensMainActivity() {
        // A message with no type posts its title and text and its tap opens MainActivity.
        push("title", "News", "message", "Version 2");
        assertEquals("News/Version 2", text(notifications.getNotification(0)));
        assertEquals(MainActivity.class.getName(), tap(notifications.getNotification(0)).getComponent().getClassName());
    }

    @Test
    public void urlNotificationOpensMainActivityAndTheUrlAfterAnEarlierNotification() {
        // Both pushes are read as notification 0, so the later one holds the Blog text;
        // MainActivity started with its tap intent then opens the url with ACTION_VIEW.
        push("title", "News", "message", "Version 2");
        push("title", "Blog", "message", "Read it", "url", "https://example.org/blog");
        assertEquals("Blog/Read it", text(notifications.getNotification(0)));
        Robolectric.buildActivity(MainActivity.class, tap(notifications.getNotification(0))).setup();
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/blog", link.getDataString());
    }
}
