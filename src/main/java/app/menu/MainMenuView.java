/*
 * Builds the main screen as a vertical stack: a top bar, a weighted content area, and a four-tab
 * bar. The top bar holds a title, a settings button, and either a stars counter with a shop button
 * or a crown icon. Tab clicks go through TabBar's listener to selectSection. That method swaps the
 * cached section view into the content area and sets the title. Menu clicks from any section view,
 * and the settings button, pass through one shared listener to the NavigateListener the host
 * registers with setOnNavigateRequestListener. Until the host registers it, those clicks do
 * nothing.
 */
package app.menu;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.Device;
import app.util.Dimens;
import app.util.Prefs;
import app.util.Strings;
import app.util.Theme;
import app.dialog.MessageDialog;
import app.dialog.SlideBanner;
import app.setup.KeyboardHelper;
import app.icon.IconView;
import app.icon.Symbol;

/**
 * Main Menu View
 */
public class MainMenuView extends LinearLayout {

    /**
     * Receives the index of a clicked tab; the constructor binds it to selectSection.
     */
    private interface TabListener {
        void onTabSelected(int index);
    }

    public interface ActionListener {
        void onAction();
    }

    /**
     * Host callback for navigation: actionCode is a menu option code, and wordId is -1 for plain
     * menu clicks and 0 from the shop button.
     */
    public interface NavigateListener {
        void onNavigate(int actionCode, int wordId);
    }

    /**
     * Kept only to construct LevelGridView, which takes the Activity; every other child is built
     * with the application context.
     */
    private final Activity activity;
    private final Context appContext;

    private NavigateListener navigateListener;

    private final BottomBar bottomBar;
    private final RelativeLayout contentLayout;
    private final TabBar tabBar;

    /**
     * Starts at -1 so the constructor's selectSection(0) call passes the same-index check and
     * fills the content area.
     */
    private int selectedIndex = -1;

    /**
     * Section views are created lazily on first selection and then kept, so returning to a tab
     * reuses the same view instance instead of rebuilding it.
     */
    private HomeMenuView listsMenu;
    private LevelGridView learningMenu;
    private PracticeMenuView practiceMenu;
    private ChoiceDialog statisticsMenu;

    /**
     * Shared by all four section views and the settings button; it forwards the option code with
     * wordId -1 and ignores clicks while no NavigateListener is set.
     */
    private final MenuBaseView.MenuClickListener menuClickListener = new MenuBaseView.MenuClickListener() {
        @Override
        public void onMenuButtonClick(int optionCode) {
            if (navigateListener != null) {
                navigateListener.onNavigate(optionCode, -1);
            }
        }
    };

    public MainMenuView(Activity activity) {
        // The view itself is built on the application context, not the Activity.
        super(activity.getApplicationContext());

        this.appContext = activity.getApplicationContext();
        this.activity = activity;

        setOrientation(VERTICAL);

        // Header
        bottomBar = new BottomBar(appContext);
        // Added first, so although named BottomBar it sits at the top of the vertical stack.
        bottomBar.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(bottomBar);

        // Content Area
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Weight 1 lets the content area take all height left after the two wrap-content bars, and
        // the tab bar is added last so it sits at the bottom.
        contentParams.weight = 1.0f;

        contentLayout = new RelativeLayout(appContext);
        contentLayout.setLayoutParams(contentParams);
        addView(contentLayout);

        // Bottom Tab Bar
        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        tabBar = new TabBar(appContext);
        tabBar.setLayoutParams(tabParams);
        // Tab clicks route straight into selectSection with the tab's index.
        tabBar.setTabListener(this::selectSection);
        addView(tabBar);

        selectSection(0);
    }

    // ==================== Navigation ====================

    public void selectSection(int sectionIndex) {
        // Reselecting the current tab does nothing, so the content is not torn down and re-added.
        if (selectedIndex == sectionIndex) return;

        selectedIndex = sectionIndex;
        // Clears the previous section so only one is shown. Every switch passes through here, so a
        // cached view is always detached before it is added again, which Android requires because
        // a view can have only one parent.
        contentLayout.removeAllViews();
        tabBar.selectTab(selectedIndex);

        // An index outside 0 to 3 leaves the content empty, highlights no tab and keeps the old
        // title.
        switch (selectedIndex) {
            case 0:
                if (listsMenu == null) {
                    listsMenu = new HomeMenuView(appContext);
                    listsMenu.setOnMenuButtonClickListener(menuClickListener);
                }
                contentLayout.addView(listsMenu);
                bottomBar.setTitle(Strings.getString(appContext, "lists"));
                break;

            case 1:
                if (learningMenu == null) {
                    learningMenu = new LevelGridView(activity);
                    learningMenu.setOnMenuButtonClickListener(menuClickListener);
                    // Premium is checked once, when the grid is first built; the stars listener is
                    // not added later if the status changes.
                    if (!Prefs.hasPremiumAccess()) {
                        learningMenu.setOnStarsChangedListener(bottomBar::updateStars);
                    }
                }
                contentLayout.addView(learningMenu);
                bottomBar.setTitle(Strings.getString(appContext, "learning"));
                break;

            case 2:
                if (practiceMenu == null) {
                    practiceMenu = new PracticeMenuView(appContext);
                    practiceMenu.setOnMenuButtonClickListener(menuClickListener);
                }
                contentLayout.addView(practiceMenu);
                bottomBar.setTitle(Strings.getString(appContext, "practice"));
                break;

            case 3:
                if (statisticsMenu == null) {
                    statisticsMenu = new ChoiceDialog(appContext);
                    statisticsMenu.setOnMenuButtonClickListener(menuClickListener);
                }
                contentLayout.addView(statisticsMenu);
                bottomBar.setTitle(Strings.getString(appContext, "statistics"));
                break;
        }
    }

