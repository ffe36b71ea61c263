/*
 * Keeps at most one RewardedAd cached in a single shared instance, with an isLoading flag so that
 * at most one load is in flight. onReadyToLogin starts the ads SDK and the first load.
 * doWatchAdMob takes the cached ad, shows it, reports the outcome through RGCallBackFunction, and
 * starts the next load once the ad closes. All calls use BaseActivity.current as their context.
 */
package com.velvatro.helper;

import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.velvatro.BaseActivity;
import com.velvatro.RGInerface.RGCallBackFunction;

import org.json.JSONObject;

/**
 * Rewarded video ads through AdMob: one ad is kept loaded, and the next one loads after each show.
 */
public class AdHelper {
    private static final String TAG = "AdHelper";
    private static AdHelper _instance;

    private RewardedAd mRewardedAd;
    /**
     * Both load callbacks clear this flag, so after a failed load the next call can try again;
     * nothing retries on its own.
     */
    private boolean isLoading = false;

    public static AdHelper getInstance() {
        if (_instance == null) {
            _instance = new AdHelper();
        }
        return _instance;
    }

    /**
     * The first call sets up the ads SDK; every call loads an ad unless one is loaded or loading.
     */
    public void onReadyToLogin(boolean isNew) {
        if (isNew) {
            MobileAds.initialize(BaseActivity.current);
        }
        loadRewardedAd();
    }

    private void loadRewardedAd() {
        if (mRewardedAd != null || isLoading) {
            return;
        }
        isLoading = true;
        RewardedAd.load(BaseActivity.current, DistributionHelper.AdMobRewardedAdUnitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                isLoading = false;
                mRewardedAd = rewardedAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                isLoading = false;
                Log.w(TAG, "rewarded ad failed to load: " + loadAdError.getMessage());
            }
        });
    }

    /**
     * onComplete with the reward as JSON when it is earned, onCancel when the ad closes without
     * one, onError when no ad is loaded.
     */
    public void doWatchAdMob(final RGCallBackFunction callback) {
        if (mRewardedAd == null) {
            // Reports the error and then starts a load, so a later call may find an ad ready.
            callback.onError("no rewarded ad loaded");
            loadRewardedAd();
            return;
        }
        // A one-element array lets the reward lambda set a flag that the dismiss callback reads.
        final boolean[] earned = {false};
        RewardedAd rewardedAd = mRewardedAd;
        // The cache is cleared before showing, so an ad is shown only once, and loadRewardedAd is
        // free to fetch the next one.
        mRewardedAd = null;
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // onCancel is sent only if the reward callback has not set the flag by the time
                // the ad is dismissed.
                if (!earned[0]) {
                    callback.onCancel();
                }
                loadRewardedAd();
            }
        });
        rewardedAd.show(BaseActivity.current, rewardItem -> {
            earned[0] = true;
            // Produces JSON such as {"type":"coins","amount":10}; if put fails the exception is
            // only logged, so onComplete may receive partial JSON.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("type", rewardItem.getType());
                jsonObject.put("amount", rewardItem.getAmount());
            } catch (Exception e) {
                Log.d(TAG, "reward Exception");
            }
            callback.onComplete(jsonObject.toString());
        });
    }
}
