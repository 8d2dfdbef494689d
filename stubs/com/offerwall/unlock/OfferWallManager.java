package com.offerwall.unlock;

import android.app.Activity;

/**
 * Stand-in for the offer-wall unlock SDK (an ad and unlock service, not rebuilt here). It takes the
 * settings it is built with and answers that nothing is unlocked.
 */
public class OfferWallManager {
    /** The unlock state the app reads as offerWall.a.d(). */
    public final UnlockState a = new UnlockState();

    public OfferWallManager(Activity activity, String sdkKey, String appId, String appSecret,
                            String offerWallName, String unlockedKey, String earnName, String sdkKey2,
                            int pointsToUnlock, String pointsKey, String prefsName, String placementId,
                            String unlockKey, int unlockDays, boolean firstOption, boolean secondOption,
                            boolean thirdOption, int retries, String unlockedDateKey, String fbExpireKey) {
    }

    /** Opens the offer wall where credits are earned: no offers here, so nothing opens. */
    public void showOfferWall() {
    }

    public static class UnlockState {
        /** Whether an offer-wall unlock is active: never, here. */
        public boolean d() {
            return false;
        }
    }
}
