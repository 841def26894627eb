/*
 * A game page: the screen that timed game steps (app.core.Action) run against.
 */
package app.screen;

import android.app.Activity;

import app.base.BaseScreen;

public abstract class GameScreen extends BaseScreen {
    protected GameScreen(Activity activity, boolean listenKeyboard, boolean hideAds, boolean hasBottomPanel) {
        super(activity, listenKeyboard, hideAds, hasBottomPanel);
    }
}
