/*
 * Builds a full-screen page layout in code and gives subclasses a content area to fill: a vertical
 * body with a TopBar, a weighted content area and an optional AdMob banner row, plus an optional
 * SymbolPanel stacked over the bottom of the root. The constructor assembles the views and
 * registers one global-layout listener, and onLayoutChanged then reports width changes to
 * onOrientationChanged and soft-keyboard visibility to the registered VisibilityListener.
 * Interstitial state is static, so it is shared by every screen. An interstitial loaded by one
 * screen's constructor can be shown later through showInterstitial from any activity.
 */
package app.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.keyboard.SymbolPanel;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import app.icon.IconButton;
import app.icon.IconView;
import app.icon.Symbol;

import app.config.AppConfig;
import app.dialog.VisibilityListener;

import app.util.Dimens;
import app.util.Prefs;
import app.util.Strings;
import app.util.Theme;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public abstract class BaseScreen {
    /**
     * Receives the outcome of showInterstitial: true when no ad is shown, or when the ad fails or
     * is dismissed; false when it appears on screen.
     */
    public interface ResultCallback {
        void onResult(boolean isCanceled);
    }

    private final RelativeLayout rootLayout;
    private final LinearLayout bodyLayout;
    private final RelativeLayout contentLayout;
    private RelativeLayout adContainer;

    protected final Activity activity;
    protected final Context appContext;
    protected final TopBar topBar;

    /**
     * Updated only by onLayoutChanged and read by handleBackPress to decide whether Back should
     * hide the keyboard instead of navigating.
     */
    private boolean keyboardOpen = false;
    /**
     * Starts at 0, so the first layout with a real width always counts as a width change and calls
     * onOrientationChanged once.
     */
    private int lastWidth = 0;
    private VisibilityListener keyboardListener;
    private SymbolPanel bottomPanel;
    /**
     * Static, so setAdsEnabled on any screen turns interstitials on or off for all screens.
     */
    public static boolean adsEnabled = false;
    private static InterstitialAd interstitialAd;
    private static AppConfig adProvider;
    /**
     * Static and never reset, so it counts banner failures across every screen in the process.
     */
    private static int adFailureCount = 0;
    protected int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    public static void setAdProvider(AppConfig provider) {
        adProvider = provider;
    }

    public static AppConfig getAdProvider() {
        return adProvider;
    }

    protected BaseScreen(
            Activity activity,
            boolean listenKeyboard,
            boolean hideAds,
            boolean hasBottomPanel
    ) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();

        // Keeps the keyboard hidden when the window first gets focus, so the page opens without
        // it.
        if (listenKeyboard && activity.getWindow() != null) {
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
            );
        }

        rootLayout = new RelativeLayout(appContext);

        RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // Reserves 42 dp under the body for the bottom panel until its height listener replaces
        // this margin through setBottomMargin.
        bodyParams.setMargins(0, 0, 0, (hasBottomPanel ? Dimens.dpToPx(appContext, 42.0F) : 0));

        bodyLayout = new LinearLayout(appContext);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        bodyLayout.setLayoutParams(bodyParams);
        rootLayout.addView(bodyLayout);

        // The TopBar asks handleBackPress before it dispatches Back.
        topBar = new TopBar(activity, this::handleBackPress);
        bodyLayout.addView(topBar);

        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // Weight 1 lets the content take whatever height the top bar and ad row leave over.
        contentParams.weight = 1;
        contentLayout = new RelativeLayout(appContext);
        contentLayout.setLayoutParams(contentParams);
        bodyLayout.addView(contentLayout);

        // The ad row is built only when the user lacks premium access, the subclass did not ask to
        // hide ads, and setAdProvider was called before this screen was constructed.
        if (!Prefs.hasPremiumAccess() && !hideAds && adProvider != null) {
            LinearLayout.LayoutParams adContainerParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Banner height plus 2 dp, fixed so the row keeps its size whether a banner, the
            // upgrade button or nothing fills it.
            adContainerParams.height = AdSize.BANNER.getHeightInPixels(appContext) +
                    Dimens.dpToPx(appContext, 2.0F);
            adContainer = new RelativeLayout(appContext);
            adContainer.setLayoutParams(adContainerParams);
            bodyLayout.addView(adContainer);
            loadBannerAd();
            loadInterstitialAd();
        }

        if (hasBottomPanel) {
            bottomPanel = new SymbolPanel(appContext);
            bottomPanel.setHeightListener(this::setBottomMargin);
            // Added after the body, so the panel is drawn on top of it within the RelativeLayout.
            rootLayout.addView(bottomPanel.getContainer());
        }

        if (rootLayout.getViewTreeObserver().isAlive()) {
            rootLayout.getViewTreeObserver()
                    .addOnGlobalLayoutListener(this::onLayoutChanged);
        }
    }

    /**
     * Returns false and only hides the keyboard while it is open, so the first Back press closes
     * the keyboard and a second one navigates.
     */
    private boolean handleBackPress() {

        if (keyboardOpen) {
            hideKeyboard();
            return false;
        }

        return true;
    }

    private void setBottomMargin(
            int height
    ) {
        ((RelativeLayout.LayoutParams) bodyLayout.getLayoutParams())
                .setMargins(0, 0, 0, height);
    }

    /**
     * Runs on every global layout pass; both checks act only when their state actually changes, so
     * listeners are not called on each pass.
     */
    private void onLayoutChanged() {
        Rect r = new Rect();
        rootLayout.getWindowVisibleDisplayFrame(r);
        int w = rootLayout.getRootView().getWidth();
        int h = rootLayout.getRootView().getHeight();
        if (lastWidth != w) {
            lastWidth = w;
            if (bottomPanel != null) bottomPanel.updateWidth();
            // A root of 1080×2340 gives portrait and 2340×1080 landscape; a square view counts as
            // portrait.
            orientation = w > h
                            ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                            : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            onOrientationChanged(orientation, w);
        }

        // клавиатура считается открытой, если она закрывает более 20% высоты
        boolean newState = (h - r.bottom) > (h * 0.2);
        // Example: with a root height of 2000 and a visible frame bottom of 1400, 600 > 400, so
        // the keyboard counts as open.
        if (keyboardOpen != newState) {
            keyboardOpen = newState;
            if (keyboardListener != null)
                keyboardListener.onVisibilityChanged(newState);
        }
    }

    private void loadBannerAd() {
        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bannerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        AdView view = new AdView(appContext);
        view.setAdUnitId(adProvider.bannerAdUnitId());
        view.setAdSize(AdSize.BANNER);
        view.setLayoutParams(bannerParams);
        adContainer.addView(view);
        // The listener is attached after loadAd, so it is in place before the asynchronous result
        // arrives.
        view.loadAd(new AdRequest.Builder().build());
        view.setAdListener(
                new AdListener() {
                    private void openUpgrade(
                            View view
                    ) {
                        // Starts a new instance of the current activity class, passing these
                        // extras to it.
                        Intent intent = new Intent(appContext, activity.getClass());
                        intent.putExtra("pageId", 32);
                        intent.putExtra("optionsId", 0);
                        activity.startActivity(intent);
                    }
                    @Override
                    public void onAdFailedToLoad(
                            LoadAdError error
                    ) {
                        super.onAdFailedToLoad(error);
                        // Drops the failed banner so the row can be reused for the upgrade button
                        // or hidden.
                        adContainer.removeAllViews();
                        // Starting from 0, the first three failures show the upgrade button and
                        // raise the count to 3; every later failure hides the row.
                        if (adFailureCount > 2) {
                            adContainer.setVisibility(View.GONE);
                        } else {
                            adFailureCount++;
                            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                            );
                            buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
                            buttonParams.height = AdSize.BANNER.getHeightInPixels(appContext);
                            IconButton btn = new IconButton(appContext);
                            btn.setSymbol(Symbol.Crown);
                            btn.setText(Strings.get(appContext, "preUpg"));
                            btn.setTextSize(17.0F);
                            btn.setBackColor(Theme.accent);
                            btn.setFontColor(Theme.text);
                            btn.setLayoutParams(buttonParams);
                            adContainer.addView(btn);
                            btn.setOnClickListener(this::openUpgrade);
                        }
                    }
                }
        );
    }

    private void loadInterstitialAd() {
        // The loaded ad goes into the static field only on success; a failed load leaves any ad
        // that is already there.
        InterstitialAd.load(
                appContext,
                adProvider.interstitialAdUnitId(),
                new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(
                            InterstitialAd instance
                    ) {
                        storeAd(instance);
                    }
                    public void storeAd(
                            InterstitialAd instance
                    ) {
                        interstitialAd = instance;
                    }
                }
        );
    }

    public void setAdsEnabled(boolean enabled) {
        adsEnabled = enabled;
    }

    public static void showInterstitial(Activity activity, ResultCallback callback) {
        // Without a loaded ad, or with ads disabled, the callback runs at once with true, so
        // callers can always continue from the callback.
        if (interstitialAd != null && adsEnabled) {
            interstitialAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            // Each outcome clears the static ad, so an ad is shown at most once; a
                            // new one only comes from loadInterstitialAd in a later screen's
                            // constructor.
                            interstitialAd = null;
                            if (callback != null) callback.onResult(true);
                        }
                        @Override
                        public void onAdFailedToShowFullScreenContent(
                                AdError adError
                        ) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            interstitialAd = null;
                            if (callback != null) callback.onResult(true);
                        }
                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                            interstitialAd = null;
                            if (callback != null) callback.onResult(false);
                        }
                    }
            );
            interstitialAd.show(activity);
        } else {
            if (callback != null) callback.onResult(true);
        }
    }

    /**
     * Returns false after collapsing an expanded panel, so the caller can use the press for that
     * and go no further; returns true when there is nothing to collapse.
     */
    public boolean tryCloseBottomPanel() {
        if (bottomPanel != null && bottomPanel.isExpanded()) {
            bottomPanel.setExpanded(false);
            return false;
        }

        return true;
    }

    /** The page is closing: AppsActivity calls it from finish(). */
    public void onClose() {}

    /** The activity is leaving the foreground. */
    public void onPause() {}

    /** The activity comes back to the foreground after it was stopped. */
    public void onRestart() {}

    /**
     * Called from onLayoutChanged with the new orientation constant and root width whenever the
     * width changes, including the first layout.
     */
    protected void onOrientationChanged(
            int ori,
            int w
    ) {}

    protected void setRootColor(
            int color
    ) {
        rootLayout.setBackgroundColor(color);
    }

    public void onLayoutParamsChanged(
            ViewGroup.LayoutParams params
    ) {}

    protected void setKeyboardListener(
            VisibilityListener listener
    ) {
        keyboardListener = listener;
    }

    protected void setTopBarVisibility(
            int visibility
    ) {
        topBar.setVisibility(visibility);
    }

    /**
     * Focus is requested first, so getCurrentFocus is normally non-null by the time the keyboard
     * is asked to show.
     */
    protected void focusAndShowKeyboard(
            TextView editText
    ) {
        if (!editText.hasFocus()) editText.requestFocus();
        if (activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager)
                    appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    protected IconView createIconButton(
            Symbol symbol
    ) {
        return topBar.createIconButton(symbol);
    }

    protected void addActionView(
            View view
    ) {
        topBar.actionArea.addView(view);
    }

    protected SymbolPanel getBottomPanel() {
        return bottomPanel;
    }

    public View getRootLayout() {
        return rootLayout;
    }

    public RelativeLayout getContentLayout() {
        return contentLayout;
    }

    /**
     * Example: root 1800, top bar 150, panel top bar 100, visible ad row 160, and 5 dp equal to 15
     * px give 1800−150−100−160+15 = 1405; results below 200 dp are raised to that floor.
     */
    protected int getContentHeight() {
        int h = rootLayout.getHeight() - topBar.getHeight();
        if (bottomPanel != null) h -= bottomPanel.getTopBarHeight();
        if (adContainer != null && adContainer.getVisibility() == View.VISIBLE)
            h -= adContainer.getHeight();
        h += Dimens.dpToPx(appContext, 5.0F);

        return Math.max(h, Dimens.dpToPx(appContext, 200.0F));
    }

    protected RelativeLayout getContentArea() {
        return topBar.contentArea;
    }

    /**
     * Uses the focused view's window token; nothing happens when no view has focus.
     */
    protected void hideKeyboard() {
        if (activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager)
                    appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(
                        activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS
                );
        }
    }
}
