/*
 * The search direction of a screen without a visible direction picker: a front (source) and a
 * back (target) language. Setting the pair and every swap tell the listener the new direction,
 * as LanguageDirectionView does on screen.
 */
package app.dictionary;

import app.language.Language;
import app.listener.DirectionChangeListener;

public class BufferPair {
    private Language front;
    private Language back;
    private DirectionChangeListener listener;

    public void setStore(DirectionChangeListener listener) {
        this.listener = listener;
    }

    public void setOnDirectionChangeListener(DirectionChangeListener listener) {
        this.listener = listener;
    }

    public void setPair(Language front, Language back) {
        this.front = front;
        this.back = back;
        notifyChanged();
    }

    public void setLanguages(Language front, Language back) {
        setPair(front, back);
    }

    public void swap() {
        Language old = front;
        front = back;
        back = old;
        notifyChanged();
    }

    /** Swaps when the front language is not the one with this code. */
    public void swapIfKeyChanged(String code) {
        if (front != null && !front.getCode().equals(code))
            swap();
    }

    /** The source language. */
    public Language getFront() {
        return front;
    }

    public Language getFirstLanguage() {
        return front;
    }

    /** The target language. */
    public Language getBack() {
        return back;
    }

    public Language getSecondLanguage() {
        return back;
    }

    private void notifyChanged() {
        if (listener != null && front != null && back != null)
            listener.onDirectionChanged(front, back);
    }
}
