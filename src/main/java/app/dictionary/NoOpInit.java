/*
 * Provides a static method whose body is empty, so calling it has no effect.
 */
package app.dictionary;

public abstract class NoOpInit {
  public static void noOp() { }
}
