/*
 * The three outcomes a quiz answer can have: right, wrong or not given.
 */
package com.bratenix.dictionarylibrary.test;

public enum AnswerState {
    Correct,Wrong,Empty
}
