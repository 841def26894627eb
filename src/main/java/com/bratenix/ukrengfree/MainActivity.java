/*
 * Starts the app. It shows the main menu, sets the shared ad provider and starts text-to-speech,
 * then sends other screens to AppsActivity through openPage. On first run it shows the setup
 * wizard and loads the training database. Otherwise it asks for ad consent, which may stop
 * onCreate early, and then routes the launch intent or opens the search page. It also reschedules
 * the daily-word alarm, restores purchases at most once a day and reports the widget word count.
 * onRestart either recreates the activity after an options change or refreshes the menu, and it
 * applies any change to the reminder setting.
 */
package com.bratenix.ukrengfree;

import app.menu.MainMenuView;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.bratenix.dictionarylibrary.player.PlayerNotification;
import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.FormError;

import java.util.concurrent.atomic.AtomicBoolean;

import app.util.BackgroundTask;
import app.language.Language;

import app.base.BaseScreen;
import app.base.ConsentDialog;
import app.base.PremiumView;
import app.config.AppConfig;
import app.dialog.BasePopup;
import app.dialog.RatePrompt;
import app.dictionary.Dictionary;
import app.listener.Analytics;
import app.listener.TtsHelper;
import app.settings.OptionsDialog;
import app.setup.SearchBarView;
import app.setup.SetupView;

import app.util.BillingState;
import app.util.ConsentManager;
import app.util.Prefs;
import app.util.Theme;

public class MainActivity extends AppCompatActivity {

    /**
     * requestConsent and onConsentInfoUpdated can both reach initAds, so this flag limits
     * MobileAds.initialize to one call per activity.
     */
    private final AtomicBoolean adsInitialized = new AtomicBoolean(false);
    private Context appContext;
    private MainMenuView navigationView;
    private RelativeLayout rootLayout;

    /**
     * Handle intents that open activity
     *
     */
    private boolean handleLaunchIntent() {
        // The result is true only when the intent started another activity. onCreate opens the
        // search page only when this returns false.
        boolean pageOpened = false;

        final Intent intent = getIntent();
        int pageId = -1;

        int menuId = intent.getIntExtra("menuId", -1);
        // menuId takes precedence over everything else. Only values below 3 select a menu section,
        // none of them opens a page, and the method returns false.
        if (menuId != -1) {
            if (menuId < 3) {
                navigationView.selectSection(menuId);
            }
        } else {
            pageId = intent.getIntExtra("pageId", -1);
            if (pageId != -1) {
                openPage(pageId, -1);
                pageOpened = true;
            } else {
                // Set by the daily-word notification from AlarmBroadcastReceiver; tapping it
                // closes that notification here.
                int notificationId = intent.getIntExtra("Not_ID", -1);
                if (notificationId != -1) {
                    // Close notification
                    NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancel(notificationId);
                }

                // Get the search term from various sources
                final String intentAction = intent.getAction();
                final String intentType = intent.getType();

                String word = intent.getStringExtra("word");

                // A "word" extra from the notification wins over text shared from another app,
                // which is used only for a text/plain SEND.
                if ((word == null) &&
                        Intent.ACTION_SEND.equals(intentAction) &&
                        "text/plain".equals(intentType)) {
                    // if intent from SEND action, get search word from the intent extra
                    word = intent.getStringExtra(Intent.EXTRA_TEXT);
                }

                if (word != null) {
                    word = word.trim();

                    // Find the page that contains this word and open the page
                    pageId = 2;
                    // Words of 30 characters or more skip the lookup and stay on page 2,
                    // TranslatePage. Shorter words found as a header in either language direction
                    // go to page 1, SearchScreen. For example, "apple" found from language1 to
                    // language2 opens page 1, while a 40-character sentence opens page 2.
                    if (word.length() < 30) {
                        if (Dictionary.hasWordHeader(
                                appContext, word,
                                AppConfig.getInstance(appContext).getLanguage1(),
                                AppConfig.getInstance(appContext).getLanguage2())) {
                            pageId = 1;
                        } else if (Dictionary.hasWordHeader(
                                appContext, word,
                                AppConfig.getInstance(appContext).getLanguage2(),
                                AppConfig.getInstance(appContext).getLanguage1())) {
                            pageId = 1;
                        }
                    }

                    // Open selected page and pass search term to the page
                    Intent i = new Intent(getApplicationContext(), AppsActivity.class);
                    i.putExtra("pageId", pageId);
                    i.putExtra("word", word);
                    startActivity(i);

                    pageOpened = true;
                }
            }
        }

        return pageOpened;
    }

