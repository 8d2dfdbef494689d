/*
 * Launch activity that chooses between the intro pager and the splash screen, based on when the
 * intro was last finished. onCreate logs signature digests, builds the unlock settings, dialog
 * validator and offer wall, and sets LoadingDialog.locked from the offer wall. It then shows the
 * pager when no intro time is stored or more than ten days have passed since it. Otherwise it
 * starts SplashScreenActivity and finishes. The intro page reports its buttons through onAction,
 * which stores the intro time and moves on. Ad setup waits for onSyncDone and runs off the main
 * thread.
 */
package lorbelor.playmee.musicplayer.pro.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.multidex.MultiDex;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import lorbelor.playmee.musicplayer.pro.FragmentsHostActivity;
import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.activities.PermissionsActivity;
import lorbelor.playmee.musicplayer.pro.adapters.PagerFragmentAdapter;
import lorbelor.playmee.musicplayer.pro.adapters.ViewPagerParallax;
import lorbelor.playmee.musicplayer.pro.fragments.BaseRayMenuFragment;
import lorbelor.playmee.musicplayer.pro.promo.AppConfig;
import lorbelor.playmee.musicplayer.pro.promo.DialogCallback;
import lorbelor.playmee.musicplayer.pro.promo.DialogValidator;
import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;

