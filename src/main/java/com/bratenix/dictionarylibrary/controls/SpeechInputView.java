/*
 * Popup that captures one spoken phrase and hands its text, with the language code it was
 * recognised in, to a ResultListener. show2 creates a SpeechRecognizerHelper for the current
 * language before the popup appears. The mic button then starts listening, and the recogniser's
 * callbacks drive the status text and the mic button's enabled state. A visibility listener
 * releases the recogniser when the popup hides and restarts listening when it shows while a
 * recogniser exists. The language button toggles between the provider's source and target
 * languages and retargets any live recogniser.
 */
package com.bratenix.dictionarylibrary.controls;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.base.BaseScreen;
import app.dialog.BasePopup;
import app.listener.SpeechRecognizerHelper;

import app.icon.IconButton;
import app.icon.Symbol;
import app.icon.SymbolButton;

import app.language.Language;

import app.util.Dimens;
import app.util.Strings;
import app.util.Theme;

public class SpeechInputView extends BasePopup {

    public interface ResultListener {
        void onResult(String text, String languageCode);
    }

    /**
     * Field initialisers run after super(context) and before the constructor body, so both
     * languages and currentLanguage are already set when the labels are filled in below.
     */
    private final Language sourceLanguage = BaseScreen.getAdProvider().getSourceLanguage();
    private final Language targetLanguage = BaseScreen.getAdProvider().getTargetLanguage();

    private Language currentLanguage = sourceLanguage;

    private final TextView statusText;
    private final SymbolButton micButton;
    private final IconButton languageLabel;
    private final ImageView flagImage;
    private SpeechRecognizerHelper recognizer;
    private ResultListener resultListener;

    private void startListening() {
        // Only builds the helper; listening starts on a mic tap or when the popup becomes visible.
        recognizer = new SpeechRecognizerHelper(context, currentLanguage.getCode(), new SpeechRecognizerHelper.RecognitionCallback() {
            @Override
            public void onReady() {
                micButton.setEnabled(true);
                micButton.setFontColor(Theme.activeColor);
            }

            @Override
            public void onResult(ArrayList strings) {
                // Dismisses before reporting and uses only the first hypothesis; an empty list
                // throws IndexOutOfBoundsException.
                dismiss();
                if (resultListener != null) {
                    String text = (String) strings.get(0);
                    resultListener.onResult(text, currentLanguage.getCode());
                }
            }

            @Override
            public void onListening() {
                statusText.setText(Strings.get(context,"listening"));
                // The mic stays disabled while listening, and onReady enables it again.
                micButton.setEnabled(false);
                micButton.setFontColor(Theme.inactiveColor);
            }

            @Override
            public void onError(String status) {
                statusText.setText(status);
            }
        });
    }

    public void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    @Override
    public void show2(View anchorView) {
        // The recogniser must exist before the popup shows, because onListeningChanged and
        // onMicClicked use it.
        startListening();
        super.show2(anchorView);
    }

    public SpeechInputView(Context context) {
        super(context);

        int p = Dimens.dpToPx(context, 10.0f);
        // p is 10dp and p2 is 20dp; the card sits at the bottom of the popup with a 20dp gap below
        // it.
        int p2 = p * 2;

        GradientDrawable background = new GradientDrawable();
        background.setColor(Theme.getBackColor());
        background.setCornerRadius(p);

        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(-1, -2);
        containerParams.setMargins(p, 0, p, p2);
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(containerParams);
        container.setBackground(background);
        container.setElevation(p);
        container.setClipToPadding(false);

        getContainer().addView(container);

        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(-2, -2);
        textViewParams.gravity = 1;
        textViewParams.setMargins(p2, p2, p2, p2);

        statusText = new TextView(context);
        statusText.setLayoutParams(textViewParams);
        statusText.setTextSize(18.0f);
        statusText.setTextColor(Theme.accentColor);

        container.addView(statusText);

        LinearLayout.LayoutParams micButtonsParams = new LinearLayout.LayoutParams(-2, -2);
        micButtonsParams.gravity = 1;
        micButtonsParams.setMargins(0, 0, 0, p2);

        micButton = new SymbolButton(context);
        micButton.setSymbol(Symbol.Microphone);
        micButton.setLayoutParams(micButtonsParams);
        micButton.setSize(Dimens.dpToPx(context, 96.0f));
        micButton.setBackColor(Theme.accentColor);
        micButton.setFontColor(Theme.activeColor);
        micButton.setOnClickListener(this::onMicClicked);

        container.addView(micButton);

        LinearLayout.LayoutParams languageButtonParams = new LinearLayout.LayoutParams(-1, -2);
        languageButtonParams.gravity = 1;
        languageButtonParams.setMargins(p2 * 2, 0, p2 * 2, p2);

        languageLabel = new IconButton(context);
        languageLabel.setTextSize(23.0f);
        languageLabel.setBackColor(Theme.accentColor);
        languageLabel.setFontColor(Theme.getBackColor());
        languageLabel.setLayoutParams(languageButtonParams);

        int iconSize = Dimens.dpToPx(context, 48.0f);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(-2, -2);
        iconParams.width = iconSize;
        iconParams.height = iconSize;
        iconParams.setMargins(p, 0, p, 0);

        flagImage = new ImageView(context);
        flagImage.setLayoutParams(iconParams);

        languageLabel.addView(flagImage, 1);

        if (currentLanguage != null) {
            flagImage.setImageResource(currentLanguage.getFlagResource());
            languageLabel.setText(currentLanguage.getName());
        }

        languageLabel.setOnClickListener(this::onLanguageClicked);

        container.addView(languageLabel);

        setVisibilityListener(this::onListeningChanged);
    }

    /**
     * Works only between show2 and the popup hiding; outside that window recognizer is null and
     * this throws.
     */
    private void onMicClicked(View view) {
        recognizer.startListening();
    }

    /**
     * Compares by reference. From the source it moves to the target, and from anything else,
     * including null, back to the source. If the target is null, the label keeps showing the old
     * language and the next tap returns to the source.
     */
    private void onLanguageClicked(View view) {
        if (currentLanguage == sourceLanguage) {
            currentLanguage = targetLanguage;
        } else {
            currentLanguage = sourceLanguage;
        }
        if (currentLanguage != null) {
            flagImage.setImageResource(currentLanguage.getFlagResource());
            languageLabel.setText(currentLanguage.getName());
            if (recognizer != null) {
                recognizer.setLanguage(currentLanguage.getCode());
            }
        }
    }

    /**
     * b false means hidden: the helper is released and dropped, so the next show2 builds a fresh
     * one.
     */
    private void onListeningChanged(boolean b) {
        if (recognizer != null) {
            if (!b) {
                recognizer.release();
                recognizer = null;
            } else {
                recognizer.startListening();
            }
        }
    }
}
