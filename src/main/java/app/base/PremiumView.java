/*
 * Builds a vertical upgrade screen that offers a premium subscription, a lifetime upgrade and a
 * star pack, and can also offer a rewarded video ad. The constructor picks one of two paths from
 * the saved premium flag. A premium user gets a thank-you banner and a billing connection whose
 * only follow-up is a readiness check with a discarded result. Everyone else gets the purchase UI
 * and a connection whose callbacks chain: readiness check, then product queries, then binding
 * products into two ProductList rows. A tap on a ProductButton goes through purchaseClickListener
 * to BillingHelper.purchase, and a successful refresh afterward finishes the activity. Rewarded-ad
 * callbacks in the same package share the activity, context, rewardedAd and listener fields.
 */
package app.base;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static app.util.Dimens.dpToPx;
import static app.util.Strings.get;
import static app.util.Theme.accentColor;
import static app.util.Theme.cardBackground;
import static app.util.Theme.onAccentColor;
import static app.util.Theme.textPrimary;
import static app.util.Theme.textSecondary;

import android.app.Activity;
import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.billingclient.api.ProductDetails;

import java.util.List;
import java.util.Locale;

import app.icon.IconButton;
import app.icon.IconView;
import app.icon.Symbol;

import n2.BillingHelper;
import app.util.Animations;
import app.util.Device;
import app.util.Prefs;
import app.util.Strings;

import p2.AdBanner;

import com.google.android.gms.ads.AdRequest;

import com.google.android.gms.ads.rewarded.RewardedAd;

public class PremiumView extends LinearLayout {

    /**
     * Codes compared against what BillingHelper hands back: 0 from the connection, readiness and
     * purchase callbacks means success, and 2 from the readiness check selects the
     * pending-purchase message.
     */
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int PENDING_PURCHASES_FOUND = 2;

    /**
     * Base spacing unit of 5dp converted to pixels; every margin below is a multiple of it.
     */
    private final int padding;
    /**
     * Application context used to build every child view; package-visible so the reward-ad
     * callbacks can show toasts with it.
     */
    final Context context;
    /**
     * The hosting activity, needed to launch purchases, load and show rewarded ads, and finish the
     * screen after a successful purchase.
     */
    Activity activity;
    private BillingHelper billing;
    private TextView messageView;
    /**
     * Created only on the non-premium path, as are starsRow and messageView, so all three stay
     * null for premium users.
     */
    private ProductList upgradeRow;
    private ProductList starsRow;
    /**
     * Set by RewardAdLoadCallback when an ad loads, and cleared by it or by RewardAdShowCallback
     * on load failure, dismissal, click or show failure.
     */
    RewardedAd rewardedAd;
    /**
     * Receives 1000 from RewardAdLoadCallback when the user earns a reward; may be null, which the
     * callback checks.
     */
    final RewardListener listener;

    /**
     * Used by both rows; both rows are disabled before the billing flow starts. The tapped button
     * supplies the product details and its offer token, which is empty for one-time products.
     */
    private final OnClickListener purchaseClickListener = view -> {
        if (view instanceof ProductButton) {
            ProductButton b = (ProductButton) view;
            upgradeRow.setEnabled(false);
            starsRow.setEnabled(false);
            this.billing.purchase(this.activity, this::onPurchaseResult, b.product, b.productId);
        }
    };


