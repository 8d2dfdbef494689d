package lorbelor.playmee.musicplayer.pro.ads;

import android.content.Context;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Asks the ad SDK for native ads and hands each one to the registered lists; the adapters take
 * the ads for their ad rows through nextAd.
 */
public class NativeAdController {

    private static NativeAdController instance;

    private final List<AdListener> listeners = new ArrayList<>();
    private final LinkedList<NativeAd> ads = new LinkedList<>();
    private NativeAd lastAd;

    public interface AdListener {
        void onNewAd(NativeAd nativeAd);
    }

    public static synchronized NativeAdController getInstance(Context context) {
        return getInstance();
    }

    public static synchronized NativeAdController getInstance() {
        if (instance == null) {
            instance = new NativeAdController();
        }
        return instance;
    }

    public void registerListener(Context context, AdListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        for (NativeAd ad : Appodeal.getNativeAds(1)) {
            deliver(ad);
        }
    }

    public void unregisterListener(AdListener listener) {
        listeners.remove(listener);
    }

    /**
     * The next unused ad; once all are used, the last one again.
     */
    public NativeAd nextAd() {
        if (!ads.isEmpty()) {
            lastAd = ads.removeFirst();
        }
        return lastAd;
    }

    private void deliver(NativeAd ad) {
        ads.add(ad);
        for (AdListener listener : new ArrayList<>(listeners)) {
            listener.onNewAd(ad);
        }
    }
}
