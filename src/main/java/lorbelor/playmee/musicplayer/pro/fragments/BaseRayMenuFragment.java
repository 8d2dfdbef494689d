/*
 * Base for fragments that show a radial ray menu and swap it, by fade animations, with a search
 * panel or a second-layer panel. toggleRayMenu fades out whichever panel is visible, and when that
 * fade ends the ray menu fades back in. If no panel is visible, the menu fades in directly.
 * Search, settings and sort first fade the menu out through runAfterFade, then run their step. It
 * also checks whether a track's file can be written through the stored SD-card tree URI, and asks
 * the user to pick that tree. Subclasses supply the sort listener and may override the
 * onSearchClosed and onRayMenuShown hooks.
 */
package lorbelor.playmee.musicplayer.pro.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.provider.DocumentFile;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.activities.ActivitySettings;
import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;
import lorbelor.playmee.musicplayer.pro.dialogs.SortDialog;
import lorbelor.playmee.musicplayer.pro.dialogs.ThemedDialog;
import lorbelor.playmee.musicplayer.pro.message.MessageHelper;
import lorbelor.playmee.musicplayer.pro.message.MessageStyle;
import lorbelor.playmee.musicplayer.pro.raymenu.RayMenu;
import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;
import lorbelor.playmee.musicplayer.pro.promo.SdCardHelper;

import java.io.File;

public abstract class BaseRayMenuFragment extends Fragment {

	private static final String TAG = BaseRayMenuFragment.class.getSimpleName();
    /**
     * Passed unchanged to each SortDialog that showSortDialog opens.
     */
    protected int sortMode;
    /**
     * Must be assigned before any toggle, search, settings or sort call, because fadeInRayMenu and
     * runAfterFade use it without a null check.
     */
    protected RayMenu rayMenu;

    /**
     * fillAfter keeps the final zero alpha after the animation ends, so the view stays transparent
     * but still takes layout space until clearAnimation or another animation replaces it.
     */
    protected Animation createFadeOutAnimation(long duration) {
        Animation fadeOut = new AlphaAnimation( 1, 0 );
        fadeOut.setInterpolator( (new AccelerateInterpolator() ) );
        fadeOut.setFillAfter( true );
        fadeOut.setDuration( duration );
        return fadeOut;
    }

    protected Animation createFadeInAnimation(long duration) {
        Animation fadeIn = new AlphaAnimation( 0, 1 );
        fadeIn.setInterpolator( (new AccelerateInterpolator() ) );
        fadeIn.setFillAfter( true );
        fadeIn.setDuration( duration );
        return fadeIn;
    }

    protected void showMessage(String message) {
        MessageHelper.cancelAll();
        MessageHelper.make(
                getActivity(),
                message,
                MessageStyle.DEFAULT)
                .show();
    }

    /**
     * Returns true only when an SD-card tree URI is stored and SdCardHelper resolves a writable
     * DocumentFile for the track's path. A missing URI or a null DocumentFile gives false. The
     * parsed Uri serves only as a presence check, because the lookup goes by the file path.
     */
    protected boolean canWriteTo(MediaTrack trackToDelete) {
        boolean canWrite = false;
        String deletableUri = AppPrefs.getSdcardTreeUri(getActivity());
        Uri mUri = deletableUri != null ? Uri.parse(deletableUri) : null;
        if (mUri != null) {
            File trackLocation = new File(trackToDelete.getPath());
            DocumentFile documentFile = SdCardHelper.getDocumentFile(getActivity(), trackLocation, false);
            if (documentFile != null) {
                canWrite = documentFile.canWrite();
            }
        }
        return canWrite;
    }