    /**
     * rewAdsEnabled only matters on the non-premium path; listener is kept for the rewarded-ad
     * callbacks.
     */
    public PremiumView(final Activity activity, boolean rewAdsEnabled, final RewardListener listener) {
        // The view itself is built on the application context, not on the activity.
        super(activity.getApplicationContext());
        this.activity = activity;
        this.context = this.activity.getApplicationContext();
        padding = dpToPx(context, 5);
        this.listener = listener;

        setOrientation(VERTICAL);
        // The helper is created on both paths; the startConnection call at the end runs whichever
        // callback the branch chose.
        billing = new BillingHelper(context);

        BillingHelper.BillingResultCallback callback;

        // Premium users skip the whole purchase UI: the banner is shown at once and the connection
        // only triggers a readiness check.
        if(Prefs.hasPremiumAccess()) {
            showPremiumBanner();
            callback = this::onRestoreStarted;
        }else {
            // The ad section appears only below 1,000,000 coins; the same limit hides the stars
            // row further down.
            if(rewAdsEnabled && Device.getTotalCoins() < 1_000_000) {

                // Hidden until an ad load starts; tinted with the primary text color.
                final ProgressBar adLoadingIndicator = new ProgressBar(context);
                adLoadingIndicator.setIndeterminate(true);
                adLoadingIndicator.setVisibility(GONE);
                adLoadingIndicator.setLayoutParams(new LayoutParams(MATCH_PARENT, WRAP_CONTENT));
                adLoadingIndicator.getIndeterminateDrawable().setColorFilter(
                        new LightingColorFilter(textPrimary(), textPrimary()));

                LayoutParams txtParams = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                txtParams.setMargins(padding*3, padding*2, padding, padding);
                final TextView rewText = new TextView(context);
                rewText.setTextSize(17);
                rewText.setText(get(context, "watchAds"));
                rewText.setTextColor(textSecondary());
                rewText.setLayoutParams(txtParams);
                addView(rewText);

                LayoutParams buttonParams = new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
                buttonParams.setMargins(padding*3, padding, padding*3, padding*2);
                final IconButton rewardBtn = new IconButton(context);
                rewardBtn.setLayoutParams(buttonParams);
                rewardBtn.setText(get(context, "showVideoAd"));
                rewardBtn.setTextSize(23);
                rewardBtn.setSymbol(Symbol.Play);
                // Each tap starts a new ad load; onWatchAdClick disables this button while the
                // load runs.
                rewardBtn.setOnClickListener(view -> onWatchAdClick(adLoadingIndicator, rewardBtn, view));
                addView(rewardBtn);
                addView(adLoadingIndicator);
                addView(new AdBanner.AdBannerBuilder().build(context));
            }


            // Starts hidden and is shown only when the connection, the product query or a pending
            // purchase needs a message.
            messageView = getMessageTextView();
            messageView.setVisibility(GONE);
            addView(messageView);

            // Stays visible until onConnectResult, which hides it whatever the connection result
            // is.
            LayoutParams progressLayoutParams = new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            final ProgressBar progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(VISIBLE);
            progressBar.setLayoutParams(progressLayoutParams);
            addView(progressBar);

            // Passing true gives this row the hidden subscription note; the stars row gets none.
            upgradeRow = new ProductList(context, true);
            upgradeRow.setClickHandler(purchaseClickListener);
            addView(upgradeRow);
            addView(new AdBanner.AdBannerBuilder().build(context));

            starsRow = new ProductList(context, false);
            starsRow.setClickHandler(purchaseClickListener);
            addView(starsRow);

            // At 1,000,000 coins or more, the stars row keeps its space in the layout but is not
            // shown.
            if(Device.getTotalCoins() > 999_999) {
                starsRow.setVisibility(INVISIBLE);
            }

            // The lambda captures this progress bar so the connection result can hide it.
            callback = billingResult -> onConnectResult(progressBar, billingResult);
        }
        billing.startConnection(callback);

    }

    // Nothing to do once the purchase check has finished.
    private static void noopAction(int responseCode, int billingResult) {
    }

    /**
     * Runs once the static helper from restorePurchases has connected; only a successful
     * connection leads to the readiness check, and that check's result is discarded.
     */
    private static void restoreLegacy(BillingHelper billing, int billingResult) {

        if (billingResult == BILLING_RESPONSE_RESULT_OK) {
            billing.checkReady(PremiumView::noopAction);
        }
    }

    /**
     * Can be called without a PremiumView. The time is recorded first, so getLastRestoreTime
     * reflects the attempt even if the connection later fails.
     */
    public static void restorePurchases(Context context) {
        saveRestoreTime();

        final BillingHelper billing = new BillingHelper(context);
        billing.startConnection(billingResult -> restoreLegacy(billing, billingResult));

    }

    private static void saveRestoreTime() {
        Prefs.putLongPref("lrtkfbh", System.currentTimeMillis());
    }
    /**
     * Returns 0 when no restore time has been recorded yet.
     */
    public static long getLastRestoreTime() {
        return Prefs.getLongPref("lrtkfbh", 0);
    }



