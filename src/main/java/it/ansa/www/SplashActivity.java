/*
 * Runs the startup sequence behind a full-screen splash: a purchase check, then push registration,
 * then data loading. Each step is started from the previous one's completion callback and leaves
 * its result in a field for the next. Once data is loaded the consent dialog is shown, and
 * whatever its outcome, interstitial sources are tried in a fixed order: Ogury, then SmartClip,
 * then a Google Ad Manager interstitial. Three tried flags shared by all ad callbacks decide which
 * source comes next, and every path ends in startApp, which opens the home screen and closes this
 * activity.
 */
package it.ansa.www;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ogury.cm.OguryChoiceManager;
import com.ogury.cm.OguryConsentListener;
import com.ogury.core.OguryError;
import com.peltevel.android.OIS;
import com.peltevel.android.controller.OISinstreamController;

import it.ansa.www.utils.Controller;
import it.ansa.www.utils.IOnCompleted;
import it.ansa.www.utils.Initializer;
import it.ansa.www.utils.OguryAdHelper;
import it.ansa.www.utils.PurchaseInitializer;
import it.ansa.www.utils.PushInitializer;
import it.ansa.www.utils.gcm.FrequencyCapManager;

import java.util.Random;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "SPLASH_ACTIVITY";

    private Initializer initializer;
    private PurchaseInitializer purchaseInitializer;
    private PushInitializer pushInitializer;

    private ProgressBar progressBar;
    private RelativeLayout contenitoreSmartClip;

    private OISinstreamController instreamSDK;

    /**
     * Real screen size in pixels, filled by updateDimension and handed to the SmartClip player,
     * swapped, through updateDimensions.
     */
    private int displayWidth, displayHeight;

    /**
     * Set by the SmartClip willShowAd callback. proceedStart reads it to tell a played ad, which
     * leads to the home screen, from a run with no ad, which falls through to the next source.
     */
    private boolean willShowAd = false;

    /**
     * Results of the purchase and push steps. They stay empty until their callbacks run, and both
     * are then passed to initializer.start.
     */
    private String purchaseId = "";
    private String pushToken = "";

    /**
     * Each flag turns true once its source has been attempted. showInterstitial picks the first
     * source whose flag is still false, and when all three are true it starts the app.
     */
    private Boolean hasOguryBeenTried = false;
    private Boolean hasSmartClipBeenTried = false;
    private Boolean hasGoogleBeenTried = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        progressBar = findViewById(R.id.progressBar1);
        contenitoreSmartClip = findViewById(R.id.smartclipview);

        Controller.getInstance().clickList = 0;

        // Turns on automatic screen tracking for the Analytics tracker held by the application
        // object.
        Tracker mTracker = ((AnsaApplication) getApplication()).getDefaultTracker();
        mTracker.enableAutoActivityTracking(true);

        // Configures the image loader once for the whole app: five download threads at one below
        // normal priority, and a memory cache capped at 2,000,000 bytes that evicts the least
        // frequently used images. FlipperPagerAdapter calls ImageLoader.getInstance() and depends
        // on this init having run.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1000 * 1000))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();

        ImageLoader.getInstance().init(config);

        // Step one: when the purchase check ends, its result is kept and push registration begins.
        // The callback reads pushInitializer, which is only assigned further down, so it works
        // because start is called at the end of onCreate.
        purchaseInitializer = new PurchaseInitializer(this, new IOnCompleted() {
            @Override
            public void onCompleted(final String str) {
                Log.d(TAG, "PURCHASE CHECK COMPLETED: " + str);
                purchaseId = str;
                pushInitializer.start();
            }
        });

        // Step two: the push token is stored, and the data load starts with both earlier results.
        pushInitializer = new PushInitializer(this, new IOnCompleted() {
            @Override
            public void onCompleted(final String str) {
                Log.d(TAG, "PUSH CHECK COMPLETED: " + str);
                pushToken = str;
                initializer.start(purchaseId, pushToken);
            }
        });

        // Step three: the initializer is given the progress bar to show loading. On completion the
        // consent dialog opens, and both an answer and an error lead into the same ad sequence, so
        // a consent failure does not stop startup.
        initializer = new Initializer(this, progressBar, new IOnCompleted() {
            @Override
            public void onCompleted(final String str) {
                Log.d(TAG, "DATA LOADING COMPLETED: " + str);
                OguryChoiceManager.ask(SplashActivity.this, new OguryConsentListener() {
                    @Override
                    public void onComplete(final OguryChoiceManager.Answer answer) {
                        Log.d(TAG, "USER CONSENTED: " + answer.name());
                        showInterstitial();
                    }

                    @Override
                    public void onError(OguryError oguryError) {
                        Log.d(TAG, "USER CONSENT ERROR: " + oguryError);
                        showInterstitial();
                    }
                });
            }
        });

        // Starts the chain. It must stay after the three constructions above, because each
        // callback refers to the next initializer's field.
        purchaseInitializer.start();
    }

    /**
     * Chooses the next ad source purely from the tried flags, falling back one step each time a
     * source gives up; the Controller switches are only logged here. Example: after Ogury fails,
     * hasOguryBeenTried is true and hasSmartClipBeenTried is false, so SmartClip runs next.
     */
    private void showInterstitial() {
        Log.d(TAG, "is Ogury Enabled: " + Controller.getInstance().interstitialOguryEnabled + " " + hasOguryBeenTried);
        Log.d(TAG, "is SmartClip Enabled: " + Controller.getInstance().smartClipEnabled + " " + hasSmartClipBeenTried);
        Log.d(TAG, "is Google Enabled: " + Controller.getInstance().interstitialEnabled + " " + hasGoogleBeenTried);

        if (!hasOguryBeenTried) {
            showOguryInterstitial();
        } else if (!hasSmartClipBeenTried) {
            showSmartClipInterstitial();
        } else if (!hasGoogleBeenTried) {
            showGoogleInterstitial();
        } else {
            startApp();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only the purchase initializer is stopped here; the push and data initializers get no
        // stop call.
        purchaseInitializer.stop();
    }


    /* Ogury */

    private void showOguryInterstitial() {
        // Closing the ad goes straight to the home screen. A failure re-enters showInterstitial,
        // which moves on to SmartClip.
        OguryAdHelper.showOguryInterstitial(SplashActivity.this, "/YOUR_NETWORK_CODE/YOUR_AD_UNIT", new OguryAdHelper.OguryAdListener() {
            @Override
            public void onClose() {
                super.onClose();

                startApp();
            }

            @Override
            public void onFail() {
                super.onFail();
                showInterstitial();
            }
        });

        // Marked as tried once the request is handed off, so the next showInterstitial call skips
        // this source.
        hasOguryBeenTried = true;
    }


    /* SmartClip */

    private void showSmartClipInterstitial() {
        Log.d(TAG, "SMARTCLIP: showSmartClipInterstitial");
        // Builds the instream player inside the smartclipview container. The listener below routes
        // each outcome back into the ad sequence.
        instreamSDK = new OIS(this).instreamController(contenitoreSmartClip);
        instreamSDK.setResponseListener(new OISinstreamController.ResponseListener() {
            @Override
            public void pauseContent(boolean pause) {
            }

            @Override
            public void hideControls() {
            }

            @Override
            public void showControls() {
            }

            // Called when control returns to the app: the screen goes back to portrait and the
            // container is hidden. If willShowAd never fired, no ad played, so SmartClip is marked
            // tried and the next source runs; otherwise the app starts.
            @Override
            public void proceedStart() {
                Log.d(TAG, "SMARTCLIP: PROCEED START");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                contenitoreSmartClip.setVisibility(View.GONE);

                if (!willShowAd) {
                    hasSmartClipBeenTried = true;
                    showInterstitial();
                } else {
                    startApp();
                }
            }

            @Override
            public void proceedEnd() {
            }

            @Override
            public void updateProgress(int position, int duration, int remaining) {
            }

            @Override
            public void linearPreparedToPlay() {
            }

            // A load failure gets the same cleanup as proceedStart and always falls through to the
            // next source.
            @Override
            public void didFailLoad() {
                Log.d(TAG, "SMARTCLIPAD SMARTCLIP FAIL LOAD");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                contenitoreSmartClip.setVisibility(View.GONE);

                hasSmartClipBeenTried = true;
                showInterstitial();
            }

            @Override
            public boolean handleClickThru(String url) {
                Log.d(TAG, "SMARTCLIP handleClickThru " + url);
                return false;
            }

            // The ad is about to play, so the screen is forced to landscape, and the flag records
            // that an ad really ran.
            @Override
            public void willShowAd() {
                willShowAd = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                Log.d(TAG, "SMARTCLIP willShowAd");
            }

            // Ignores the sizes passed in and returns the stored measurement swapped, height
            // first. A 1080 by 2340 portrait reading is reported as 2340 wide and 1080 high,
            // matching the landscape orientation set in willShowAd.
            @Override
            public int[] updateDimensions(int width, int height) {
                Log.d(TAG, "SMARTCLIPAD UPDATE DIMENZ " + displayHeight + " " + displayWidth);
                return new int[]{displayHeight, displayWidth};
            }

            @Override
            public void midrollIsActive(boolean active) {
            }
        });

        // The delay before the close button appears is the skip value of the frequency cap entry
        // with id DEFAULT, read under this app key.
        FrequencyCapManager.initializeWithAppKey(getApplicationContext(), "androidansa_appkey");
        int maxCreativeSkipValue = FrequencyCapManager.getInstance().getSkipAfterSecsValueForItemWithId("DEFAULT");
        instreamSDK.config().setLinearCloseButtonDelay(maxCreativeSkipValue);
        // The [random] token in the configured id is replaced with a number from 1 to 99998:
        // nextInt(99998) yields 0 to 99997 before the plus one, so a draw of 41 becomes 42.
        instreamSDK.config().addPreroll(Controller.getInstance().smartClipId.replace("[random]", "" + (new Random().nextInt(99998) + 1)));
        // Starts the preroll. The screen is measured right after this so the player can size
        // itself to the full display.
        instreamSDK.onBeforeContent();

        updateDimension();
    }


    /* Google Ads */

    private void showGoogleInterstitial() {
        Log.d(TAG, "GOOGLE: showGoogleInterstitial");

        // Requires both the enabled switch and a non-empty unit id. Otherwise the app starts at
        // once without setting hasGoogleBeenTried, which ends the same way as the last fallback.
        if (Controller.getInstance().interstitialEnabled && (Controller.getInstance().interstitialId.length() > 0)) {
            final PublisherInterstitialAd interstitial = new PublisherInterstitialAd(this);
            interstitial.setAdUnitId(Controller.getInstance().interstitialId);

            PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();

            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Log.d(TAG, "GOOGLE: onAdClosed");
                    startApp();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    Log.d(TAG, "GOOGLE: onAdFailedToLoad " + loadAdError.toString());
                    // Marking Google as tried leaves no untried source, so showInterstitial then
                    // calls startApp.
                    hasGoogleBeenTried = true;
                    showInterstitial();
                }

                @Override
                public void onAdLoaded() {
                    Log.d(TAG, "GOOGLE: onAdLoaded");
                    // The ad is shown as soon as it loads, and closing it opens the home screen.
                    interstitial.show();
                }
            });

            interstitial.loadAd(builder.build());
        } else {
            startApp();
        }
    }

    /**
     * Picks the tablet or phone home activity from the is_tablet resource, then finishes so that
     * Back does not return to the splash.
     */
    private void startApp() {
        startActivity(new Intent(SplashActivity.this, getResources().getBoolean(R.bool.is_tablet) ? HomeActivityTablet.class : HomeActivity.class));
        finish();
    }


    /* SmartClip */

    private void updateDimension() {
        // getRealMetrics reports the full display size, system bar areas included, and does not
        // subtract window decorations.
        Display display = getWindowManager().getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);

        displayWidth = metrics.widthPixels;
        displayHeight = metrics.heightPixels;

        Log.e("Display Info", "ADV UPDATE DIMENSIONS " + displayWidth + " " + displayHeight);

        // Asks the player to resize once the size fields hold the new values.
        if (instreamSDK != null) {
            instreamSDK.resize();
        }
    }
}