    /**
     * Returns true only when the lists section is already showing, so the caller handles back
     * itself. From any other section it switches to section 0 and returns false, consuming the
     * back press.
     */
    public boolean goBack() {
        if (selectedIndex != 0) {
            selectSection(0);
            return false;
        }
        return true;
    }

    /**
     * Re-reads the coin total into the stars counter, which may show the earned-stars banner;
     * nothing happens for premium users.
     */
    public void refresh() {
        bottomBar.updateStars();
    }

    public void setOnNavigateRequestListener(NavigateListener listener) {
        this.navigateListener = listener;
    }

    // ==================== Inner: BottomBar ====================

    private class BottomBar extends LinearLayout {

        private final TextView titleView;
        /**
         * Stays null for premium users; updateStars and the title margin both test it.
         */
        private KeyboardHelper starsView;

        /**
         * Children are added left to right: shop button and stars counter (or crown icon), the
         * weighted title container, then the settings button.
         */
        private BottomBar(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setBackgroundColor(Theme.getSurfaceColor());

            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // Settings Button
            IconView settingsBtn = new IconView(context);
            settingsBtn.setSymbol(Symbol.Settings);
            settingsBtn.setForeground(Theme.accent);
            settingsBtn.setPressedForeground(Theme.accent);
            settingsBtn.setPressedBackground(Theme.getPressedColor());
            settingsBtn.setLayoutParams(buttonParams);
            settingsBtn.setSize(Dimens.dpToPx(context, 45));
            settingsBtn.setOnClickListener(this::onSettingsClick);

            // Right indicator - Stars or Premium
            View rightView;
            // Premium status is read when the bar is built, so which icons appear is fixed for
            // this view's lifetime.
            if (!Prefs.hasPremiumAccess()) {
                IconView marketBtn = new IconView(context);
                marketBtn.setSymbol(Symbol.MarketBasket);
                marketBtn.setForeground(Theme.accent);
                marketBtn.setPressedForeground(Theme.accent);
                marketBtn.setPressedBackground(Theme.getPressedColor());
                marketBtn.setLayoutParams(buttonParams);
                marketBtn.setSize(Dimens.dpToPx(context, 45));
                marketBtn.setOnClickListener(this::onMarketClick);
                addView(marketBtn);

                LinearLayout.LayoutParams starsParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                starsParams.gravity = Gravity.CENTER_VERTICAL;

                starsView = new KeyboardHelper(appContext);
                starsView.setLayoutParams(starsParams);
                starsView.setStarsCount(Device.getTotalCoins());
                starsView.setMinimumWidth(Dimens.dpToPx(appContext, 50));
                rightView = starsView;
            } else {
                IconView premiumIcon = new IconView(context);
                premiumIcon.setSymbol(Symbol.Crown);
                premiumIcon.setForeground(Theme.highlight);
                premiumIcon.setPressedForeground(Theme.highlight);
                premiumIcon.setPressedBackground(Theme.getPressedColor());
                premiumIcon.setLayoutParams(buttonParams);
                premiumIcon.setSize(Dimens.dpToPx(context, 45));
                premiumIcon.setOnClickListener(v -> onPremiumClick(context, v));
                rightView = premiumIcon;
            }

            addView(rightView);

            // Title container
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The 50dp right margin, used only when the stars counter exists, equals the counter's
            // minimum width.
            titleParams.setMargins(0, 0,
                    starsView != null ? Dimens.dpToPx(context, 50) : 0, 0);
            // Weight 1 lets the title container take the width left between the icons.
            titleParams.weight = 1.0f;

            RelativeLayout titleContainer = new RelativeLayout(context);
            titleContainer.setLayoutParams(titleParams);

            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            textParams.setMargins(0, 0, 0, 0);

            titleView = new TextView(context);
            titleView.setLayoutParams(textParams);
            titleView.setTextSize(19);
            titleView.setTextColor(Theme.accent);
            titleView.setSingleLine(true);
            titleContainer.addView(titleView);

            addView(titleContainer);
            addView(settingsBtn);
        }

