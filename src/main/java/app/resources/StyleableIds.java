/*
 * Holds mutable static integers: eleven index fields holding 0 through 10 and eight named int
 * arrays of differing lengths. None is final, so any code can reassign them and readers see the
 * last stored value.
 */
package app.resources;

public abstract class StyleableIds {
    /**
     * Each indexN field holds N, so it can address position N of an array below; index2 picks the
     * third entry.
     */
    public static int index0 = 0;
    public static int index1 = 1;
    public static int index2 = 2;
    public static int index3 = 3;
    public static int index4 = 4;
    public static int index5 = 5;
    public static int index6 = 6;
    public static int index7 = 7;
    public static int index8 = 8;
    public static int index9 = 9;
    public static int index10 = 10;

    /**
     * Lengths run from two to twelve entries, so an index is in range only for longer arrays;
     * index10, for example, fits only listAttrs and tabAttrs.
     */
    public static int[] dictionaryAttrs = { 0x010101a5, 0x0101031f, 0x01010647, 0x7f030032, 0x7f0300c9 };
    public static int[] pickerAttrs = { 0x7f0300c8, 0x7f030139 };
    public static int[] spinnerAttrs = { 0x010100b3, 0x7f0300cd, 0x7f0300ce, 0x7f0300cf, 0x7f0300d0, 0x7f0300d1, 0x7f0300d2 };
    public static int[] buttonAttrs = { 0x7f0300a8, 0x7f0300a9, 0x7f0300aa, 0x7f0300ab, 0x7f0300ac, 0x7f0300ad, 0x7f0300ae };
    public static int[] textAttrs = { 0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f0300a6, 0x7f0300af, 0x7f0300b0, 0x7f0300b1, 0x7f030174 };
    public static int[] listAttrs = { 0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2, 0x010101a3, 0x010101a4, 0x01010201, 0x0101020b, 0x01010510, 0x01010511, 0x01010512, 0x01010513 };
    public static int[] checkAttrs = { 0x010101a5, 0x01010514 };
    public static int[] tabAttrs = { 0x010100c4, 0x010100f1, 0x7f03009e, 0x7f03009f, 0x7f0300a0, 0x7f0300a1, 0x7f0300a2, 0x7f0300cc, 0x7f030117, 0x7f03012d, 0x7f030137 };
}
