/*
 * Holds three static int fields that any code may reassign.
 */
package app.resources;

public abstract class ResourceIds {
    public static int searchBoxId = 0x7f06005c;
    public static int resultListId = 0x7f06005d;
    public static int headerId = 0x7f06005e;
}
