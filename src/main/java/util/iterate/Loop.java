package util.iterate;

import java.io.IOException;

/**
 * An iterate operation
 */
public abstract class Loop {
    /**
     * Iterates until max count is reached or the combiner returns null
     * @param max
     * maximum iterate count
     * @param input
     * first input to apply
     * @param function
     * function to apply
     * @param combiner
     * combiner, if null returned then it looping stopped
     * @return
     * last output
     */
    public static Object iterate(int max, Object input, IoFunction function, Combiner combiner) throws IOException {
        if(max<1){
            return function.apply(input);
        }
        Object out;
        do{
            out = function.apply(input);
            input = combiner.combine(input, out);
            if(input != null) max--;
        }while(input != null && max>=1);
        return out;
    }
}