    /**
     * Used only for messageView; callers set its text and visibility.
     */
    private TextView getMessageTextView() {
        LayoutParams txtParams = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        txtParams.setMargins(3*padding, padding*2, padding, padding*2);
        final TextView tv = new TextView(context);
        tv.setTextColor(textPrimary());
        tv.setTextSize(19);
        tv.setLayoutParams(txtParams);
        return tv;
    }

    /**
     * Clears all children first, so it can replace the purchase UI when onBillingReady finds
     * premium access, and not only fill the still-empty view from the constructor. It adds a
     * centered row with a crown on each side of the word Premium, then a thank-you line.
     */
    private void showPremiumBanner()
    {
        removeAllViews();

        LayoutParams parParams = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        parParams.gravity = Gravity.CENTER_HORIZONTAL;

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(HORIZONTAL);
        ll.setLayoutParams(parParams);
        addView(ll);

        LayoutParams coronaParams = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        coronaParams.gravity = Gravity.CENTER_VERTICAL;
        coronaParams.setMargins(0,padding*2,0,0);

        TextView ico = new TextView(context);
        ico.setTextColor(accentColor);
        ico.setTypeface(IconView.loadTypeface(context));
        ico.setTextSize(23);
        ico.setText(Symbol.Crown.text);
        ico.setLayoutParams(coronaParams);
        ll.addView(ico);

        TextView premium = new TextView(context);
        premium.setTextSize(21);
        premium.setTextColor(textPrimary());
        premium.setText(" Premium ");
        premium.setLayoutParams(coronaParams);
        ll.addView(premium);

        ico = new TextView(context);
        ico.setTextColor(accentColor);
        ico.setTypeface(IconView.loadTypeface(context));
        ico.setTextSize(23);
        ico.setText(Symbol.Crown.text);
        ico.setLayoutParams(coronaParams);
        ll.addView(ico);

        LayoutParams tankParams = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        tankParams.setMargins(padding*3, padding*2, 2*padding, 4*padding);

        TextView msg = new TextView(context);
        msg.setTextSize(21);
        msg.setTextColor(textSecondary());
        msg.setText(get(context, "thanksPremium"));
        msg.setLayoutParams(tankParams);
        addView(msg);
    }


    // Nothing to do once the purchase check has finished.
    private static void noopResult(int responseCode, int billingResult) {
    }

    /**
     * Connection callback on the premium path, built like restoreLegacy but using this instance's
     * helper; the readiness result is discarded because the banner is already shown.
     */
    private void  onRestoreStarted(int result) {

        if (result == BILLING_RESPONSE_RESULT_OK) {
            billing.checkReady(PremiumView::noopResult);
        }

    }

    /**
     * Shows the loading indicator and disables the button before the asynchronous load. The ad
     * unit id comes from BaseScreen's ad provider, and RewardAdLoadCallback hides the indicator
     * when the load ends.
     */
    private void  onWatchAdClick(ProgressBar progressBar, IconButton rewardBtn, View v) {

        progressBar.setVisibility(VISIBLE);
        rewardBtn.setEnabled(false);


        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(activity, BaseScreen.getAdProvider().getAdUnitId(),
                adRequest, new RewardAdLoadCallback(this, progressBar));
    }

    /**
     * Only the product with id premiumsubscription is bound into the upgrade row, and other ids
     * are ignored. Unlike onStarsQueried, a non-zero code or a null list shows no message here.
     */
    private void onUpgradeQueried(int resultCode, List<ProductDetails> productDetailsList) {
        if (productDetailsList != null && resultCode == BILLING_RESPONSE_RESULT_OK) {

            messageView.setVisibility(GONE);

            for (ProductDetails productDetail : productDetailsList) {

                if ("premiumsubscription".equals(productDetail.getProductId())) {
                    upgradeRow.bindProduct(productDetail);
                }
            }
        }
    }
    /**
     * premiumupgrade joins the subscription in the upgrade row, and stars25k fills the stars row.
     * A non-zero code or a null list shows the connection-failed message.
     */
    private void onStarsQueried(int responseCode, List<ProductDetails> detailsList) {

        if (detailsList != null && responseCode == BILLING_RESPONSE_RESULT_OK) {
            messageView.setVisibility(GONE);
            for (ProductDetails productDetail : detailsList) {

                if ("premiumupgrade".equals(productDetail.getProductId())) {
                    upgradeRow.bindProduct(productDetail);
                }
                else if ("stars25k".equals(productDetail.getProductId())) {
                    starsRow.bindProduct(productDetail);
                }
            }
        }else {
            messageView.setText(Strings.get(context, "connectionFailed"));
            messageView.setVisibility(VISIBLE);
        }

    }

