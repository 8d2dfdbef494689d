package lorbelor.playmee.musicplayer.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lorbelor.playmee.musicplayer.pro.login.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the program from its launcher, playing the host's part: each activity the program asks
 * for is started, requested permissions are granted as a user tapping Allow would, posted delays
 * run. The intro's Next is tapped. Each screen's visible texts are printed; the screen it ends on
 * is saved as target/screenshots/&lt;activity&gt;.png. Run with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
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
