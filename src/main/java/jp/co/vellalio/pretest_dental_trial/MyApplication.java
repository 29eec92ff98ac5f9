/*
 * Created once per process, it builds the shared managers and loads the question data before any
 * screen runs, and screens reach them through the getters. It also holds at most one loaded
 * interstitial ad: PrepareInterstitialAd fills it when a load finishes, getInterstitialAd returns
 * it or null, and clearInterstitial empties it so a new load is needed.
 */
package jp.co.vellalio.pretest_dental_trial;

import android.app.Application;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Holds the managers every screen shares, and the interstitial ad shown when a test is left.
 */
public class MyApplication extends Application {
    private SettingManager settingManager;
    private QuestionManager questionManager;
    private BookMarkManager bookMarkManager;
    private NetWorkManager netWorkManager;
    private InterstitialAd interstitialAd;

    @Override
    public void onCreate() {
        super.onCreate();
        // BookMarkManager and NetWorkManager read the managers made before them.
        settingManager = new SettingManager(this);
        questionManager = new QuestionManager(this);
        // Questions are loaded here once, before the managers that follow are built.
        questionManager.LoadQuestionData();
        bookMarkManager = new BookMarkManager(this);
        netWorkManager = new NetWorkManager(this);
    }

    public SettingManager getSettingManager() {
        return settingManager;
    }

    public QuestionManager getQuestionManager() {
        return questionManager;
    }

    public BookMarkManager getBookmarkManeger() {
        return bookMarkManager;
    }

    public NetWorkManager getNetWorkManager() {
        return netWorkManager;
    }

    /**
     * Loading is asynchronous; each successful load replaces the held ad, and a failed load leaves
     * the field unchanged.
     */
    public void PrepareInterstitialAd() {
        InterstitialAd.load(this, getString(R.string.interstitial_ad_unit_id), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }
                });
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public void clearInterstitial() {
        interstitialAd = null;
    }
}
