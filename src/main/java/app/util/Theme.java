/*
 * The app's colours. Every view reads them from here, under the many names the screens use for
 * the same role. They follow the light/dark choice and the theme colour stored in Prefs, and are
 * recomputed when either changes (the caller then recreates the activity).
 */
package app.util;

import android.graphics.Color;

public final class Theme {
    private static final String LIGHT_KEY = "lightTheme", COLOR_KEY = "themeColor";
    private static final int DEFAULT_ACCENT = 0xFF1C7ED6;

    private static boolean light;
    private static int accentRole, highlightRole, onAccentRole, textRole, mutedRole, backgroundRole, surfaceRole,
            inputRole, buttonRole, pressedRole, borderRole, correctRole, wrongRole;

    // accent (the theme colour)
    public static int accent, accentColor, primary, primaryColor;
    // highlight: stars, favourites, active items
    public static int highlight, highlightColor, activeColor, favoriteColor, starColor, progressColor;
    // text on accent-coloured buttons
    public static int accentTextColor, onAccent, onAccentColor, buttonFontColor, whiteForeground;
    // primary text and icons
    public static int textColor, TEXT_COLOR, text, textPrimary, primaryText, foreground, foregroundColor,
            fontColor, foreColor, titleColor, labelColor, labelText, inputText, inputTextColor, inputForeColor;
    // secondary, muted, disabled and hint text
    public static int secondaryText, secondaryTextColor, secondaryColor, inactiveColor, disabledColor, hint,
            hintColor, hintText;
    // window and bar backgrounds
    public static int background, backgroundColor, defaultBackgroundColor, backColor, idleColor;
    // text boxes that lie on a card and let it show through
    public static int BACKGROUND = Color.TRANSPARENT;
    // cards, panels and surfaces
    public static int surface, SURFACE_COLOR, cardBackground, stackedCardBackground, iconBackground, keyBackground;
    // text fields
    public static int INPUT_BACKGROUND, inputBackground, inputBackColor, fieldBackground, fieldColor;
    // buttons, pressed states, borders and overlays
    public static int buttonColor, pressedBackground, pressedForeground, pressedColor, PRESSED_COLOR, borderColor,
            OVERLAY;
    // answers
    public static int correctColor, CORRECT, positiveColor, increaseColor, wrongColor, WRONG, negativeColor,
            decreaseColor;

    static {
        apply();
    }

    private Theme() {
    }

    /** Reads the stored choices and sets every colour from them. */
    private static void apply() {
        light = Prefs.getBooleanPref(LIGHT_KEY, false);
        accentRole = Prefs.getIntPref(COLOR_KEY, DEFAULT_ACCENT);
        highlightRole = 0xFFFFB300;
        onAccentRole = Color.WHITE;
        textRole = light ? 0xFF212121 : 0xFFEEEEEE;
        mutedRole = light ? 0xFF757575 : 0xFF9E9E9E;
        backgroundRole = light ? 0xFFF2F2F2 : 0xFF121212;
        surfaceRole = light ? 0xFFFFFFFF : 0xFF1E1E1E;
        inputRole = light ? 0xFFFFFFFF : 0xFF262626;
        buttonRole = light ? 0xFFE3E3E3 : 0xFF2C2C2C;
        pressedRole = light ? 0xFFC8C8C8 : 0xFF444444;
        borderRole = light ? 0xFFBDBDBD : 0xFF3C3C3C;
        correctRole = 0xFF43A047;
        wrongRole = 0xFFE53935;

        accent = accentColor = primary = primaryColor = accentRole;
        highlight = highlightColor = activeColor = favoriteColor = starColor = progressColor = highlightRole;
        accentTextColor = onAccent = onAccentColor = buttonFontColor = whiteForeground = onAccentRole;
        textColor = TEXT_COLOR = text = textPrimary = primaryText = foreground = foregroundColor = fontColor = foreColor
                = titleColor = labelColor = labelText = inputText = inputTextColor = inputForeColor = textRole;
        secondaryText = secondaryTextColor = secondaryColor = inactiveColor = disabledColor = hint = hintColor
                = hintText = mutedRole;
        background = backgroundColor = defaultBackgroundColor = backColor = idleColor = backgroundRole;
        surface = SURFACE_COLOR = cardBackground = stackedCardBackground = iconBackground = keyBackground = surfaceRole;
        INPUT_BACKGROUND = inputBackground = inputBackColor = fieldBackground = fieldColor = inputRole;
        buttonColor = buttonRole;
        pressedBackground = pressedColor = PRESSED_COLOR = pressedRole;
        pressedForeground = accentRole;
        borderColor = borderRole;
        OVERLAY = 0xAA000000;
        correctColor = CORRECT = positiveColor = increaseColor = correctRole;
        wrongColor = WRONG = negativeColor = decreaseColor = wrongRole;
    }

