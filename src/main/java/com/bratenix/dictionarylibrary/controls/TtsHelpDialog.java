/*
 * Explains a failed text-to-speech request and offers a way to fix it. showTtsError is the only
 * way to build one. It ignores successes and reinitialises the engine when it was never opened.
 * Otherwise it fills the title and message, and adds an install-data or install-engine button when
 * an Activity is available to launch from. The OK button is relabelled to open a help video, and
 * if that launch fails the video address is copied to the clipboard instead.
 */
package com.bratenix.dictionarylibrary.controls;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.base.BaseScreen;
import app.dialog.MessageDialog;
import app.dialog.SlideBanner;
import app.listener.Analytics;
import app.listener.TtsHelper;

import app.icon.IconButton;
import app.icon.Symbol;

import app.util.Strings;

public class TtsHelpDialog extends MessageDialog {

    private final String videoUrl;

    /**
     * Set only by showTtsError, and only when non-null. The install handlers use it unchecked,
     * which holds because their buttons are added only after it is set.
     */
    private Activity activity;

    private void addInstallDataButton() {
        if (activity == null) return;
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The side margins are twice the dialog padding and the bottom margin is four times it.
        buttonParams.setMargins(padding * 2, 0, padding * 2, padding * 4);

        IconButton installDataButton = new IconButton(context);
        // Colours are swapped relative to the dialog's text: a face in the text colour with an
        // accent label and glyph.
        installDataButton.setBackColor(textColor);
        installDataButton.setFontColor(accentColor);
        installDataButton.setText(Strings.get(context, "installVoiceData"));
        installDataButton.setSymbol(Symbol.Download);
        installDataButton.setLayoutParams(buttonParams);
        installDataButton.setOnClickListener(this::onInstallDataClick);

        contentLayout.addView(installDataButton);
    }

    private void addInstallEngineButton() {
        if (activity == null) return;

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        buttonParams.setMargins(padding * 2, 0, padding * 2, padding * 4);

        IconButton installDataButton = new IconButton(context);
        installDataButton.setBackColor(textColor);
        installDataButton.setFontColor(accentColor);
        installDataButton.setText("Install Google TTS engine");
        installDataButton.setSymbol(Symbol.Download);
        installDataButton.setLayoutParams(buttonParams);
        installDataButton.setOnClickListener(this::onInstallEngineClick);

        contentLayout.addView(installDataButton);
    }

    public static void showTtsError(View view, Activity activity, TtsHelper.SpeechResult result) {

        if (result.getStatus() == TtsHelper.SpeechStatus.SUCCESS) {
            return;
        }

        if (view == null || view.getContext() == null) {
            return;
        }

        // An engine that never opened is reinitialised for the target language's locale, and no
        // dialog is shown.
        if (result.getStatus() == TtsHelper.SpeechStatus.NOT_OPENED) {
            TtsHelper.init(view.getContext(), TtsHelper.localeFor(BaseScreen.getAdProvider().getTargetLanguage().getCode()));
            return;
        }

        TtsHelpDialog dialog = new TtsHelpDialog(view.getContext());
        // Falls back to fixed English text when the result carries no title or message.
        dialog.titleView.setText(result.getTitle() != null ? result.getTitle() : "Error!");
        dialog.messageView.setText(result.getMessage() != null ? result.getMessage() : "Unknown error.");

        if (activity != null) {
            dialog.activity = activity;
            if (result.getStatus() == TtsHelper.SpeechStatus.LANG_MISSING_DATA) {
                dialog.addInstallDataButton();
            } else if (result.getStatus() == TtsHelper.SpeechStatus.NOT_INSTALL) {
                dialog.addInstallEngineButton();
            }
        } else {
            // With no Activity the cancel button is hidden and neither install button is offered.
            dialog.cancelButton.setVisibility(View.INVISIBLE);
        }

        dialog.show2(view);
    }

    /**
     * Dismisses before launching. Any failure, not only a missing handler, shows an error dialog
     * and is logged.
     */
    private void onInstallDataClick(View view) {
        dismiss();
        try {
            Intent intent = new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
            activity.startActivity(intent);
        } catch (Exception ex) {
            showMessage(parentGroup, "Error!", "Text-to-speech engine settings cannot open.");
            Analytics.logError("TTSErrorDialog.addInstallData", ex);
        }
    }

    /**
     * Only ActivityNotFoundException is caught and shown as a banner; other exceptions propagate.
     */
    private void onInstallEngineClick(View view) {
        dismiss();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.tts"));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            SlideBanner.showMessageWithIcon(parentGroup, "Play Store is not installed on device!", Symbol.Exclamation);
        }
    }

    /**
     * Acts only on OK. Without an Activity it launches from the plain context, which needs
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private void onVideoResult(MessageDialog messageDialog, Result result) {
        if (result == Result.OK) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
                if (activity != null) {
                    activity.startActivity(intent);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } catch (Exception ex) {
                if (context != null) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("", videoUrl);
                    // With no clipboard service it returns without showing a banner.
                    if (clipboard == null) return;
                    clipboard.setPrimaryClip(clip);
                    SlideBanner.showMessageWithIcon(parentGroup, Strings.get(context, "copiedTo") + " : " + videoUrl, Symbol.Copy);
                }
            }
        }
    }

    /**
     * Private, so dialogs come only from showTtsError; the result listener routes the OK button to
     * onVideoResult.
     */
    private TtsHelpDialog(Context context) {
        super(context, 1);
        videoUrl = "https://www.youtube.com/watch?v=5oXOMJC-rQQ";
        okButton.setText(Strings.get(context, "helpVideo"));
        okButton.setSymbol(Symbol.Youtube);
        this.setResultListener(this::onVideoResult);
    }
}
