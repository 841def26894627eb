/*
 * Base for scrolling menu screens: one vertical column with a content box, which subclasses fill
 * with their own controls, above a grid of menu items. Subclasses call addMenuItem from their
 * constructors. It picks an item style from the saved menu mode and tags the item with its option
 * code. A click hands that code to the registered MenuClickListener.
 */
package app.menu;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import app.base.WeightedGrid;
import app.util.Dimens;
import app.util.Prefs;
import app.util.Theme;

public abstract class MenuBaseView extends ScrollView {

    protected final Context context;
    protected final LinearLayout contentBox;
    protected final WeightedGrid menuGrid;

    /**
     * Default 1, replaced in the constructor by the saved MainMenuMode preference.
     */
    protected int menuMode = 1;

    /**
     * Names of the menu layout modes, indexed by mode.
     */
    public static final String[] LAYOUT_NAMES = {"List", "Tile", "Flat", "Frame"};

    /**
     * Names of the menu option codes, indexed by code.
     */
    public static final String[] MODE_NAMES = {
            "UNKNOWN", "DICTIONARY", "TRANSLATOR", "FAVORITES", "PHRASES", "IRREVERBS",
            "PHRASALVERBS", "FLASHCARD", "TEST", "DUALGAME", "MATCHING", "WRITING",
            "WORDFILLING", "TOF", "LISTENTEST", "LISTENWRITE", "SPEAKINGTEST", "PELVILOR",
            "GAPFILLING", "ALIGNGAME", "TESTRESULTS", "ADDING", "WORDLIST", "SETTINGS",
            "HISTORIES", "FINDINGW", "DICHISTORIES", "MYWORDLIST", "STATISTICS", "LEARNING",
            "PHRASEADDING", "EXPORT", "OPTIONS", "BGLISTENING"
    };

    /**
     * Null until setOnMenuButtonClickListener is called; item clicks before then are ignored.
     */
    protected MenuClickListener menuListener;

    public MenuBaseView(Context context) {
        super(context);
        this.context = context;

        menuMode = Prefs.getIntPref("MainMenuMode", menuMode);

        setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        // Content box (above grid)
        LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        contentBox = new LinearLayout(context);
        contentBox.setOrientation(LinearLayout.VERTICAL);
        contentBox.setLayoutParams(boxParams);
        contentBox.setBackgroundColor(Theme.getSurfaceColor());

        // Menu grid
        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        gridParams.weight = 1.0f;

        menuGrid = new WeightedGrid(context);
        menuGrid.setLayoutParams(gridParams);
        // Columns per row are mode + 1 capped at 3: mode 0 gives 1, mode 1 gives 2, and modes 2
        // and 3 give 3.
        menuGrid.setItemsPerRow(Math.min(menuMode + 1, 3));

        // Frame layout
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        LinearLayout scrollContainer = new LinearLayout(context);
        scrollContainer.setOrientation(LinearLayout.VERTICAL);
        scrollContainer.setLayoutParams(frameParams);
        scrollContainer.addView(contentBox);
        scrollContainer.addView(menuGrid.getView());

        // ScrollView accepts a single direct child, so the box and grid are wrapped in one
        // vertical container.
        addView(scrollContainer);
    }

    protected void addMenuItem(int iconId, String title, int optionCode) {
        ActionItemView item;
        // Modes above 2, and any negative value, fall to the small item style.
        if (menuMode == 0) {
            item = new ActionItemView.HorizontalItemView(context);
        } else if (menuMode == 1) {
            item = new ActionItemView.ListItemView(context);
        } else if (menuMode == 2) {
            item = new ActionItemView.CenteredItemView(context);
        } else {
            item = new ActionItemView.SmallItemView(context);
        }
        item.setIcon(iconId);
        item.setText(title);
        // The option code rides in the tag and is unboxed back to int on click.
        item.setTag(optionCode);
        item.setOnClickListener(itemClickListener);

        int margin = Dimens.dpToPx(context, 2);
        menuGrid.addView(item, margin);
    }

    /**
     * As a field initializer this is set before any constructor body of this class or a subclass
     * runs, so items added from subclass constructors already get a non-null listener.
     */
    private final OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (menuListener != null) {
                menuListener.onMenuButtonClick((int) v.getTag());
            }
        }
    };

    public void setOnMenuButtonClickListener(MenuClickListener listener) {
        this.menuListener = listener;
    }

    // ==================== Listener Interface ====================

    public interface MenuClickListener {
        void onMenuButtonClick(int optionCode);
    }
}