    private void requestConsent() {
        // Consent gathering reports back through onConsentInfoUpdated. Ads are also started at
        // once if canRequestAds already returns true.
        ConsentManager.getInstance(appContext).gatherConsent(this, this::onConsentInfoUpdated);
        if (ConsentManager.getInstance(appContext).canRequestAds()) {
            initAds();
        }
    }

    private void initAds() {
        // getAndSet returns the old value, so only the first call gets past this line.
        if (adsInitialized.getAndSet(true))
            return;

        MobileAds.initialize(this);
    }

    private void onConsentInfoUpdated(FormError consentError) {
        // The consent dialog is shown only when all of these hold: no error, a consent status
        // equal to 3, more than 3 launches, billing available, no premium, and the dialog not yet
        // shown. It opens page 32 in AppsActivity, and ads are not started on that path.
        if ((consentError == null) && (ConsentManager.getInstance(appContext).getConsentStatus()
                == 3) &&
                RatePrompt.getRunningCount() > 3 &&
                BillingState.getInstance().isBillingAvailable(appContext) &&
                !BillingState.getInstance().isPremium(appContext) &&
                (!ConsentDialog.consentShown)) {
            // show the consent dialog and stop here
            ConsentDialog consentDialog = new ConsentDialog(
                    this,
                    AppsActivity.class,
                    32,
                    0);
            consentDialog.attachTo(rootLayout);

            return;
        }

        if (ConsentManager.getInstance(appContext).canRequestAds()) {
            initAds();
        }
    }

    private void onConsentFormDismissed(boolean isCanceled) {
        // A setup wizard that was closed by cancelling does not lead to a consent request.
        if (!isCanceled) {
            requestConsent();
        }
    }

    /**
     * Opens the selected page
     *
     * @param pageID the ID of the page to open
     */
    private void openPage(int pageID, int optionsId) {
        // Page 33 is the player screen. Its notification is pointed back at this activity.
        if (pageID == 33) {
            PlayerNotification.activityClass = MainActivity.class;
        }

        Intent i = new Intent(getApplicationContext(), AppsActivity.class);
        i.putExtra("pageId", pageID);
        // optionsId is always sent, but only page 32 in AppsActivity reads it.
        i.putExtra("optionsId", optionsId);
        startActivity(i);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getWindow() != null) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        appContext = getApplicationContext();
        Prefs.init(appContext);

