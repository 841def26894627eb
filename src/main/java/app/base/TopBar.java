/*
 * A header view with a fixed 45 dp back arrow on the left, a matching 45 dp action square on the
 * right, and a content area between them. BaseScreen fills the content area and action area
 * through the package-private fields and createIconButton. The back arrow asks a BackGuard before
 * it sends Back to the activity's OnBackPressedDispatcher.
 */
package app.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.icon.IconView;
import app.icon.Symbol;

import app.util.Dimens;
import app.util.Theme;

public class TopBar extends RelativeLayout {
    private final AppCompatActivity activity;

    final RelativeLayout contentArea;
    final RelativeLayout actionArea;

    TopBar(
            Activity aActivity,
            BackGuard backGuard
    ) {
        super(aActivity.getApplicationContext());
        // The cast requires an AppCompatActivity; any other Activity throws a ClassCastException
        // here.
        activity = (AppCompatActivity) aActivity;
        Context context = aActivity.getApplicationContext();

        int padding = Dimens.dpToPx(context, 5.0F);

        setLayoutParams(
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )
        );

        setBackgroundColor(
                Theme.background()
        );

        // -------------------- ВОЗВРАТ --------------------

        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backParams.height = backParams.width = Dimens.dpToPx(context, 45.0F);
        IconView iconView = new IconView(context);
        iconView.setSymbol(Symbol.ArrowLeft);
        iconView.setForeground(Theme.foreground);
        iconView.setPressedForeground(Theme.pressedForeground);
        iconView.setPressedBackground(Theme.pressedBackground);
        iconView.setLayoutParams(backParams);
        iconView.setOnClickListener(view -> onBackClicked(backGuard, view));
        addView(iconView);

        // -------------------- РАБОЧАЯ ОБЛАСТЬ --------------------

        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        contentParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Side margins equal to the 45 dp back-button width keep the content area clear of both
        // the back arrow and the action square.
        contentParams.setMargins(backParams.width, padding, backParams.width, padding);
        contentArea = new RelativeLayout(context);
        contentArea.setLayoutParams(contentParams);
        addView(contentArea);

        // -------------------- ДЕЙСТВИЯ --------------------

        RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        actionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        actionParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The action area is the same square size as the back button, which is the width that the
        // content area's right margin reserves.
        actionParams.height = actionParams.width = backParams.width;
        actionArea = new RelativeLayout(context);
        actionArea.setLayoutParams(actionParams);
        addView(actionArea);
    }

    /**
     * When the guard returns false, the click is absorbed, for example while BaseScreen is only
     * closing the keyboard.
     */
    private void onBackClicked(BackGuard backGuard, View view) {
        if (backGuard.canGoBack())
            activity.getOnBackPressedDispatcher().onBackPressed();
    }

    IconView createIconButton(
            Symbol symbol
    ) {

        IconView iconView = new IconView(activity.getApplicationContext());
        iconView.setSymbol(symbol);
        int d = Dimens.dpToPx(activity.getApplicationContext(), 45.0F);
        iconView.setSize(d);
        int foreground = Theme.foreground;
        iconView.setForeground(foreground);
        // The pressed foreground equals the normal one, so only the background changes when the
        // button is pressed.
        iconView.setPressedForeground(foreground);
        iconView.setPressedBackground(Theme.pressedBackground);
        // Added straight into actionArea with no layout rules.
        actionArea.addView(iconView);

        return iconView;
    }

    interface BackGuard {
        boolean canGoBack();
    }

}