    /**
     * Runs after a successful connection. If premium access is found here, the banner replaces the
     * purchase UI. Code 2 shows the pending-purchase message instead of products. Otherwise both
     * queries are sent, and each callback binds into its own rows.
     */
    private void onBillingReady(int responseCode, int billingResult) {
        if(Prefs.hasPremiumAccess()){
            showPremiumBanner();
        }else if(responseCode == PENDING_PURCHASES_FOUND) {
            messageView.setText(Strings.get(context, "pendingPurchase"));
            messageView.setVisibility(VISIBLE);
        }
        else {
            billing.querySubscriptions( this::onUpgradeQueried);
            billing.queryProducts( this::onStarsQueried);
        }

    }

    /**
     * -1 sets the connection-failed text; 0 refreshes purchases, and finishIfOk then closes the
     * screen on success; any other code does nothing here.
     */
    private void onPurchaseResult(int billingResult) {
        if(billingResult == -1) {
            messageView.setText(Strings.get(context, "connectionFailed"));
        }
        else if(billingResult == BILLING_RESPONSE_RESULT_OK) {
            billing.refreshPurchases( this::finishIfOk);
        }
    }

    private void finishIfOk(int billingResult) {
        if(billingResult == BILLING_RESPONSE_RESULT_OK) {
            activity.finish();
        }
    }


    /**
     * Callback for rewarded-ad results; RewardAdLoadCallback calls onResult with 1000 when a
     * reward is earned.
     */
    public interface RewardListener
    {
        void onResult(int code);
    }

    /**
     * Connection callback on the non-premium path. The spinner is hidden in both outcomes; success
     * moves on to the readiness check, and any other code shows the connection-failed message.
     */
    private void onConnectResult(ProgressBar progressBar, int responseCode) {

        progressBar.setVisibility(GONE);

        if (responseCode == BILLING_RESPONSE_RESULT_OK) {

            billing.checkReady((p, pr) -> onBillingReady(p, pr));
        }
        else {
            messageView.setText(Strings.get(context, "connectionFailed"));
            messageView.setVisibility(VISIBLE);
        }
    }

    /**
     * Card holding a bold title, a description line and the product buttons; it starts empty and
     * bindProduct fills it.
     */
    private static class ProductList extends LinearLayout {


        /**
         * Set by PremiumView. internalClickListener reads this field at click time, so buttons
         * bound before the handler is set still reach it.
         */
        private View.OnClickListener clickHandler;
        private final Context context;
        private final TextView titleView;
        private final TextView priceView;
        private final LinearLayout itemsLayout;
        /**
         * Exists only when the constructor flag is true and is null otherwise, which bindProduct
         * checks.
         */
        private TextView subsNote;


        private ProductList(Context context, boolean isInApp) {

            super(context);
            this.context = context;
            int padding = dpToPx(context, 5);
            setOrientation(VERTICAL);
            LayoutParams params = new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            params.setMargins(0, padding *2, 0, padding *2);
            setLayoutParams(params);

            setBackgroundColor(cardBackground());
            setPadding(0, 0, 0, padding *3);

            LayoutParams txtParams = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            txtParams.setMargins(0, padding, 0,0);
            txtParams.gravity = Gravity.CENTER_HORIZONTAL;

            titleView = new TextView(context);
            titleView.setTextSize(19);
            titleView.setTextColor(textPrimary());
            titleView.setLayoutParams(txtParams);
            titleView.setTypeface(null, Typeface.BOLD);
            addView(titleView);


            LayoutParams priceParams = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            priceParams.setMargins(padding *4, padding *2, 0, padding);

            priceView = new TextView(context);
            priceView.setTextSize(18);
            priceView.setTextColor(textSecondary());
            priceView.setLayoutParams(priceParams);
            priceView.setTypeface(null, Typeface.BOLD);
            addView(priceView);

            itemsLayout = new LinearLayout(context);
            itemsLayout.setOrientation(VERTICAL);
            addView(itemsLayout);

            if(isInApp) {
                LayoutParams subsTipParams = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                subsTipParams.setMargins(padding *4, padding *2, padding, padding *3);
                subsNote = new TextView(context);
                subsNote.setTextSize(13);
                subsNote.setTextColor(textSecondary());
                subsNote.setLayoutParams(subsTipParams);

                subsNote.setText(get(context, "subsExplanation"));
                subsNote.setVisibility(GONE);
                addView(subsNote);
            }
        }

