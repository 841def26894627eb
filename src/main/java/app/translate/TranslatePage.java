/*
 * Builds a translation screen from two stacked cards. The upper card holds an editable input with
 * a length counter, a clear button and a row of buttons for translate, speech input, read-aloud
 * and direction swap. The lower card shows the result, a sub-line from PhoneticsHelper, and
 * buttons to read, copy and share. translate() tries the local Dictionary first, on the
 * whitespace-collapsed text and then with punctuation stripped from its ends; only if both miss
 * does it ask the RemoteTranslator, whose replies arrive in handleResponse. Both paths end in
 * showTranslation, and text watchers on the input and result views keep the button states in step
 * with their content.
 */
package app.translate;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bratenix.dictionarylibrary.controls.LanguageDirectionView;
import com.bratenix.dictionarylibrary.controls.SpeechInputView;
import com.bratenix.dictionarylibrary.controls.TtsHelpDialog;

import java.util.Locale;

import app.base.BaseScreen;
import app.util.Dimens;
import app.util.Prefs;
import app.util.StringSanitizer;
import app.util.Strings;
import app.util.Theme;
import app.dialog.MessageDialog;
import app.dialog.SlideBanner;
import app.dictionary.Dictionary;
import app.dictionary.LocaleHints;
import app.dictionary.TranslationResult;
import app.language.Language;
import app.listener.DirectionChangeListener;
import app.listener.PhoneticsHelper;
import app.listener.TtsHelper;
import app.icon.IconView;
import app.icon.Symbol;
import app.icon.SymbolButton;

public class TranslatePage extends BaseScreen {
    /**
     * Static, so it outlives a single page instance; setAdsEnabled compares the intent's "word"
     * extra against it so the same passed-in word is loaded and translated only once while the
     * process lives.
     */
    private static String lastWord = "";

    private final LanguageDirectionView directionPicker;
    private final TextView counterText;
    private final IconView clearButton;
    private final IconView expandButton;
    private final EditText inputText;
    private final SymbolButton translateButton;
    private final TextView resultText;
    private final TextView resultSubText;
    private final SymbolButton listenFromButton;
    private final SymbolButton speechButton;
    private final SymbolButton listenToButton;
    private final SymbolButton copyButton;
    private final SymbolButton shareButton;
    private final ScrollView resultScroll;
    /**
     * Remote fallback used when the local dictionary has no entry; its replies are routed to
     * handleResponse by the listener set in the constructor.
     */
    private final RemoteTranslator translationService;
    /**
     * Created lazily on the main looper the first time the copy button is pressed, then reused for
     * every delayed copy-button reset.
     */
    private Handler handler;
    /**
     * Created on the first speech tap and reused afterwards, so its result listener is attached
     * only once.
     */
    private SpeechInputView dictionaryDialog;