    public static boolean isLightTheme() {
        return light;
    }

    public static void setLightTheme(boolean isLight) {
        Prefs.putBooleanPref(LIGHT_KEY, isLight);
        apply();
    }

    public static void setThemeColor(int color) {
        Prefs.putIntPref(COLOR_KEY, color);
        apply();
    }

    // accent
    public static int accent() { return accentRole; }
    public static int accentColor() { return accentRole; }
    public static int getAccentColor() { return accentRole; }
    public static int primary() { return accentRole; }
    public static int primaryColor() { return accentRole; }
    public static int getPrimaryColor() { return accentRole; }
    public static int premiumColor() { return highlightRole; }
    public static int highlightColor() { return highlightRole; }
    public static int getSelectedColor() { return accentRole; }
    /** Glyphs on icon buttons, whether filled with the text, window or surface colour. */
    public static int getSymbolColor() { return accentRole; }

    // text and icons
    public static int text() { return textRole; }
    public static int textColor() { return textRole; }
    public static int getTextColor() { return textRole; }
    public static int textPrimary() { return textRole; }
    public static int primaryTextColor() { return textRole; }
    public static int getPrimaryTextColor() { return textRole; }
    public static int foregroundColor() { return textRole; }
    public static int getForegroundColor() { return textRole; }
    public static int getFontColor() { return textRole; }
    public static int getForeColor() { return textRole; }
    public static int headingColor() { return textRole; }
    public static int getSourceTextColor() { return textRole; }
    public static int getIconColor() { return textRole; }
    /** Text on accent-coloured buttons. */
    public static int panel() { return onAccentRole; }

    // secondary text
    public static int secondaryTextColor() { return mutedRole; }
    public static int getSecondaryTextColor() { return mutedRole; }
    public static int textSecondary() { return mutedRole; }
    public static int secondaryColor() { return mutedRole; }
    public static int getTargetTextColor() { return mutedRole; }
    public static int detailColor() { return mutedRole; }
    public static int textMuted() { return mutedRole; }
    public static int mutedColor() { return mutedRole; }
    public static int getMutedColor() { return mutedRole; }
    public static int dimColor() { return mutedRole; }
    public static int inactiveColor() { return mutedRole; }
    public static int getInactiveColor() { return mutedRole; }
    public static int getHintColor() { return mutedRole; }

    // backgrounds
    public static int background() { return backgroundRole; }
    public static int getBackgroundColor() { return backgroundRole; }
    public static int getBackColor() { return backgroundRole; }
    public static int getStatusBarColor() { return backgroundRole; }
    public static int getBarColor() { return backgroundRole; }

    // surfaces
    public static int surface() { return surfaceRole; }
    public static int surfaceColor() { return surfaceRole; }
    public static int getSurfaceColor() { return surfaceRole; }
    public static int cardColor() { return surfaceRole; }
    public static int getCardColor() { return surfaceRole; }
    public static int cardBackground() { return surfaceRole; }
    public static int getCardBackground() { return surfaceRole; }
    public static int getStackBackground() { return surfaceRole; }
    public static int panelColor() { return surfaceRole; }
    public static int getPanelColor() { return surfaceRole; }
    public static int getDropDownColor() { return surfaceRole; }
    public static int getDropdownColor() { return surfaceRole; }

    // buttons and pressed states
    public static int buttonColor() { return buttonRole; }
    public static int getButtonColor() { return buttonRole; }
    public static int getButtonBackground() { return buttonRole; }
    public static int buttonShadowColor() { return borderRole; }
    public static int getButtonPressedColor() { return pressedRole; }
    public static int getButtonPressedBackground() { return pressedRole; }
    public static int pressedColor() { return pressedRole; }
    public static int getPressedColor() { return pressedRole; }
    public static int rippleColor() { return withAlpha(60, accentRole); }

    /** The colour with its alpha replaced. */
    public static int withAlpha(int alpha, int color) {
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }

    public static int blend(int alpha, int color) {
        return withAlpha(alpha, color);
    }

    /** Lightens the colour by delta (0..1) of the way to white; a negative delta darkens it towards black. */
    public static int adjustBrightness(int color, float delta) {
        int target = delta < 0 ? 0 : 255;
        float f = Math.min(1f, Math.abs(delta));
        return Color.argb(Color.alpha(color),
                Math.round(Color.red(color) + (target - Color.red(color)) * f),
                Math.round(Color.green(color) + (target - Color.green(color)) * f),
                Math.round(Color.blue(color) + (target - Color.blue(color)) * f));
    }

    /** Darkens the colour by amount; a negative amount lightens it. */
    public static int makeDarker(int color, float amount) {
        return adjustBrightness(color, -amount);
    }

    /** Shades the colour away from the theme's background: darker on a light theme, lighter on a dark one. */
    public static int shade(int color, float amount) {
        return adjustBrightness(color, light ? -amount : amount);
    }
}
