/*
 * Abstract TextView that logs an analytics event when it is attached to a window and another on
 * each click, then forwards the click. The constructor installs a single wrapper listener through
 * the superclass, and the overridden setOnClickListener only stores the caller's listener for that
 * wrapper to call. A listener set with setInternalOnClickListener takes priority, so the caller's
 * listener runs only when no internal one is set. The constructor also applies a font asset named
 * by the customTypeface attribute, and the loaded typeface is cached in a static map shared by
 * every instance.
 */
package lorbelor.playmee.musicplayer.pro.login;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;

import lorbelor.playmee.musicplayer.pro.R;

public abstract class FacebookTextBase extends TextView {
  /**
   * Keyed by asset file name, so each font file is loaded from assets once and then reused by
   * later views. It is created lazily by the first constructor that runs.
   */
  public static HashMap<String, Typeface> typefaceCache;
  private String impressionEvent;
  private String clickEvent;
  /**
   * Listener given by callers through setOnClickListener; it is called by the wrapper rather than
   * registered with the view.
   */
  private View.OnClickListener clickListener;
  /**
   * When set, this listener replaces clickListener for every click.
   */
  private View.OnClickListener internalClickListener;
  private Fragment fragment;

  public FacebookTextBase(Context context) {
    this(context, null, 0);
  }

  public FacebookTextBase(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FacebookTextBase(final Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // init runs before the font attribute is read, so the click wrapper is in place even when no
    // custom typeface is given.
    this.init();
    if (typefaceCache == null) {
      typefaceCache = new HashMap<>();
    }

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypefaceTextView);
    if (a != null) {
      // The attribute names the font asset. With no value the default typeface stays.
      String fontFileAssetName = a.getString(R.styleable.TypefaceTextView_customTypeface);
      if (fontFileAssetName != null) {
        Typeface tf;
        // A hit reuses the Typeface instance already in the cache, so views sharing a font share
        // one object.
        if (typefaceCache.containsKey(fontFileAssetName)) {
          tf = typefaceCache.get(fontFileAssetName);
        } else {
          tf = Typeface.createFromAsset(context.getAssets(), fontFileAssetName);
          typefaceCache.put(fontFileAssetName, tf);
        }
        this.setTypeface(tf);
      }
      // The TypedArray is recycled only after the font name has been read from it.
      a.recycle();
    }
  }

  protected abstract int getDefaultRequestCode();

  public Fragment getFragment() {
    return this.fragment;
  }

  public void setFragment(Fragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void setOnClickListener(View.OnClickListener onClickListener) {
    this.clickListener = onClickListener;
  }

  public int getRequestCode() {
    // Returns the subclass's default request code.
    return this.getDefaultRequestCode();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Edit mode is the layout preview, where no impression is logged.
    if (!this.isInEditMode()) {
      this.logImpression(this.getContext());
    }

  }

  protected Activity getActivity() {
    Object context = this.getContext();

    // Unwraps nested ContextWrappers until an Activity is found or the chain ends with a context
    // that is not a wrapper. For example, a ContextThemeWrapper around an Activity yields that
    // Activity after one step.
    while (!(context instanceof Activity) && context instanceof ContextWrapper) {
      context = ((ContextWrapper)context).getBaseContext();
    }

    if (!(context instanceof Activity)) {
      // Reached when the chain ends without an Activity, such as when the view was built from the
      // application context.
      throw new FacebookException("Unable to get Activity.");
    } else {
      return (Activity)context;
    }
  }

  protected int getDefaultStyleResource() {
    // Zero is the default when a subclass supplies no style resource.
    return 0;
  }

  protected void init() {
    this.attachClickHandler();
  }

  protected void setInternalOnClickListener(View.OnClickListener onClickListener) {
    this.internalClickListener = onClickListener;
  }

  private void logImpression(Context context) {
    AppEventsLogger.newLogger(context).logSdkEvent(this.impressionEvent, null, null);
  }

  private void logClick(Context context) {
    AppEventsLogger.newLogger(context).logSdkEvent(this.clickEvent, null, null);
  }

  private void attachClickHandler() {
    // Registered through the superclass because this class overrides setOnClickListener to only
    // store the listener.
    super.setOnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View view) {
                                 // The click event is logged before either listener runs.
                                 FacebookTextBase.this.logClick(FacebookTextBase.this.getContext());
                                 if (FacebookTextBase.this.internalClickListener != null) {
                                   FacebookTextBase.this.internalClickListener.onClick(view);
                                 } else if (FacebookTextBase.this.clickListener != null) {
                                   FacebookTextBase.this.clickListener.onClick(view);
                                 }

                               }
                             });
  }
}