    public TranslatePage(final Activity activity) {
        // margin is 5dp and buttonWidth is 42dp, so textMargin is 37dp. That right inset keeps
        // text clear of the icon pinned to each card's top-right corner. At density 2 these come
        // to 10px, 84px and 74px.
        super(activity, false, false, false);
        final int margin = Dimens.dpToPx(appContext, 5);
        final int buttonWidth = Dimens.dpToPx(appContext, 42);
        final int textMargin = buttonWidth - margin;
        final RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        headerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        directionPicker = new LanguageDirectionView(appContext);
        directionPicker.setLayoutParams(headerParams);
        // TTS support depends on the source language, so a direction change has to re-evaluate
        // listenFromButton as well as translateButton. The IME hint part runs only above API level
        // M (setImeHintLocales needs API 24) and only when the user preference allows it.
        directionPicker.setDirectionChangedListener(new DirectionChangeListener() {
            @Override
            public void onDirectionChanged(Language from, Language to) {
                translateButton.setEnabled(inputText.getText().length() != 0);
                listenFromButton.setEnabled(TtsHelper.isSupported(from.getCode()) && inputText.getText().length() > 0);
                if (!Prefs.isAutoChangeKeyboardLang() || Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    return;
                }
                // Norwegian and Tagalog are hinted to the keyboard as "nb" and "fil"
                if ("no".equals(from.getCode())) {
                    inputText.setImeHintLocales(LocaleHints.toLocaleList(new Locale[]{new Locale("nb"), to.getLocale()}));
                } else if ("tl".equals(from.getCode())) {
                    inputText.setImeHintLocales(LocaleHints.toLocaleList(new Locale[]{new Locale("fil"), to.getLocale()}));
                } else {
                    // The from-locale is listed first so the keyboard prefers the source language,
                    // with the target as a second hint.
                    inputText.setImeHintLocales(LocaleHints.toLocaleList(new Locale[]{from.getLocale(), to.getLocale()}));
                }
                InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Without restarting input, an already-open keyboard would keep its old language
                // until the field lost and regained focus.
                imm.restartInput(inputText);
            }
        });
        getContentArea().addView(directionPicker);
        final RelativeLayout.LayoutParams transScrollLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        final LinearLayout scrollContent = new LinearLayout(appContext);
        scrollContent.setLayoutParams(transScrollLayoutParams);
        scrollContent.setOrientation(LinearLayout.VERTICAL);
        // Each card takes height 0 with weight 1 out of a sum of 2, so the input card and result
        // card share the height equally until toggleExpand or applyLayoutState change the weights.
        scrollContent.setWeightSum(2f);
        final LinearLayout.LayoutParams readCardParams0 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        readCardParams0.setMargins(margin + margin, margin + margin, margin + margin, margin + margin);
        readCardParams0.weight = 1;
        readCardParams0.height = 0;
        final RelativeLayout readCard1 = new RelativeLayout(appContext);
        readCard1.setLayoutParams(readCardParams0);
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(margin);
        drawable.setColor(Theme.getCardColor());
        readCard1.setBackground(drawable);
        scrollContent.addView(readCard1);
        readCard1.setElevation(margin);
        final RelativeLayout.LayoutParams paramsToTakeParent = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        final ScrollView readScroll = new ScrollView(appContext);
        readScroll.setLayoutParams(paramsToTakeParent);
        // fillViewport lets the EditText stretch to the full card height even when it holds one
        // line, so a tap anywhere in the card lands in the field.
        readScroll.setFillViewport(true);
        readCard1.addView(readScroll);
        final LinearLayout.LayoutParams readCardParams1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        readCardParams1.setMargins(margin + margin, 0, margin + margin, margin + margin);
        readCardParams1.weight = 1;
        readCardParams1.height = 0;
        final RelativeLayout readCard2 = new RelativeLayout(appContext);
        readCard2.setLayoutParams(readCardParams1);
        final GradientDrawable drawable2 = new GradientDrawable();
        drawable2.setCornerRadius(margin);
        drawable2.setColor(Theme.getAccentColor());
        readCard2.setBackground(drawable2);
        scrollContent.addView(readCard2);
        readCard2.setElevation(margin);
        resultScroll = new ScrollView(appContext);
        resultScroll.setLayoutParams(paramsToTakeParent);
        readCard2.addView(resultScroll);
        final RelativeLayout.LayoutParams paramsDelIconOut1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // This params object is shared by clearButton and expandButton; they sit in different
        // cards, so each ends up pinned top-right in its own card.
        paramsDelIconOut1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        paramsDelIconOut1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        clearButton = new IconView(appContext);
        clearButton.setSymbol(Symbol.CancelSmall);
        clearButton.setLayoutParams(paramsDelIconOut1);
        clearButton.setSize(buttonWidth);
        final View.OnClickListener clickListener = createClickListener();
        clearButton.setPressedForeground(Color.argb(125, 30, 30, 30));
        clearButton.setForeground(Color.argb(255, 30, 30, 30));
        // Hidden (but still taking space) until the input has text; the input watcher toggles it.
        clearButton.setVisibility(View.INVISIBLE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing triggers the input watcher, which disables translate and listen and
                // hides this button again.
                inputText.setText("");
                focusAndShowKeyboard(inputText);
            }
        });
        readCard1.addView(clearButton);
        expandButton = new IconView(appContext);
        expandButton.setSymbol(Symbol.StretchOut);
        expandButton.setLayoutParams(paramsDelIconOut1);
        expandButton.setSize(buttonWidth);
        expandButton.setPressedForeground(Color.argb(125, 255, 255, 255));
        expandButton.setForeground(Theme.OVERLAY);
        // Shown only once the result has text (see the result watcher). The tag holds the expand
        // state: "0" for the equal split, "1" for the enlarged result card.
        expandButton.setVisibility(View.GONE);
        expandButton.setTag("0");
        expandButton.setOnClickListener(view -> toggleExpand(readCardParams0, readCardParams1, scrollContent, view));
        readCard2.addView(expandButton);
        final RelativeLayout.LayoutParams inTextParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The bottom margin of one button width keeps the last lines of text above the button row
        // anchored to the card's bottom.
        inTextParams.setMargins(margin + margin, margin, textMargin, buttonWidth);
        inTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        inputText = new EditText(appContext);
        inputText.setLayoutParams(inTextParams);
        inputText.setTextColor(Theme.getTextColor());
        inputText.setTextSize(Prefs.getFontSize());
        inputText.setBackgroundColor(Theme.BACKGROUND);
        inputText.setHighlightColor(Theme.withAlpha(120, Theme.getAccentColor()));
        inputText.setHintTextColor(Theme.withAlpha(120, Theme.getTextColor()));
        inputText.setHint("Text\u2026");
        inputText.setGravity(Gravity.TOP);
        final RelativeLayout relativeLayout = new RelativeLayout(appContext);
        relativeLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        relativeLayout.addView(inputText);
        readScroll.addView(relativeLayout);
        final RelativeLayout.LayoutParams paramsCounterText = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsCounterText.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        paramsCounterText.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        counterText = new TextView(appContext);
        counterText.setLayoutParams(paramsCounterText);
        counterText.setTextColor(Theme.withAlpha(180, Theme.getTextColor()));
        counterText.setTextSize(12);
        counterText.setVisibility(View.INVISIBLE);
        readCard1.addView(counterText);
        final LinearLayout outText = new LinearLayout(appContext);
        outText.setOrientation(LinearLayout.VERTICAL);
        outText.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        resultScroll.addView(outText);
        final ViewGroup.MarginLayoutParams outTextParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        outTextParams.setMargins(margin + margin, margin + margin, textMargin, 0);
        resultText = new TextView(activity);
        resultText.setLayoutParams(outTextParams);
        resultText.setTextSize(Prefs.getFontSize());
        // The result card is painted with the accent color, so the text uses the card color to
        // contrast with it.
        resultText.setTextColor(Theme.getCardColor());
        resultText.setBackgroundColor(Theme.BACKGROUND);
        resultText.setHighlightColor(Theme.withAlpha(120, Theme.getTextColor()));
        resultText.setTextIsSelectable(true);
        outText.addView(resultText);
        final ViewGroup.MarginLayoutParams outSubTextParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Extra bottom margin keeps the sub-line clear of the button row at the bottom of the
        // result card.
        outSubTextParams.setMargins(margin + margin, margin, textMargin, buttonWidth + margin);
        resultSubText = new TextView(activity);
        resultSubText.setLayoutParams(outSubTextParams);
        resultSubText.setTextSize(Prefs.getFontSize() - 2);
        resultSubText.setTextColor(Theme.withAlpha(175, Theme.getCardColor()));
        resultSubText.setBackgroundColor(Theme.BACKGROUND);
        resultSubText.setTextIsSelectable(true);
        outText.addView(resultSubText);
        getContentLayout().addView(scrollContent);
        // One params object is reused by every action button in both rows, giving them the same
        // margins.
        final ViewGroup.MarginLayoutParams btnParams0 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        btnParams0.setMargins(margin + margin, 0, margin + margin, margin);
        translateButton = new SymbolButton(appContext);
        translateButton.setSymbol(Symbol.Translate);
        translateButton.setSize(buttonWidth);
        translateButton.setLayoutParams(btnParams0);
        translateButton.setBackColor(Theme.getAccentColor());
        translateButton.setFontColor(Theme.getCardColor());
        translateButton.setTag("translate");
        translateButton.setOnClickListener(clickListener);
        listenFromButton = new SymbolButton(appContext);
        listenFromButton.setSymbol(Symbol.VolumeUp);
        listenFromButton.setSize(buttonWidth);
        listenFromButton.setLayoutParams(btnParams0);
        listenFromButton.setBackColor(Theme.getAccentColor());
        listenFromButton.setFontColor(Theme.getCardColor());
        listenFromButton.setTag("fromListen");
        listenFromButton.setOnClickListener(clickListener);
        speechButton = new SymbolButton(appContext);
        speechButton.setSymbol(Symbol.Microphone);
        speechButton.setSize(buttonWidth);
        speechButton.setLayoutParams(btnParams0);
        speechButton.setBackColor(Theme.getAccentColor());
        speechButton.setFontColor(Theme.getCardColor());
        speechButton.setTag("speech");
        speechButton.setOnClickListener(clickListener);
        final SymbolButton swapButton = new SymbolButton(appContext);
        swapButton.setSymbol(Symbol.Switch);
        swapButton.setSize(buttonWidth);
        swapButton.setLayoutParams(btnParams0);
        swapButton.setBackColor(Theme.getAccentColor());
        swapButton.setFontColor(Theme.getCardColor());
        swapButton.setTag("changeDirection");
        swapButton.setOnClickListener(clickListener);
        final RelativeLayout.LayoutParams paramsBox0 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsBox0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsBox0.addRule(RelativeLayout.CENTER_HORIZONTAL);
        final LinearLayout box0 = new LinearLayout(appContext);
        box0.setLayoutParams(paramsBox0);
        box0.addView(translateButton);
        box0.addView(speechButton);
        box0.addView(listenFromButton);
        box0.addView(swapButton);
        readCard1.addView(box0);
        listenToButton = new SymbolButton(appContext);
        listenToButton.setSymbol(Symbol.VolumeUp);
        listenToButton.setSize(buttonWidth);
        listenToButton.setLayoutParams(btnParams0);
        listenToButton.setBackColor(Theme.getCardColor());
        listenToButton.setFontColor(Theme.getAccentColor());
        listenToButton.setTag("toListen");
        listenToButton.setOnClickListener(clickListener);
        copyButton = new SymbolButton(appContext);
        copyButton.setSymbol(Symbol.Copy);
        copyButton.setSize(buttonWidth);
        copyButton.setLayoutParams(btnParams0);
        copyButton.setBackColor(Theme.getCardColor());
        copyButton.setFontColor(Theme.getAccentColor());
        copyButton.setTag("copy");
        copyButton.setOnClickListener(clickListener);
        shareButton = new SymbolButton(appContext);
        shareButton.setSymbol(Symbol.Share);
        shareButton.setSize(buttonWidth);
        shareButton.setLayoutParams(btnParams0);
        shareButton.setBackColor(Theme.getCardColor());
        shareButton.setFontColor(Theme.getAccentColor());
        shareButton.setTag("share");
        shareButton.setOnClickListener(clickListener);
        final RelativeLayout.LayoutParams paramsBox1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsBox1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsBox1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        final LinearLayout box1 = new LinearLayout(appContext);
        box1.setLayoutParams(paramsBox1);
        box1.addView(listenToButton);
        box1.addView(copyButton);
        box1.addView(shareButton);
        readCard2.addView(box1);
        // Every action that needs text starts disabled because both fields are empty here;
        // speechButton and swapButton stay enabled since they need no text.
        shareButton.setEnabled(false);
        copyButton.setEnabled(false);
        listenToButton.setEnabled(false);
        listenFromButton.setEnabled(false);
        translateButton.setEnabled(false);
        translateButton.setElevation(margin);
        copyButton.setElevation(margin);
        shareButton.setElevation(margin);
        speechButton.setElevation(margin);
        listenFromButton.setElevation(margin);
        listenToButton.setElevation(margin);
        swapButton.setElevation(margin);
        // The history button goes through the same tag-dispatched click listener as the action
        // buttons.
        final View listButton = createIconButton(Symbol.History);
        listButton.setTag("history");
        listButton.setOnClickListener(clickListener);
        translationService = new RemoteTranslator(appContext);
        // Every remote reply, success or error, is handled on this page through handleResponse.
        translationService.setResponseListener(this::handleResponse);
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Calling setText below re-enters this watcher with the cut text, so the early return
            // leaves button updates to that nested call. Pasting 450 characters first shows
            // "450/400", cuts to 400 with the cursor at the end, and the nested pass shows
            // "400/400" and enables translate.
            @Override
            public void afterTextChanged(Editable s) {
                // Input is limited to 400 characters; the counter shows from 371 on
                if (s.length() > 370) {
                    counterText.setText(s.length() + "/400");
                    counterText.setVisibility(View.VISIBLE);
                    if (s.length() > 400) {
                        inputText.setText(s.subSequence(0, 400));
                        inputText.setSelection(400);
                        return;
                    }
                } else {
                    counterText.setVisibility(View.INVISIBLE);
                }
                translateButton.setEnabled(inputText.getText().length() != 0);
                listenFromButton.setEnabled(TtsHelper.isSupported(directionPicker.getFromLanguage().getCode()) && inputText.getText().length() > 0);
                clearButton.setVisibility(inputText.getText().length() != 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        resultText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change of result text cancels a pending "translate back" state, so the copy
                // button never offers to translate back text other than what was copied.
                copyButton.setTag("copy");
                copyButton.setSymbol(Symbol.Copy);
                copyButton.setEnabled(resultText.getText().length() != 0);
                shareButton.setEnabled(resultText.getText().length() != 0);
                // Listening to the result needs the target language code that showTranslation
                // stores in the tag before it sets the text. handleResponse clears the tag before
                // clearing the text, so an emptied result always disables this button.
                listenToButton.setEnabled(resultText.getTag() != null && resultText.getText().length() > 0 && TtsHelper.isSupported(resultText.getTag().toString()));
                expandButton.setVisibility(resultText.getText().length() == 0 ? View.GONE : View.VISIBLE);
            }
        });
        Language sourceLanguage;
        Language targetLanguage;
        // Starts from the language the user translated from more often (the counters SearchScreen keeps too)
        if (Prefs.getSecondLangCount() >= Prefs.getFirstLangCount()) {
            sourceLanguage = getAdProvider().getSourceLanguage();
            targetLanguage = getAdProvider().getTargetLanguage();
        } else {
            sourceLanguage = getAdProvider().getTargetLanguage();
            targetLanguage = getAdProvider().getSourceLanguage();
        }
        directionPicker.setLanguages(sourceLanguage, targetLanguage);
        // The keyboard listener hands visibility changes to applyLayoutState, which hides the
        // result card while the keyboard is up so the input can use the full height.
        setKeyboardListener(isShown -> applyLayoutState(readCardParams0, readCard2, readCardParams1, scrollContent, isShown));
    }

    private View.OnClickListener createClickListener() {
        // Dispatches on the view's tag, so each button's tag string must match one of the cases;
        // an untagged view or an unknown tag does nothing.
        return view -> {
            if (view.getTag() == null) {
                return;
            }
            switch (view.getTag().toString()) {
                case "speech":
                    // Without the microphone permission the tap only asks for it and returns, so
                    // after granting, the user taps again to start speech input. The rationale
                    // message is shown when the platform says one is due, alongside the request
                    // rather than instead of it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) !=
                                    PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)) {
                            MessageDialog.showMessage(getRootLayout(),
                                    Strings.get(appContext, "micPermTitle"),
                                    Strings.get(appContext, "micPermMessage"));
                        }
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                        return;
                    }
                    if (dictionaryDialog == null) {
                        dictionaryDialog = new SpeechInputView(activity);
                        // Recognized text comes back with its language code and goes through
                        // applySelection, which may swap the direction before translating.
                        dictionaryDialog.setResultListener((text, lang) -> applySelection(text, lang));
                    }
                    // The keyboard is hidden first so it does not cover the speech view attached
                    // to the content layout.
                    hideKeyboard();
                    dictionaryDialog.show2(getContentLayout());
                    break;
                case "copy":
                    // The copy button offers "translate back" for a few seconds after copying
                    copyButton.setTag("translateBack");
                    copyButton.setSymbol(Symbol.Translate);
                    if (handler == null) {
                        handler = new Handler(Looper.getMainLooper());
                    }
                    // After 3.5 seconds the button returns to plain copy. Each press queues its
                    // own reset, and the result watcher also resets the button whenever the result
                    // changes.
                    handler.postDelayed(() -> resetCopyButton(), 3500);
                    final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    final ClipData clip = ClipData.newPlainText("translation", resultText.getText());
                    // If no clipboard service is returned, nothing is copied and no banner
                    // appears, but the button still switches to its translate-back state.
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                        SlideBanner.showMessageWithIcon(getRootLayout(), Strings.get(appContext, "copiedTo") + " : " + resultText.getText(), Symbol.Copy);
                    }
                    break;
                case "translateBack":
                    copyButton.setTag("copy");
                    copyButton.setSymbol(Symbol.Copy);
                    // The tag holds the result's language code; without it the direction cannot be
                    // matched, so translating back is skipped.
                    if (resultText.getText() == null || resultText.getTag() == null) {
                        break;
                    }
                    // Swapping makes the result's language the source before the result text is
                    // moved into the input and translated again.
                    directionPicker.swapIfDifferent(resultText.getTag().toString());
                    inputText.setText(resultText.getText());
                    translate();
                    break;
                case "share":
                    final Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, resultText.getText().toString());
                    intent.setType("text/plain");
                    activity.startActivity(Intent.createChooser(intent, "Share to..."));
                    break;
                case "toListen":
                    if (resultText.getText().length() > 0 && resultText.getTag() != null) {
                        TtsHelpDialog.showTtsError(getContentLayout(), activity, TtsHelper.speak(resultText.getText().toString(), resultText.getTag().toString()));
                    }
                    break;
                case "fromListen":
                    if (inputText.getText().length() > 0) {
                        TtsHelpDialog.showTtsError(getContentLayout(), activity, TtsHelper.speak(inputText.getText().toString(), directionPicker.getFromLanguage().getCode()));
                    }
                    break;
                case "history":
                    // Starts the hosting activity class again, passing a page id in the "pageId"
                    // extra.
                    final Intent intent1 = new Intent(appContext, activity.getClass());
                    intent1.putExtra("pageId", 24);
                    activity.startActivity(intent1);
                    break;
                case "translate":
                    // translateButton stays disabled until a local hit in translate() or
                    // handleResponse re-enables it, which blocks repeated taps while a request is
                    // pending. If translate() returns early on empty input, it is not re-enabled
                    // there; the input watcher re-enables it once the text changes.
                    view.setEnabled(false);
                    hideKeyboard();
                    translate();
                    break;
                case "changeDirection":
                    directionPicker.swapLanguages();
                    break;
            }
        };
    }

    /**
     * Used for speech results: the spoken language becomes the source if it differs, and the
     * recognized text is translated right away.
     */
    private void applySelection(String text, String langCode) {
        directionPicker.swapIfDifferent(langCode);
        inputText.setText(text);
        translate();
    }

    private void resetCopyButton() {
        copyButton.setTag("copy");
        copyButton.setSymbol(Symbol.Copy);
    }

    /**
     * The tag is set before the text because setText fires the result watcher, which reads the tag
     * to decide whether listening is possible. A null phonetics value leaves the sub-line as the
     * caller left it; both callers clear it first.
     */
    private void showTranslation(Translation data) {
        resultText.setTag(data.getTargetLanguage().getCode());
        resultText.setText(data.getTranslation());
        final String phonetics = PhoneticsHelper.getPhonetics(appContext, data.getTranslation(), data.getTargetLanguage());
        if (phonetics != null) {
            resultSubText.setText(phonetics);
        }
        // A translation whose source matches the provider's source language counts toward the
        // second counter, and any other toward the first. The constructor reads these counters to
        // choose the starting direction.
        if (getAdProvider().getSourceLanguage().getCode().equals(data.getSourceLanguage().getCode())) {
            Prefs.incrementSecondLangCount();
        } else {
            Prefs.incrementFirstLangCount();
        }
        HistoryStore.getInstance(appContext).insertHistory(data);
    }

    private void translate() {
        if (inputText.getText() == null || inputText.getText().length() <= 0) {
            return;
        }
        String text = inputText.getText().toString();
        // trim() also removes tabs and newlines at the ends, not only spaces, once a leading or
        // trailing space triggers it.
        if (text.startsWith(" ") || text.endsWith(" ")) {
            text = text.trim();
        }
        // Repeats until no double space is left. For example "a    b" becomes "a  b" after one
        // pass and "a b" after the second.
        while (text.contains("  ")) {
            text = text.replace("  ", " ");
        }
        // Local dictionary first, then the sanitized text, then the remote service
        TranslationResult result = Dictionary.getWordHeader(appContext, text, directionPicker.getFromLanguage(), directionPicker.getToLanguage());
        // The punctuation-stripped lookup runs only when stripping actually changed the text, so
        // an unchanged string is not looked up twice. The stripped text is also what goes to the
        // remote service if the dictionary still misses.
        if (result == null) {
            String corrected = StringSanitizer.trimDelimiters(text, StringSanitizer.punctuationChars);
            if (!text.equals(corrected)) {
                text = corrected;
                result = Dictionary.getWordHeader(appContext, text, directionPicker.getFromLanguage(), directionPicker.getToLanguage());
            }
        }
        if (result != null) {
            // The local path does the same reset handleResponse does for remote replies: it clears
            // the sub-line, re-enables translate and scrolls the result to the top.
            resultSubText.setText("");
            translateButton.setEnabled(true);
            resultScroll.scrollTo(0, 0);
            Translation t = new Translation();
            t.setText(result.getText());
            t.setTranslation(result.getTranslation());
            t.setSourceLanguage(result.getSourceLanguage());
            t.setTargetLanguage(result.getTargetLanguage());
            showTranslation(t);
        } else {
            // Only a dictionary miss reaches the remote service. Its reply comes back through
            // handleResponse, and the result area keeps its previous content until then.
            translationService.translate(text, directionPicker.getFromLanguage(), directionPicker.getToLanguage(), true);
        }
    }

    /**
     * Flips between the equal split and a 0.4 to 1.6 split of the weight sum 2, so the result card
     * takes 80% of the height. With 1000px available (ignoring margins), that is 200px for the
     * input and 800px for the result.
     */
    private void toggleExpand(LinearLayout.LayoutParams params0, LinearLayout.LayoutParams params1, LinearLayout layout, View view) {
        if ("0".equals(expandButton.getTag().toString())) {
            params0.weight = 0.4f;
            params1.weight = 1.6f;
            expandButton.setTag("1");
            expandButton.setSymbol(Symbol.StretchIn);
        } else {
            params0.weight = 1f;
            params1.weight = 1f;
            expandButton.setTag("0");
            expandButton.setSymbol(Symbol.StretchOut);
        }
        // Changing weights on params that are already attached has no visible effect until a new
        // layout pass is requested.
        layout.requestLayout();
    }

    private void applyLayoutState(LinearLayout.LayoutParams paramsTop, RelativeLayout bottomCard,
                                  LinearLayout.LayoutParams paramsBottom, LinearLayout layout, boolean keyboardVisible) {
        // While the keyboard is up, the input card takes the whole weight sum and the result card
        // is gone. When the keyboard hides, both go back to equal weights and the expand state is
        // reset to "0", so a previous expand is not remembered.
        if (keyboardVisible) {
            paramsTop.weight = 2f;
            bottomCard.setVisibility(View.GONE);
        } else {
            paramsTop.weight = 1f;
            paramsBottom.weight = 1f;
            bottomCard.setVisibility(View.VISIBLE);
            expandButton.setTag("0");
            expandButton.setSymbol(Symbol.StretchOut);
        }
        layout.requestLayout();
    }

    /**
     * Clears the tag before the text so the result watcher disables listening, and re-enables
     * translate for every reply, including errors.
     */
    private void handleResponse(TranslateResponse response) {
        resultText.setTag(null);
        resultText.setText("");
        resultSubText.setText("");
        translateButton.setEnabled(true);
        resultScroll.scrollTo(0, 0);
        if (response.getError() != null) {
            // A reply that carries an error but also reports success is translated again with the
            // text it carries and a false flag. Translate stays disabled until that second reply
            // arrives here.
            if (response.isSuccess()) {
                translateButton.setEnabled(false);
                translationService.translate(response.getTranslatedText(), response.getFromLanguage(), response.getToLanguage(), false);
            } else {
                // The dialog falls back to a fixed text when the error has no message.
                MessageDialog.showMessage(getContentLayout(), "Error!",
                        response.getError().getMessage() != null ? response.getError().getMessage() : "Unknown error!");
            }
        } else {
            // A null parse result leaves the cleared result area empty without any message.
            final Translation translation = JsonHelper.readTranslate(response);
            if (translation != null) {
                showTranslation(translation);
            }
        }
    }

    @Override
    public void setAdsEnabled(boolean enabled) {
        super.setAdsEnabled(enabled);
        // Nothing happens when ads are disabled; the passed-in word and keyboard handling run only
        // on enabling.
        if (enabled) {
            boolean shouldClearFlag = true;
            final String word = activity.getIntent().getStringExtra("word");
            // A null, empty or already-handled word skips loading, and the page falls back to
            // focusing the input.
            if (word != null && !word.isEmpty() && !lastWord.equals(word)) {
                lastWord = word;
                String text = word;
                // This pass replaces each pair of spaces once, so runs of four or more spaces
                // remain; translate() collapses those before any lookup.
                if (text.contains("  ")) {
                    text = text.replace("  ", " ");
                }
                inputText.setText(text);
                translate();
                shouldClearFlag = false;
            }
            // Selecting all of the input means the next keystroke replaces the previous text
            // rather than appending to it.
            inputText.setSelection(0, inputText.getText().length());
            // Keyboard is shown only when no new word was passed in
            if (shouldClearFlag) {
                focusAndShowKeyboard(inputText);
                // Without a window, the soft-input mode cannot be set, so the method returns after
                // the focus call has already been made.
                if (activity.getWindow() == null) {
                    return;
                }
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            } else {
                if (activity.getWindow() == null) {
                    return;
                }
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        }
    }
}