        // increase running count for rate-me prompt
        RatePrompt.recordAppLaunch();

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Theme.getStatusBarColor());

        // make sure provider is available
        AppConfig apc = AppConfig.getInstance(appContext);
        // The provider is always reset here, while AppsActivity sets it only when it is missing.
        BaseScreen.setAdProvider(apc);

        // Initialize TTS
        Language lang = apc.getFromLanguage();
        // If TTS does not support the from-language, language1 is used instead.
        if (!TtsHelper.isSupported(lang.getCode())) {
            lang = apc.getLanguage1();
        }
        TtsHelper.init(
                appContext,
                TtsHelper.localeFor(lang.getCode()));

        // create the layout for the main activity
        rootLayout = new RelativeLayout(appContext);
        rootLayout.setBackgroundColor(Theme.getBackgroundColor());

        navigationView = new MainMenuView(this);
        navigationView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // openPage's (pageID, optionsId) signature serves as the menu's navigation listener.
        navigationView.setOnNavigateRequestListener(this::openPage);
        rootLayout.addView(navigationView);

        setContentView(rootLayout);

        // Handle "BACK" action
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // This is the same gate chain as in AppsActivity, except that the menu's goBack
                // takes the place of closing a bottom panel.
                if (BasePopup.canShow() && navigationView.goBack()) {
                    if (SearchBarView.handleBack()) {
                        finish();
                    }
                }
            }
        });

        // when first open of the app, initialize settings
        if (!Prefs.isTrainingDbInstalled()) {
            // get a callback to set after completing the wizard
            BackgroundTask.Callback wizardCallback = null;

            // If the wizard was already shown, wizardCallback stays null when it is passed to
            // loadItems.
            if (!SetupView.isSetupShown()) {
                SetupView sv = new SetupView(this);
                wizardCallback = sv.getListener();
                sv.show2(rootLayout);
                sv.setVisibilityListener(this::onConsentFormDismissed);
            }

            // Initialize settings
            TrainingDbHelper trainingDbHelper =
                    TrainingDbHelper.getInstance(appContext);
            trainingDbHelper.loadItems(getApplicationContext(), wizardCallback);
        } else {
            // Request consent form
            if (!Prefs.hasPremiumAccess()) {
                // Cleared so that onConsentInfoUpdated can show the consent dialog during this
                // launch.
                ConsentDialog.consentShown = false;
                requestConsent();
                // These are the launch, billing and premium conditions from onConsentInfoUpdated.
                // Returning here skips the launch intent and the rate prompt, as well as the alarm
                // reschedule, the purchase restore and the widget count report below.
                if ((RatePrompt.getRunningCount() > 3) &&
                        BillingState.getInstance().isBillingAvailable(appContext) &&
                        !BillingState.getInstance().isPremium(appContext)) {
                    // force user to make a selection before opening the site
                    return;
                }
            }

            // handleLaunchIntent always runs first. The search page opens only when nothing else
            // was opened and starting in the dictionary is enabled.
            if (!handleLaunchIntent() && Prefs.isStartDictionary()) {
                // Open the search page
                openPage(1, -1);
            }

            RatePrompt.maybeShowRatePrompt(appContext);
        }

        // scheduleAlarm cancels the pending alarm before setting it, so launching the app again
        // never stacks alarms.
        if (Prefs.isShowNotification()) {
            // Reschedule the alarm in case updated properties
            AlarmBroadcastReceiver.scheduleAlarm(appContext);
        }

        // Restore premium products
        if (System.currentTimeMillis() - PremiumView.getLastRestoreTime()
                > 24 * 60 * 60 * 1000L) {
            // restore purchases every 24 hours
            PremiumView.restorePurchases(appContext);
        }

        // send word count diff to analytics
        int wcdiff = Prefs.getWidgetWordContentCount();
        // The counter is reset after logging, so each accumulated count is reported once.
        if (wcdiff > 0) {
            Bundle analytics_data = new Bundle();
            analytics_data.putDouble("value", wcdiff);
            Analytics.logEvent(
                    getApplicationContext(), "WI_wc_count", analytics_data);
            Prefs.setWidgetWordContentCount(0);
        }
    }

    @Override
    protected void onDestroy() {
        TtsHelper.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // recreate the view if data was changed in the options
        if (OptionsDialog.dataChanged) {
            // The flag is cleared before recreate so that one options change causes only one
            // recreate.
            OptionsDialog.dataChanged = false;
            recreate();
        } else {
            if (RatePrompt.getShouldShow()) {
                RatePrompt ratePrompt = new RatePrompt(this);
                ratePrompt.dismissLater(rootLayout);
            }

            navigationView.refresh();
        }

        if (OptionsDialog.reminderChanged) {
            // Applies the reminder setting. Scheduling and cancelling both use
            // AlarmBroadcastReceiver's request-code-0 PendingIntent, so they act on the same
            // alarm.
            if (Prefs.isShowNotification()) {
                AlarmBroadcastReceiver.scheduleAlarm(appContext);
            } else {
                AlarmBroadcastReceiver.cancelAlarm(appContext);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Bundle analytics_info = new Bundle();
        analytics_info.putString("screen_name", "MainActivity");
        analytics_info.putString("screen_class", "MainActivity");
        Analytics.logEvent(appContext, "screen_view", analytics_info);
    }
}
