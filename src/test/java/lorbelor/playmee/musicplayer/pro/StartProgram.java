package lorbelor.playmee.musicplayer.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lorbelor.playmee.musicplayer.pro.login.MainActivity;
import mediastore.AudioScanner;
import mediastore.MediaStoreProvider;
import lorbelor.playmee.musicplayer.pro.service.AudioPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the program from its launcher, playing the host's part: each activity the program asks
 * for is started, requested permissions are granted as a user tapping Allow would, posted delays
 * run. The intro's Next is tapped. The media library holds the MP3 files of the folder given by
 * -Dmusic.dir; each indexed song is made playable for the MediaPlayer shadow (its duration), the
 * playback service runs and is bound, and the commands sent to it reach it. Each screen's visible
 * texts are printed; the screen it ends on is saved as target/screenshots/&lt;activity&gt;.png.
 * Run with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the device's media library: the stand-in provider, with the folder -Dmusic.dir indexed
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        String musicDir = System.getProperty("music.dir");
        if (musicDir != null) {
            int count = new AudioScanner(app).scanFolder(new File(musicDir));
            System.out.println("[library] " + count + " files indexed from " + musicDir);
        }
        registerPlayableFiles(app);
        // album info, the user's photos and fingerprint lookups come from the folder -Dweb.dir names
        // (an empty one without it), so no outside address is called
        new WebServicesFixture(app, new File(System.getProperty("web.dir", new File(app.getCacheDir(), "web").getPath())));
        // the playback service runs for real, and binding to it hands the program its binder
        ServiceController<AudioPlayerService> player = Robolectric.buildService(AudioPlayerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioPlayerService.class), player.get().onBind(null));
        Activity activity = show(Robolectric.buildActivity(MainActivity.class).setup().get());
        Object answered = null;
        // the screen it ends on is the one that stays for five seconds with nothing to answer
        for (int quiet = 0; quiet < 5; ) {
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            if (asked != null && asked != answered) {
                answered = asked;
                System.out.println("[allow] " + String.join(", ", asked.requestedPermissions));
                shadowOf(app).grantPermissions(asked.requestedPermissions);
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                        new int[asked.requestedPermissions.length]);
            }
            View next = activity.findViewById(R.id.next);
            if (next != null && next.isShown()) {
                System.out.println("[tap] Next");
                next.performClick();
            }
            for (Intent command; (command = shadowOf(app).getNextStartedService()) != null; ) {
                if (command.getComponent() != null
                        && AudioPlayerService.class.getName().equals(command.getComponent().getClassName())) {
                    player.withIntent(command).startCommand(0, 1);
                }
            }
            Intent intent = nextScreen(app);
            if (intent != null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                activity = show(Robolectric.buildActivity(type, intent).setup().get());
                quiet = 0;
            } else {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                quiet++;
            }
        }
        ShadowLooper.idleMainLooper();
        File png = new File("target/screenshots/" + activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[end] " + activity.getClass().getName() + ", screenshot " + png.getAbsolutePath());
    }

    /** The MediaPlayer shadow plays a file only when told its duration: each indexed song's. */
    private static void registerPlayableFiles(Application app) {
        Cursor songs = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION}, null, null, null);
        if (songs != null) {
            while (songs.moveToNext()) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(new File(songs.getString(0)))),
                        new ShadowMediaPlayer.MediaInfo(songs.getInt(1), 0));
            }
            songs.close();
        }
    }

    private static Intent nextScreen(Application app) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        return intent;
    }

    private static Activity show(Activity activity) {
        ShadowLooper.idleMainLooper();
        StringBuilder texts = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("[screen] " + activity.getClass().getName() + texts);
        return activity;
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n    ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
