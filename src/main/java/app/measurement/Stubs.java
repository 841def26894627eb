/*
 * Holds one static method that takes nothing and does nothing.
 */
package app.measurement;

public abstract class Stubs {

    public static void doNothing() {
    }

}
