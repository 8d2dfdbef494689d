/*
 * Builds a full-screen message from intent extras: a heading, a footer text, an image and click
 * targets. The content is chosen by the first true flag among appLock, expired, pre, custom and
 * push, checked in that order. Image URLs are picked per screen density and fetched by
 * BitmapLoader, which shows the shared LoadingDialog until the download ends. The skip button,
 * hidden in the appLock and expired cases, runs the same ten-day first-run check as
 * SplashScreenActivity and opens MainActivity or FragmentsHostActivity. Several paths reset the
 * launch count or change appConfig flags before leaving.
 */
package lorbelor.playmee.musicplayer.pro.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import lorbelor.playmee.musicplayer.pro.FragmentsHostActivity;
import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.activities.ActivitySettings;
import lorbelor.playmee.musicplayer.pro.activities.AdBaseActivity;
import lorbelor.playmee.musicplayer.pro.ui.TypefaceTextView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class StartDialog extends AdBaseActivity {
	private TypefaceTextView skipButton;
	private TypefaceTextView clickHereView;
	private ImageView imageView;
	private boolean timeExpired=false;
	/**
	 * Set true once setup finishes, and false by each click handler before it navigates.
	 */
	protected boolean isClickable;
	@Override
	public boolean shouldShowAds() {
		return false;
	}

	@Override
	public void closeScreen()
	{
		Log.d("OnBack","DebugOutOn");
		// finishAffinity closes this activity and the activities below it in the task that share
		// its affinity.
		ActivityCompat.finishAffinity(StartDialog.this);
	}




	@Override
    protected String getScreenTitle() {
        return "Dialog";
    }

    @Override
    public int getLayoutId() {
        return R.layout.start_dialog;
    }

    private void showImage(Bitmap bitmap){
    	// A null bitmap, as returned after a failed download, clears the image.
    	imageView.setImageBitmap(bitmap);
    }
	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no extras none of the branches below run, so only the skip button gets a handler
		// and the texts keep their layout values.
		final Bundle extras=getIntent().getExtras();
		// These stay empty in the push case when no entry matches the device language or the JSON
		// cannot be parsed.
		String head="",bottomhead="";
		skipButton=(TypefaceTextView)findViewById(R.id.skipButton);
		skipButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isClickable = false;
				long prevDate = appConfig.getFirstRunTime();

				Calendar current_calendar_date = Calendar.getInstance();
				current_calendar_date.set(Calendar.HOUR_OF_DAY, 0);
				current_calendar_date.set(Calendar.MINUTE, 0);
				current_calendar_date.set(Calendar.SECOND, 0);
				current_calendar_date.set(Calendar.MILLISECOND, 0);


				Calendar date_after_ten_days = Calendar.getInstance();
				date_after_ten_days.setTimeInMillis(prevDate);
				date_after_ten_days.add(Calendar.DAY_OF_YEAR, 10);
				date_after_ten_days.set(Calendar.HOUR_OF_DAY, 0);
				date_after_ten_days.set(Calendar.MINUTE, 0);
				date_after_ten_days.set(Calendar.SECOND, 0);
				date_after_ten_days.set(Calendar.MILLISECOND, 0);

				Log.e("Comapre","Current date"+formatTimestamp(current_calendar_date.getTime())+" Date after ten days"+formatTimestamp(date_after_ten_days.getTime()));
				// Expired from the eleventh day after the first run: a first run on day D sets the
				// limit to day D+10 at midnight, and only a later midnight is greater.
				if(current_calendar_date.getTimeInMillis()>date_after_ten_days.getTimeInMillis()){

					timeExpired=true;
				}else{
					timeExpired=false;
				}

                Log.d("TimeIsFragment",""+timeExpired);
				if(timeExpired){
					// MainActivity gets isFragment=true only on the expired path.
					Intent intent=new Intent(StartDialog.this,MainActivity.class);
					intent.putExtra("isFragment",true);
					startActivity(intent);
				}else {


					Intent intent = new Intent(StartDialog.this, FragmentsHostActivity.class);
					startActivity(intent);


				}
				// Finishes on both paths so back does not return here.
				finish();
			}
		});
		isClickable = true;
		clickHereView=(TypefaceTextView)findViewById(R.id.clickhere);
		TypefaceTextView headView=(TypefaceTextView)findViewById(R.id.headingDialog);
		TypefaceTextView bottomView=(TypefaceTextView)findViewById(R.id.bottomDialog);

	    // Only the first matching flag applies; a bundle with both appLock and custom set shows
	    // the appLock variant.
	    if(extras!=null) {


			if (extras.getBoolean("appLock", false)) {

				// INVISIBLE keeps the button's space in the layout, unlike the GONE used for the
				// image in the expired case.
				skipButton.setVisibility(View.INVISIBLE);
				appConfig.setLaunchCount(0);
				head = extras.getString("head");
				bottomhead = extras.getString("bottomhead");
				final String url = extras.getString("url");
				headView.setText(head);
				bottomView.setText(bottomhead);
				clickHereView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Saves the lock state for this URL before opening it in a viewer; this
						// screen stays open underneath.
						appConfig.saveAppLockState(url,0,true);
						isClickable=false;
						Intent intent =new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
					}
				});

				imageView=(ImageView)findViewById(R.id.imageView);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						appConfig.saveAppLockState(url,0,true);
						isClickable=false;
						Intent intent =new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
					}
				});
				int dpi=getDisplayDensity();
				Log.d("WHATDPI",dpi+"");
				// Matches exactly: 120, 160, 240 and 320 dpi use the ldpi, mdpi, hdpi and xhdpi
				// extras; anything else, such as 480 dpi, falls to the image extra.
				switch (dpi){
					case DisplayMetrics.DENSITY_LOW:  new BitmapLoader().execute(extras.getString("ldpi"));break;
					case DisplayMetrics.DENSITY_MEDIUM: new BitmapLoader().execute(extras.getString("mdpi"));break;
					case DisplayMetrics.DENSITY_HIGH: new BitmapLoader().execute(extras.getString("hdpi"));break;
					case DisplayMetrics.DENSITY_XHIGH: new BitmapLoader().execute(extras.getString("xhdpi"));break;
					default: new BitmapLoader().execute(extras.getString("image"));break;
				}
			} else if (extras.getBoolean("expired", false)) {

				// No image is loaded in this case, so the loading dialog never shows.
				head = extras.getString("head");
				bottomhead = extras.getString("bottomhead");
				clickHereView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens this app's Play Store listing, built from the package name.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() + "&hl=en"));
						startActivity(intent);
					}
				});
				headView.setText(head);
				bottomView.setText(bottomhead);
				imageView = (ImageView) findViewById(R.id.imageView);
				imageView.setVisibility(View.GONE);
				skipButton.setVisibility(View.INVISIBLE);


			} else if (extras.getBoolean("pre", false)) {
				// Uses a bundled drawable, so nothing is downloaded; both click targets open
				// ActivitySettings with needCredits, but only the image click resets the launch
				// count.
				System.out.println("Pre");
				head = extras.getString("head");
				bottomhead = extras.getString("bottomhead");
				headView.setText(head);
				bottomView.setText(bottomhead);
				clickHereView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						isClickable = false;
						Intent intent = new Intent(StartDialog.this, ActivitySettings.class);
						intent.putExtra("needCredits", true);
						// CLEAR_TOP reuses an existing ActivitySettings in the task and closes the
						// activities above it.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				});
				imageView = (ImageView) findViewById(R.id.imageView);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						isClickable = false;
						appConfig.setLaunchCount(0);
						Intent intent = new Intent(StartDialog.this, ActivitySettings.class);
						intent.putExtra("needCredits", true);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				});
				imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pre_dialog));
			} else if (extras.getBoolean("custom", false)) {
				System.out.println(extras.getString("head") + "-.");

				// Same layout as appLock, but the skip button stays visible and a click turns the
				// custom dialog off instead of saving a lock state.
				appConfig.setLaunchCount(0);
				head = extras.getString("head");
				bottomhead = extras.getString("bottomhead");
				final String url = extras.getString("url");
				headView.setText(head);
				bottomView.setText(bottomhead);
				clickHereView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						isClickable = false;
						// Cleared before the URL is opened, so the flag is already off even if
						// starting the viewer throws.
						appConfig.setShowCustomDialog(false);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
					}
				});
				imageView = (ImageView) findViewById(R.id.imageView);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						isClickable = false;
						appConfig.setShowCustomDialog(false);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
					}
				});

				int dpi = getDisplayDensity();
				Log.d("WHATDPI", dpi + "");
				switch (dpi) {
					case DisplayMetrics.DENSITY_LOW:
						new BitmapLoader().execute(extras.getString("ldpi"));
						break;
					case DisplayMetrics.DENSITY_MEDIUM:
						new BitmapLoader().execute(extras.getString("mdpi"));
						break;
					case DisplayMetrics.DENSITY_HIGH:
						new BitmapLoader().execute(extras.getString("hdpi"));
						break;
					case DisplayMetrics.DENSITY_XHIGH:
						new BitmapLoader().execute(extras.getString("xhdpi"));
						break;
					default:
						new BitmapLoader().execute(extras.getString("image"));
						break;
				}
			} else if (extras.getBoolean("push", false)) {
				// The bottomhead extra holds a JSON array of strings shaped title,text,language;
				// the first entry whose language equals the device's fills head and bottomhead.
				appConfig.setLaunchCount(0);
                    try {
						JSONArray currency = new JSONArray(extras.getString("bottomhead"));
						for (int i = 0; i < currency.length(); i++) {
							// each entry is "title,text,language"
							String[] tittleAndTex= currency.getString(i).split(",");
							// Entries with fewer than three comma-separated fields are skipped; a
							// comma inside the title or text shifts the fields, so those parts
							// must contain no commas.
							if(tittleAndTex.length<3){
								continue;
							}
							// Example: on a device whose default language is es, the array
							// ["Hi,Welcome,en","Hola,Bienvenido,es"] gives head Hola and
							// bottomhead Bienvenido.
							if(tittleAndTex[2].equals(Locale.getDefault().getLanguage())) {
								head = tittleAndTex[0];
								bottomhead = tittleAndTex[1];
								break;
							}
						}


					} catch (JSONException e) {
						e.printStackTrace();
					}

				headView.setText(head);
				bottomView.setText(bottomhead);
				imageView = (ImageView) findViewById(R.id.imageView);

				clickHereView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						isClickable = false;
						// An isTaketoEarn value of "1" sends the user to MainActivity; any other
						// value opens ActivitySettings with needCredits set.
						if (getIntent().getExtras().getString("isTaketoEarn").equals("1")) {


							Intent intent = new Intent(StartDialog.this, MainActivity.class);

							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						} else {

							Intent intent = new Intent(StartDialog.this, ActivitySettings.class);
							intent.putExtra("needCredits", true);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}
					}
				});
				imageView = (ImageView) findViewById(R.id.imageView);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						isClickable = false;
						if (getIntent().getExtras().getString("isTaketoEarn").equals("1")) {


							Intent intent = new Intent(StartDialog.this, MainActivity.class);

							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						} else {

							Intent intent = new Intent(StartDialog.this, ActivitySettings.class);
							intent.putExtra("needCredits", true);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}
					}
				});
				// Uses the same density-to-extra mapping as the appLock and custom cases.
				int dpi = getDisplayDensity();
				switch (dpi) {
					case DisplayMetrics.DENSITY_LOW:
						new BitmapLoader().execute(extras.getString("ldpi"));
						break;
					case DisplayMetrics.DENSITY_MEDIUM:
						new BitmapLoader().execute(extras.getString("mdpi"));
						break;
					case DisplayMetrics.DENSITY_HIGH:
						new BitmapLoader().execute(extras.getString("hdpi"));
						break;
					case DisplayMetrics.DENSITY_XHIGH:
						new BitmapLoader().execute(extras.getString("xhdpi"));
						break;
					default:
						new BitmapLoader().execute(extras.getString("image"));
						break;
				}
			}
		}

	}

	private int getDisplayDensity() {
		// Reads densityDpi of the default display, the value the switches compare with the
		// DisplayMetrics density constants.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.densityDpi;
	}

	/**
	 * onPreExecute shows LoadingDialog on the UI thread, doInBackground downloads, and
	 * onPostExecute dismisses the dialog and shows the result; an AsyncTask instance can run only
	 * once, so each load creates a new one.
	 */
	public class BitmapLoader extends AsyncTask<String, Void, Bitmap>{

		@Override
		protected Bitmap doInBackground(String... inputs) {
			return loadBitmap(inputs);
		}

		protected void showBitmap(Bitmap bitmap) {
			// Runs on the UI thread, where the ImageView may be touched.
			LoadingDialog.dismiss();
			showImage(bitmap);

		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			showBitmap(bitmap);
		}

		/**
		 * Only the first argument is used; any further URLs passed to execute are ignored.
		 */
		protected Bitmap loadBitmap(String... inputs) {
			//download bitmap
			return downloadBitmap(inputs[0]);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();


			LoadingDialog.show(StartDialog.this, "Loading...");
		}
		/**
		 * Returns null on any exception, including a missing URL extra or a network error, and
		 * also when the stream is not a decodable image, since decodeStream returns null in that
		 * case.
		 */
		private Bitmap downloadBitmap(String url) {
			Bitmap bitmap = null;
			InputStream in = null;
			BufferedInputStream buf = null;
			try {
				in = new URL(url).openStream();
				buf = new BufferedInputStream(in);

				bitmap = BitmapFactory.decodeStream(buf);

				if ( in != null) {
					in.close();
				}
				if ( buf != null) {
					buf.close();
				}
			} catch (Exception e) {
				Log.e("Error reading file", e.toString());
				bitmap = null;
			}

			return bitmap;
		}


	}
}
