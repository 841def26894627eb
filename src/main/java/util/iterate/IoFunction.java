/*
 * One-argument function that may throw IOException; Loop.iterate applies it each round.
 */
package util.iterate;

import java.io.IOException;

public interface IoFunction {
    Object apply(Object input) throws IOException;
}
