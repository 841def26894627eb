package util.iterate;

/**
 * An output combiner to give back as loop input
 */
public interface Combiner {
    /**
     * A method to combine last input and last output, merges
     * the results.
     * Returns null if loop should be ended
     * @param input
     * last input
     * @param output
     * last output
     * @return
     * combined
     */
    Object combine(Object input, Object output);
}