        /**
         * Forwards through menuClickListener, so the click gets wordId -1 and the same null check
         * as menu items.
         */
        private void onSettingsClick(View v) {
            // 23: settings
            menuClickListener.onMenuButtonClick(23);
        }

        /**
         * Premium status is checked again at click time. If the user is now premium, or no
         * NavigateListener is set, a thanks message shows instead of navigating with code 32
         * (OPTIONS in MenuBaseView.MODE_NAMES) and wordId 0.
         */
        private void onMarketClick(View v) {
            if (!Prefs.hasPremiumAccess() && navigateListener != null) {
                navigateListener.onNavigate(32, 0);
            } else {
                MessageDialog.showMessage(contentLayout, "Premium", "Thanks for using premium version.");
            }
        }

        private void onPremiumClick(Context context, View v) {
            MessageDialog.showMessage(contentLayout, "Premium", Strings.getString(context, "thanksPremium"));
        }

        /**
         * The difference must be taken before setStarsCount overwrites the shown count. Example:
         * the counter shows 10 and the total is 14, so diff is 4, the counter becomes 14, and a
         * banner reports 4 earned stars. If the total fell to 8, the counter becomes 8 and no
         * banner shows.
         */
        public void updateStars() {
            if (starsView != null && !Prefs.hasPremiumAccess()) {
                int diff = Device.getTotalCoins() - starsView.getStarsCount();
                starsView.setStarsCount(Device.getTotalCoins());
                if (diff > 0) {
                    String msg = Strings.getString(appContext, "congratu") + " "
                            + String.format(Strings.getString(appContext, "earnedStarsMes"), diff);
                    SlideBanner.showMessageFull(this, msg, Symbol.Like, 3500, 1);
                }
            }
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }
    }

    // ==================== Inner: TabBar ====================

    private static class TabBar extends LinearLayout {

        /**
         * Array index equals section index, which is also stored as each button's tag.
         */
        private final IconView[] tabs = new IconView[4];
        /**
         * The selected tab takes the surface color; the others use the blended muted color.
         */
        private final int selectedColor = Theme.getSurfaceColor();
        private final int normalColor = Theme.blend(140, Theme.getMutedColor());
        private TabListener tabListener;

        private TabBar(Context context) {
            super(context);

            int buttonSize = Dimens.dpToPx(context, 61);
            setOrientation(HORIZONTAL);
            // A weight sum of 4 with each tab at weight 1 gives four equal-width tabs.
            setWeightSum(4.0f);
            setBackgroundColor(Theme.getBarColor());

            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonParams.weight = 1.0f;

            View.OnClickListener clickListener = this::onTabClick;

            // Tab 0: Lists
            IconView tab0 = new IconView(context);
            tab0.setSymbol(Symbol.ListBullet);
            tab0.setForeground(normalColor);
            tabs[0] = tab0;

            // Tab 1: Learning
            IconView tab1 = new IconView(context);
            tab1.setSymbol(Symbol.GraduationCap);
            tab1.setForeground(normalColor);
            tabs[1] = tab1;

            // Tab 2: Practice
            IconView tab2 = new IconView(context);
            tab2.setSymbol(Symbol.Rocket);
            tab2.setForeground(normalColor);
            tabs[2] = tab2;

            // Tab 3: Statistics
            IconView tab3 = new IconView(context);
            tab3.setSymbol(Symbol.ChartLine);
            tab3.setForeground(normalColor);
            tabs[3] = tab3;

            for (int i = 0; i < tabs.length; i++) {
                tabs[i].setPressedBackground(Theme.blend(120, Theme.getSurfaceColor()));
                tabs[i].setPressedForeground(Theme.getBarColor());
                tabs[i].setLayoutParams(buttonParams);
                tabs[i].setSize(buttonSize);
                // The tag carries the index back to onTabClick, which unboxes it to pick the
                // section.
                tabs[i].setTag(i);
                tabs[i].setOnClickListener(clickListener);
                addView(tabs[i]);
            }
        }

        private void onTabClick(View v) {
            // Clicks before a listener is set are ignored.
            if (v.getTag() != null && tabListener != null) {
                tabListener.onTabSelected((int) v.getTag());
            }
        }

        /**
         * Only recolors and does not notify the listener, so selectSection can call it without
         * looping back into itself.
         */
        public void selectTab(int index) {
            for (int i = 0; i < tabs.length; i++) {
                if (i == index) {
                    tabs[i].setForeground(selectedColor);
                } else {
                    tabs[i].setForeground(normalColor);
                }
            }
        }

        public void setTabListener(TabListener listener) {
            this.tabListener = listener;
        }
    }
}
