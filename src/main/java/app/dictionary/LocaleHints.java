/*
 * Builds an Android LocaleList directly from the given Locale array.
 */
package app.dictionary;

import android.os.LocaleList;

import java.util.Locale;

public abstract class LocaleHints {
  public static LocaleList toLocaleList(Locale[] locales) {
    return new LocaleList(locales);
  }
}