        /**
         * A one-time ("inapp") product sets the title and description and appends one button
         * directly to this card, after the note. That button is labelled lifeTime for
         * premiumupgrade and oneTime for any other id. A subscription adds one button per offer
         * into itemsLayout, so those buttons sit above the note, which then becomes visible. Each
         * call appends and nothing removes earlier buttons.
         */
        public void bindProduct(ProductDetails productDetail) {

            if(productDetail.getProductType().equals("inapp"))
            {
                titleView.setText(productDetail.getTitle());
                priceView.setText(productDetail.getDescription());
                ProductDetails.OneTimePurchaseOfferDetails pricingDetails = productDetail.getOneTimePurchaseOfferDetails();
                if(pricingDetails != null) {
                    // The empty offer token marks a one-time product; ProductButton uses it to
                    // pick the one-time wording and the purchase label.
                    ProductButton button = new ProductButton(context, productDetail, "",  "premiumupgrade".equals(productDetail.getProductId()) ? "lifeTime" :"oneTime",
                        pricingDetails.getFormattedPrice(), pricingDetails.getPriceAmountMicros(), pricingDetails.getPriceCurrencyCode());
                    button.setOnClickListener(internalClickListener);
                    addView(button);
                }
            }else {

                List<ProductDetails.SubscriptionOfferDetails> offers = productDetail.getSubscriptionOfferDetails();
                if (offers != null) {
                    // One button per offer, priced by its first pricing phase
                    for (ProductDetails.SubscriptionOfferDetails offer : offers) {

                        // Offers with no pricing phases get no button.
                        if (!offer.getPricingPhases().getPricingPhaseList().isEmpty()) {
                            ProductDetails.PricingPhase phase = offer.getPricingPhases().getPricingPhaseList().get(0);
                            ProductButton button = new ProductButton(context, productDetail, offer.getOfferToken(),  phase.getBillingPeriod(),
                                phase.getFormattedPrice(), phase.getPriceAmountMicros(), phase.getPriceCurrencyCode());
                            button.setTag(productDetail);
                            button.setOnClickListener(internalClickListener);
                            itemsLayout.addView(button);
                        }
                    }

                    if(subsNote != null) {
                        subsNote.setVisibility(VISIBLE);
                    }
                }
            }

        }

        public void setClickHandler(OnClickListener clickHandler) {
            this.clickHandler = clickHandler;
        }

