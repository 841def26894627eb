/*
 * Actions that ActionBar buttons carry as tags and report to their listener.
 */
package com.bratenix.dictionarylibrary.controls;

public enum TextAction {
    Listen,
    Copy,
    Share,
    Translate,
    Detail
}