import com.appodeal.ads.Appodeal;
import com.facebook.FacebookSdk;
import com.offerwall.unlock.OfferWallManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity implements NavigationListener, DialogCallback {
  private  static final String TAG = MainActivity.class.getSimpleName();
  FragmentManager fragmentManager;
  protected OfferWallManager offerWall;
  List<BaseRayMenuFragment> introPages;
  /**
   * The only page in introPages. onAction and the page listener call saveLanguage on it.
   */
  IntroFragment introFragment;
  private AppConfig unlockSettings;
  private DialogValidator unlockHelper;
  private RelativeLayout rootView;
  private ViewPagerParallax viewPager;
  private PagerFragmentAdapter pagerAdapter;
  /**
   * Formats a date as, for example, 2020-03-05T14:07:09. Any exception is printed and the empty
   * string is returned instead of a value.
   */
  public static String formatDate(Date date) {
    String strDate = "";
    try {
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
      strDate = simpleDateFormat.format(date);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return strDate;
  }

  private boolean showIntro = true;
  private void initState () {
  }
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // MultiDex is installed before any other setup in this activity runs.
    MultiDex.install(this);
    initState();
    // Clearing the window background leaves drawing to the layout set on the next line.
    getWindow().setBackgroundDrawable(null);
    setContentView(R.layout.login_activityfragment);

    try {
      // Logs the Base64 form of the SHA digest of each signing signature of the named package. A
      // missing package or algorithm is only printed, and startup goes on.
      PackageInfo info = getPackageManager().getPackageInfo(
              "lorbelor.playmee.musicplayer.free",
              PackageManager.GET_SIGNATURES);
      for (Signature signature : info.signatures) {
        MessageDigest md = MessageDigest.getInstance("SHA");
        md.update(signature.toByteArray());
        Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    unlockSettings = new AppConfig(this);
    unlockHelper = new DialogValidator(this);

    rootView = findViewById(R.id.rootview);
    FacebookSdk.sdkInitialize(getApplicationContext());
    offerWall = new OfferWallManager(this, "YOUR_OFFERWALL_SDK_KEY",
            "YOUR_OFFERWALL_APP_ID",
            "YOUR_OFFERWALL_APP_SECRET",
            "OfferWall",
            "isUnlocked_key",
            "Earn",
            "YOUR_OFFERWALL_SDK_KEY",
            100,
            "pts_key",
            "pref_key",
            "YOUR_OFFERWALL_ID",
            "unlock_key",
            15,
            unlockSettings.getOfferWallFirstOption(),
            unlockSettings.getOfferWallSecondOption(),
            unlockSettings.getOfferWallThirdOption(),
            10,  "unlockedDate_key","fbExpire_key");

    // LoadingDialog.locked takes the boolean result of offerWall.a.d(); initAppodeal later reads
    // it.
    if (offerWall.a.d()) {
      LoadingDialog.locked = true;
    } else {
      LoadingDialog.locked = false ;
    }
    // Zero means no intro time has been stored yet, which leads straight to the pager.
    long unlockTime = unlockSettings.getLastIntroTime();
    if (unlockTime != 0) {
      // Both calendars are cut to midnight, so the comparison counts whole days and ignores the
      // time of day.
      Calendar current = Calendar.getInstance();
      current.set(Calendar.HOUR_OF_DAY, 0);
      current.set(Calendar.MINUTE, 0);
      current.set(Calendar.SECOND, 0);
      current.set(Calendar.MILLISECOND, 0);
      Calendar afterTenDays = Calendar.getInstance();
      afterTenDays.setTimeInMillis(unlockTime);
      // The intro time plus ten days, for example an intro at 15:00 on day 1 gives midnight of day
      // 11.
      afterTenDays.add(Calendar.DAY_OF_YEAR, 10);
      afterTenDays.set(Calendar.HOUR_OF_DAY, 0);
      afterTenDays.set(Calendar.MINUTE, 0);
      afterTenDays.set(Calendar.SECOND, 0);
      afterTenDays.set(Calendar.MILLISECOND, 0);
      Log.e("Comapre", "Current date" + formatDate(current.getTime()) + " Date after ten days" + formatDate(afterTenDays.getTime()));
      // The comparison is strictly greater. With an intro on day 1, day 11 still goes to the
      // splash screen and day 12 shows the pager.
      if (current.getTimeInMillis() > afterTenDays.getTimeInMillis()) {
        showPager();

      } else {
        Log.d("TagSkip", "Without");

        Intent splashIntent = new Intent(this, SplashScreenActivity.class);
        // No-animation flag plus overridePendingTransition(0, 0) after finish makes the hand-off
        // to the splash screen happen without a visible transition.
        splashIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(splashIntent);
        finish();
        overridePendingTransition(0, 0);
      }
    } else {
      showPager();
    }
    // A url push notification opens its url over the app.
    if (getIntent().getBooleanExtra("custom", false)) {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("url"))));
    }
  }

  /**
   * Builds a single-page pager holding the intro fragment, with this activity as its navigation
   * listener. It then gives the unlock helper a chance to resume its custom dialog.
   */
  private void showPager () {
    Log.d ("FragmentsHostActivity", "Class");

    introFragment = new IntroFragment();
    introFragment.setNavigationListener(this);
    introPages = new ArrayList<>();
    introPages.add(introFragment);
    fragmentManager = getSupportFragmentManager();
    pagerAdapter = new PagerFragmentAdapter(fragmentManager, introPages);
    viewPager = findViewById(R.id.viewpager);
    viewPager.setBackgroundAsset(R.drawable.a13);
    viewPager.setAdapter(pagerAdapter);
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
    {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position)
      {
        // Leaving the first page for position 1 stores the language chosen on the intro page.
        if (position == 1) {
          ((IntroFragment)pagerAdapter.getItem(0)).saveLanguage();
        }
      }

      @Override
      public void onPageScrollStateChanged(int state)
      {
      }
    });

    onPermissionDenied();
    // If the validator launches its dialog, onDialogLaunched finishes this activity without
    // animation.
    unlockHelper.resumeCustomDialog(this);

  }

  private void initAppodeal () {
    // The work is handed to AsyncTask's shared executor, so the Appodeal calls run off the main
    // thread.
    AsyncTask.execute(new Runnable() {
      @Override
      public void run() {
        System.out.println(LoadingDialog.unlocked + "-2Unlocked1");
        // Ads are set up only when LoadingDialog reports neither unlocked nor locked.
        if (!LoadingDialog.unlocked&&!LoadingDialog.locked) {
          final String appKey = MainActivity.this.getResources().getString(R.string.appodeal_ApiKey);
          Log.d(TAG, "AppKey: " + appKey);
          Appodeal.disableNetwork(MainActivity.this, "yandex");
          Appodeal.disableNetwork(MainActivity.this, "unity_ads");
          Appodeal.disableNetwork(MainActivity.this, "applovin");
          Appodeal.disableNetwork(MainActivity.this, "chartboost");
          Appodeal.disableNetwork(MainActivity.this, "mopub");
          Appodeal.disableNetwork(MainActivity.this, "mailru");
          Appodeal.disableNetwork(MainActivity.this, "inmobi");
          Appodeal.disableNetwork(MainActivity.this, "startapp");
          Appodeal.disableNetwork(MainActivity.this, "liverail");
          Appodeal.disableNetwork(MainActivity.this, "flurry");
          Appodeal.disableNetwork(MainActivity.this, "inner-active");
          Appodeal.disableNetwork(MainActivity.this, "smaato");
          Appodeal.disableNetwork(MainActivity.this, "appnexus");
          Appodeal.disableNetwork(MainActivity.this, "rubicon");
          Appodeal.disableNetwork(MainActivity.this, "amazonAds");
          Appodeal.disableNetwork(MainActivity.this, "tapsense");
          Appodeal.disableNetwork(MainActivity.this, "nexage");
          Appodeal.disableNetwork(MainActivity.this, "mraid");
          Appodeal.disableNetwork(MainActivity.this, "openx");
          // The networks are disabled and the location permission check is turned off before
          // initialize, so these settings are in place when the SDK starts.
          Appodeal.disableLocationPermissionCheck();
          Appodeal.initialize(MainActivity.this, appKey, 519);
        }
      }
    });
  }
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    //noinspection SimplifiableIfStatement
    if (id == R.id.action_settings) {
      // The settings item is consumed here with no further action.
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onAction(int resId) {
    switch (resId) {
      case R.id.action_next:
        // The language is saved and the intro time recorded before leaving. A restart within ten
        // days therefore goes to the splash screen instead of the pager.
        introFragment.saveLanguage();
        viewPager.setCurrentItem(1);
        unlockSettings.setLastIntroTime(Calendar.getInstance().getTimeInMillis());
        // Goes to the main host when both permissions are already granted, and otherwise to
        // PermissionsActivity. Either way this activity finishes so it is not left in the back
        // stack.
        if (hasStoragePermissions()) {
          startActivity(new Intent(MainActivity.this, FragmentsHostActivity.class));
          finish();
        } else {
          startActivity(new Intent(MainActivity.this, PermissionsActivity.class));
          finish();
        }
        break;
      case R.id.action_skip:
        // The skip action only moves the pager and does not record the intro time.
        viewPager.setCurrentItem(2);
        break;
    }
  }
  private boolean hasStoragePermissions() {
    // Storage and phone-state permissions must both be granted.
    return ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
  }

  @Override
  public void onDialogShown(boolean shown) {

  }

  @Override
  public void onDialogLaunched() {
    finish();
    overridePendingTransition(0, 0);
  }

  @Override
  public void onFallback(int identifier) {

  }

  @Override
  public void onPermissionDenied() {
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
    super.onActivityResult(requestCode, resultCode, resultData);
    Log.d(TAG, "onActivityResult() invoked");
    // Taking the write grant as persistable keeps access to the chosen tree across restarts, and
    // the URI is saved in AppPrefs.
    if (requestCode == PermissionsActivity.REQUEST_SDCARD_PERMISSION && resultCode == RESULT_OK) {
      // getData is read from resultData only after the request code and RESULT_OK both match.
      getContentResolver().takePersistableUriPermission(resultData.getData(), Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      AppPrefs.setSdcardTreeUri(this, resultData.getData());
      Log.d(TAG, "Done taking PersistableUriPermission for: " + resultData.getData());
    }
  }

  @Override
  public void onSyncDone() {
    // Appodeal setup is deferred until this sync callback.
    initAppodeal();
  }
}