        /**
         * Does nothing while clickHandler is null.
         */
        private final OnClickListener internalClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickHandler != null) {
                    clickHandler.onClick(view);
                }
            }
        };
    }

    /**
     * Rounded pill with the period label and the formatted price on the left, a centered per-month
     * or one-time line, and a purchase or subscribe tab on the right. PremiumView's click listener
     * reads product and productId to start the purchase.
     */
    private static class ProductButton extends LinearLayout {

        private final ProductDetails product;
        /**
         * Holds the offer token passed to the constructor, not the product's id; it is empty for
         * one-time products.
         */
        private final String productId;
        private ProductButton(Context context, ProductDetails productDetail, String productId, String timeFrame, String title, long priceMicros, String currencyCode) {
            super(context);
            this.product = productDetail;
            this.productId = productId;

            int radius = dpToPx(context, 5);
            GradientDrawable backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setColor(textPrimary());
            backgroundDrawable.setCornerRadius(radius);


            LinearLayout.LayoutParams layoutParams = new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            layoutParams.setMargins(radius *3, radius, radius *3, radius);

            setBackground(backgroundDrawable);
            setOrientation(HORIZONTAL);
            setLayoutParams(layoutParams);

            LayoutParams linkParams = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);

            LinearLayout trailLayout = new LinearLayout(context);
            trailLayout.setLayoutParams(linkParams);
            trailLayout.setOrientation(VERTICAL);
            addView(trailLayout);

            LayoutParams baseParams = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            baseParams.setMargins(radius *2, radius, radius *2, radius);
            baseParams.gravity = Gravity.CENTER_HORIZONTAL;

            TextView priceNumView = new TextView(context);
            priceNumView.setTextColor(onAccentColor);
            priceNumView.setTextSize(19f);
            priceNumView.setLayoutParams(baseParams);
            // timeFrame is used as a string key: lifeTime, oneTime, or a billing period such as
            // P1Y.
            priceNumView.setText(get(context, timeFrame));
            trailLayout.addView(priceNumView);

            LayoutParams priceParams = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            priceParams.setMargins(radius *2, 0, radius *2, radius);
            priceParams.gravity = Gravity.CENTER_HORIZONTAL;

            TextView priceTextView = new TextView(context);
            priceTextView.setTextColor(onAccentColor);
            priceTextView.setTextSize(21f);
            priceTextView.setLayoutParams(priceParams);
            priceTextView.setText(title);
            trailLayout.addView(priceTextView);

            LayoutParams remarkParams = new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            remarkParams.gravity = Gravity.CENTER_VERTICAL;
            remarkParams.weight = 1;

            TextView priceDetailTextView = new TextView(context);
            priceDetailTextView.setTextColor(onAccentColor);
            priceDetailTextView.setTextSize(15f);
            priceDetailTextView.setLayoutParams(remarkParams);
            priceDetailTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            priceDetailTextView.setAlpha((float) 0.8);

            String details;
            if(productId.isEmpty()) {
                details = get(context, "oneTimePayment");
            }else {
                // Number of months in the billing period; any period not listed counts as one
                // month.
                int sweetSpotUnitCount;
                switch (timeFrame) {
                    case "P1Y":
                        sweetSpotUnitCount = 12;
                        break;
                    case "P6M":
                        sweetSpotUnitCount = 6;
                        break;
                    case "P3M":
                        sweetSpotUnitCount = 3;
                        break;
                    default:
                        sweetSpotUnitCount = 1;
                        break;
                }
                // Monthly price from micros. For example, P1Y at 59,880,000 micros gives
                // 59,880,000 / 12 / 1,000,000 = 4.99, shown as the currency code followed by 4.99,
                // formatted with two decimals in the default locale.
                float calculatedMonthlySubCost = (priceMicros *1f/sweetSpotUnitCount)/1_000_000f;
                String calculatedMonthlySubCostText = currencyCode + " " + String.format(Locale.getDefault(), "%.2f", calculatedMonthlySubCost);
                details = calculatedMonthlySubCostText +"\n\\" + get(context, "P1M");
            }

            priceDetailTextView.setText(details);

            addView(priceDetailTextView);

            GradientDrawable buttonBackground = new GradientDrawable();
            buttonBackground.setColor(onAccentColor);
            buttonBackground.setShape(GradientDrawable.RECTANGLE);
            // The pairs are x/y radii for top-left, top-right, bottom-right and bottom-left, so
            // only the right-hand corners are rounded and the tab fits the right end of the pill.
            buttonBackground.setCornerRadii(new float[] {
                0, 0,
                radius, radius,
                radius, radius,
                0, 0
            });

            LayoutParams buttonParams = new LayoutParams(WRAP_CONTENT, LayoutParams.MATCH_PARENT);

            TextView buttonTextView = new TextView(context);
            buttonTextView.setLayoutParams(buttonParams);
            buttonTextView.setBackground(buttonBackground);
            buttonTextView.setTextColor(textPrimary());
            buttonTextView.setTextSize(19f);
            buttonTextView.setText(get(context, productId.isEmpty() ? "purchase" : "subscribe"));
            buttonTextView.setPadding(radius, radius, radius, radius);
            buttonTextView.setGravity(Gravity.CENTER_VERTICAL);

            addView(buttonTextView);

            // Returns false so the touch is not consumed and still reaches the click listener
            // after the scale animation.
            setOnTouchListener((View v, MotionEvent e) -> {
                Animations.scaleOnTouch(v, e, 0.97f, 0.97f);
                return false;
            });
        }
    }
}
