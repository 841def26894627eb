/*
 * Exposes one dimension resource id as a mutable static int.
 */
package resources;

public abstract class ResourceIds {

    public static int dimenId = resources.R.dimen.small_keyboard_text_size;

}
