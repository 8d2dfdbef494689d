/*
 * Looks up the views of a native ad item layout once and keeps them in a holder. The title and the
 * call-to-action button get one shared custom typeface.
 */
package lorbelor.playmee.musicplayer.pro.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.ui.TypefaceTextView;

public class NativeAdHolder {
    RelativeLayout nativeItem;
    ImageView adImage;
    TypefaceTextView adTitle;
    Button callToActionButton;
    RatingBar adRatingBar;
    /**
     * Shared by all holders: it is created from the assets on the first bind and reused by every
     * later bind.
     */
    static Typeface typeface;

    public static NativeAdHolder bind(final Context context, final View view) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.Typeface_JosefinSans_Regular));
        }
        NativeAdHolder holder = new NativeAdHolder();
        holder.nativeItem = view.findViewById(R.id.native_item);
        holder.adTitle = view.findViewById(R.id.ad_title);
        holder.adTitle.setTypeface(typeface);
        holder.adRatingBar = view.findViewById(R.id.ad_rating_bar);
        // Disabled so the rating bar only shows a rating and does not react to touches.
        holder.adRatingBar.setEnabled(false);
        holder.adImage = view.findViewById(R.id.ad_image_view);
        holder.callToActionButton = view.findViewById(R.id.call_to_action_button);
        holder.callToActionButton.setTypeface(typeface);
        return holder;
    }
}
