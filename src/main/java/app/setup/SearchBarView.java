/*
 * Builds a search bar that is not itself a View. Its RelativeLayout container is added to a
 * caller's RelativeLayout by show and removed by dismiss. Each edit reports the query to the
 * SearchListener and toggles a clear button. show and dismiss report the expanded flag to a
 * VisibilityListener. A static activeSearch points at the most recently shown bar and is cleared
 * when that bar's container detaches, which lets handleBack dismiss it from a back-press handler.
 */
package app.setup;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import app.dialog.Popup;
import app.dialog.VisibilityListener;

import app.icon.IconView;
import app.icon.Symbol;

import app.util.Dimens;
import app.util.Prefs;
import app.util.Strings;
import app.util.Theme;

public class SearchBarView implements Popup
{

    /**
     * Only ever holds a SearchBarView or null. It is shared by all instances, so showing a second
     * bar makes it the target of handleBack in place of the first.
     */
    private static Popup activeSearch;

    private final RelativeLayout container;
    private final EditText searchInput;
    private final IconView clearButton;
    /**
     * True from a successful show until the next dismiss that finds the container attached.
     */
    private boolean expanded = false;
    private SearchListener listener;
    private VisibilityListener callback;

    public SearchBarView(Context context)
    {
        // diminsions & margins
        int buttonSize = Dimens.dpToPx(context, 36);

        // search ui
        // - container layout
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Theme.surface);
        drawable.setCornerRadius(Dimens.dpToPx(context, 5));

        RelativeLayout.LayoutParams searchBarLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        searchBarLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        container = new RelativeLayout(context);
        container.setBackground(drawable);
        container.setLayoutParams(searchBarLayout);
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
        {
            @Override
            public void onViewAttachedToWindow(View v)
            {
            }

            @Override
            public void onViewDetachedFromWindow(View v)
            {
                // Clears the slot only when it still points at this bar, so detaching an older bar
                // leaves a newer one active.
                if (activeSearch == SearchBarView.this)
                {
                    activeSearch = null;
                }
            }
        });

        // - search input defaults
        RelativeLayout.LayoutParams searchLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        searchLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The right margin equals the clear button's size, which keeps typed text from running
        // under the button at the right edge.
        searchLayout.setMargins(Dimens.dpToPx(context, 10f), 0, buttonSize, 0);

        // search input
        searchInput = new EditText(context);
        searchInput.setHint(Strings.get(context, "searchHint"));
        searchInput.setHintTextColor(Theme.hint);
        searchInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        int text = Theme.text;
        searchInput.setTextColor(text);
        searchInput.setBackgroundColor(Theme.background);
        searchInput.setHighlightColor(Theme.withAlpha(150, Theme.panel()));
        searchInput.setLayoutParams(searchLayout);
        searchInput.setSingleLine(true);
        // The text size follows the user's font-size preference.
        searchInput.setTextSize(Prefs.getFontSize());
        searchInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Runs on every edit, including the setText("") in clearText and dismiss, so the
                // listener also receives the empty query.
                if (searchInput.getText() != null)
                {
                    if (listener != null)
                    {
                        listener.onQueryChanged(searchInput.getText().toString());
                    }

                    // The clear button is hidden whenever the field is empty and shown once it
                    // holds any character.
                    clearButton.setVisibility(searchInput.getText().length() == 0 ? View.INVISIBLE : View.VISIBLE);
                }
            }
        });

        // - button defaults
        RelativeLayout.LayoutParams clearLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        clearLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        clearLayout.addRule(RelativeLayout.CENTER_VERTICAL);

        // clear button
        clearButton = new IconView(context);
        clearButton.setSymbol(Symbol.CancelSmall);
        clearButton.setSize(buttonSize);
        clearButton.setForeground(text);
        clearButton.setPressedForeground(text);
        clearButton.setLayoutParams(clearLayout);
        clearButton.setVisibility(View.INVISIBLE);
        // clearText only empties the field. The text watcher then reports the empty query and
        // hides this button.
        clearButton.setOnClickListener(this::clearText);

        // container hierarchy
        container.addView(searchInput);
        container.addView(clearButton);
    }

    private void clearText(View senderView)
    {
        searchInput.setText("");
    }

    /**
     * Returns true when there is nothing to handle: no active bar, or one that is not showing, not
     * retainable or not on screen. Otherwise it dismisses the bar, since isOutsideTouchable is
     * always true for this class, and returns false.
     */
    public static boolean handleBack()
    {
        if (activeSearch == null || !activeSearch.isShowing() || !activeSearch.isRetainable() || !activeSearch.isVisibleOnScreen())
        {
            return true;
        }

        if (activeSearch.isOutsideTouchable())
        {
            activeSearch.dismiss();
        }

        return false;
    }

    private void notifyStateChanged()
    {
        if (callback != null)
        {
            callback.onVisibilityChanged(expanded);
        }
    }

    @Override
    public Popup getChild()
    {
        // A search bar never opens a nested popup.
        return null;
    }

    @Override
    public boolean isShowing()
    {
        return expanded;
    }

    @Override
    public boolean isOutsideTouchable()
    {
        return true;
    }

    @Override
    public boolean isRetainable()
    {
        return true;
    }

    @Override
    public void dismiss()
    {
        // Calls while the bar is detached do nothing, so a repeated dismiss does not notify the
        // callback again.
        if (container.getParent() == null)
        {
            return;
        }

        // Clearing before removal sends the empty query to the listener while the bar is still
        // attached.
        searchInput.setText("");

        ((RelativeLayout) container.getParent()).removeView(container);

        // The removal above detaches the container, which clears activeSearch through the
        // attach-state listener. The parent is cast to RelativeLayout, the type show accepts.
        expanded = false;

        notifyStateChanged();
    }

    @Override
    public boolean isVisibleOnScreen()
    {
        // isShown also requires the view to be attached and every ancestor to be visible.
        return container.isShown();
    }

    public RelativeLayout getContainer()
    {
        return container;
    }

    public EditText getInput()
    {
        return searchInput;
    }

    public String getQuery()
    {
        // Returns an empty string rather than null when there is no editable text.
        if (searchInput.getText() == null)
        {
            return "";
        }

        return searchInput.getText().toString();
    }

    public void setCallback(VisibilityListener callback)
    {
        this.callback = callback;
    }

    public void setListener(SearchListener listener)
    {
        this.listener = listener;
    }

    public void show(RelativeLayout container)
    {
        // A bar that is already expanded, or still attached elsewhere, is not added again. Adding
        // a view that already has a parent throws.
        if (expanded || this.container.getParent() != null)
        {
            return;
        }

        expanded = true;

        container.addView(this.container);

        // Set only after the add succeeds, which makes this bar the target of handleBack.
        activeSearch = this;

        notifyStateChanged();
    }

    public interface SearchListener
    {

        void onQueryChanged(String query);

    }

}