    /**
     * Reuses the delete dialog layout with its heading and title texts replaced. Cancel only
     * dismisses the dialog and shows the denial message.
     */
    protected void showSdCardPermissionDialog() {
        final Dialog dialog = new ThemedDialog(getContext(), 200f);
        dialog.setContentView(R.layout.dialoge_delete);
        dialog.show();
        ((TextView) dialog.findViewById(R.id.heading)).setText(getString(R.string.request_permission));
        ((TextView) dialog.findViewById(R.id.title)).setText(getString(R.string.select_sdcard));
        Button buttonYes = dialog.findViewById(R.id.dBOK);
        Button buttonNo = dialog.findViewById(R.id.dBCancel);
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showMessage(getString(R.string.denied_permission));
            }
        });
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                // The chosen folder comes back through this fragment's onActivityResult under
                // request code 654, so the handler there must use the same number.
                startActivityForResult(intent, 654);
            }
        });
    }

    /**
     * The search container is checked first, then the second layer. If both are visible, only the
     * search container fades out this time. With a null fragment view nothing happens.
     */
    protected void toggleRayMenu() {
        Log.d(TAG, "showRayMenu");
        View fragmentView = getView();
        if (fragmentView != null) {
            View searchView = fragmentView.findViewById(R.id.raySearchContainer);
            if (searchView != null && searchView.getVisibility() == View.VISIBLE) {
                fadeOutView(searchView);
            } else {
                View secondLayer = fragmentView.findViewById(R.id.raySecondLayerContainer);
                if (secondLayer != null && secondLayer.getVisibility() == View.VISIBLE) {
                    fadeOutView(secondLayer);
                } else {
                    fadeInRayMenu();
                }
            }
        }
    }

    /**
     * clearAnimation after GONE drops the held zero alpha, so the view shows at full opacity when
     * made visible again. The ray menu fades in after every panel close, search or not.
     */
    private void fadeOutView(final View view) {
        view.startAnimation(createFadeOutAnimation(500));
        view.getAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                view.clearAnimation();
                if (view.getId() == R.id.raySearchContainer) {
                    EditText searchBox = view.findViewById(R.id.search_box);
                    if (searchBox != null) {
                        searchBox.clearFocus();
                        searchBox.setVisibility(View.GONE);
                        // Hides the soft keyboard that the search box may have raised. Clearing
                        // focus alone would leave it on screen.
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
                        // Called only when the closed panel is the search container and it holds a
                        // search box.
                        onSearchClosed();
                    }
                }
                fadeInRayMenu();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    /**
     * No-op hook that subclasses may override to react when search closes.
     */
    protected void onSearchClosed() {

    }

    private void fadeInRayMenu() {
        Log.d(TAG, "Fading in ray menu");
        rayMenu.startAnimation(createFadeInAnimation(800));
        rayMenu.getAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // The hint animation is built before switchState(true), so it reflects the
                // collapsed state.
                if (!rayMenu.rayLayout.isExpanded()) {
                    // rayMenu fields are touched directly, so this code depends on rayLayout and
                    // hintView existing when the fade-in ends.
                    rayMenu.hintView.startAnimation(
                            rayMenu.createHintAnimation(rayMenu.rayLayout.isExpanded())
                    );
                    rayMenu.rayLayout.switchState(true);
                }
                // Runs after every fade-in, whether or not the layout state was switched.
                onRayMenuShown();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    /**
     * No-op hook that subclasses may override.
     */
    protected void onRayMenuShown() {

    }

    /**
     * The menu is only faded, not hidden, so fillAfter keeps it transparent until a later
     * fadeInRayMenu, for example from toggleRayMenu.
     */
    protected void runAfterFade(long duration, final Runnable action) {
        rayMenu.startAnimation(createFadeOutAnimation(duration));
        rayMenu.getAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting runs the action on a later pass of the current looper instead of inside
                // the animation callback.
                new Handler().post(action);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    /**
     * The fade out takes 500 ms, then the container and its box are made visible and fade in over
     * 500 ms. toggleRayMenu later fades the panel out and restores the menu.
     */
    protected void showSearch() {
        runAfterFade(500, new Runnable() {
            @Override
            public void run() {
                View fragmentView = getView();
                if (fragmentView != null) {
                    View searchView = fragmentView.findViewById(R.id.raySearchContainer);
                    if (searchView != null) {
                        searchView.setVisibility(View.VISIBLE);
                        View searchBox = searchView.findViewById(R.id.search_box);
                        searchBox.setVisibility(View.VISIBLE);
                        searchView.startAnimation(createFadeInAnimation(500));
                    }
                }
            }
        });
    }

    protected void openSettings() {
        // The menu is left faded when the settings screen starts.
        runAfterFade(1000, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getActivity(), ActivitySettings.class);
                startActivity(intent);
            }
        });
    }

    protected void showSortDialog() {
        Log.d(TAG, "onClick showSortDialog");
        runAfterFade(1000, new Runnable() {
            @Override
            public void run() {
                new SortDialog(sortMode)
                        .setListener(getSortListener())
                        .show(getActivity());
            }
        });
    }

    /**
     * Supplies the listener attached to every SortDialog this fragment opens.
     */
    protected abstract SortDialog.Listener getSortListener();
}
