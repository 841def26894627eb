/*
 * The icons of the Statistics tab's tiles.
 */
package app.test;

import com.bratenix.ukrengfree.R;

public final class TestSection {
    public static final int TESTS = R.drawable.section_tests;
    public static final int STATISTICS = R.drawable.section_statistics;

    private TestSection() {
    }
}
