/*
 * Holds non-final static integer identifiers for views and layout rows in an abstract holder. The
 * fields are not final, so they are not compile-time constants. Java therefore rejects them as
 * switch case labels, and each read fetches whatever value the field currently holds.
 */
package app.res.ids;

public abstract class ViewIds {
    public static int VIEW_ID_A = 2131230726;
    public static int VIEW_ID_B = 2131230727;
    public static int VIEW_ID_C = 2131230728;
    public static int VIEW_ID_D = 2131230729;
    public static int VIEW_ID_E = 2131230730;
    public static int VIEW_ID_F = 2131230731;
    public static int VIEW_ID_G = 2131230732;
    public static int VIEW_ID_H = 2131230733;
    public static int VIEW_ID_I = 2131230734;
    public static int VIEW_ID_J = 2131230735;
    public static int VIEW_ID_K = 2131230736;
    public static int VIEW_ID_L = 2131230737;
    public static int VIEW_ID_M = 2131230738;
    public static int VIEW_ID_N = 2131230739;
    public static int VIEW_ID_O = 2131230740;
    public static int VIEW_ID_P = 2131230741;
    public static int VIEW_ID_Q = 2131230742;
    public static int VIEW_ID_R = 2131230743;
    public static int VIEW_ID_S = 2131230744;
    public static int VIEW_ID_T = 2131230745;
    public static int VIEW_ID_U = 2131230746;
    public static int VIEW_ID_V = 2131230747;
    public static int VIEW_ID_W = 2131230748;
    public static int VIEW_ID_X = 2131230749;
    public static int VIEW_ID_Y = 2131230750;
    public static int VIEW_ID_Z = 2131230751;
    /**
     * LAYOUT_ROW_A through LAYOUT_ROW_G continue the same run one above VIEW_ID_Z, so all 33
     * values from VIEW_ID_A to LAYOUT_ROW_G are consecutive.
     */
    public static int LAYOUT_ROW_A = 2131230752;
    public static int LAYOUT_ROW_B = 2131230753;
    public static int LAYOUT_ROW_C = 2131230754;
    public static int LAYOUT_ROW_D = 2131230755;
    public static int LAYOUT_ROW_E = 2131230756;
    public static int LAYOUT_ROW_F = 2131230757;
    public static int LAYOUT_ROW_G = 2131230758;
    /**
     * The run breaks here: LAYOUT_ROW_H starts a second block 154 above LAYOUT_ROW_G.
     */
    public static int LAYOUT_ROW_H = 2131230912;
    public static int LAYOUT_ROW_I = 2131230913;
    public static int LAYOUT_ROW_J = 2131230914;
    public static int LAYOUT_ROW_K = 2131230915;
    public static int LAYOUT_ROW_L = 2131230916;
    public static int LAYOUT_ROW_M = 2131230917;
    public static int LAYOUT_ROW_N = 2131230918;
    public static int LAYOUT_ROW_O = 2131230919;
    public static int LAYOUT_ROW_P = 2131230920;
    /**
     * One value is skipped between P and Q, so offsets from LAYOUT_ROW_H match letter order only
     * up to P.
     */
    public static int LAYOUT_ROW_Q = 2131230922;
    public static int LAYOUT_ROW_R = 2131230923;
    public static int LAYOUT_ROW_S = 2131230924;
}
