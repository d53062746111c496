/*
 * Pairs a list of ImageDream with a list of StepCard; toString prints null for either list left
 * unset.
 */
package so.nian.model;

import java.util.ArrayList;

public class BothLikes {
    public ArrayList<ImageDream> dreams;
    public ArrayList<StepCard> steps;

    @Override
    public String toString() {
        return "BothLikes{" +
                "dreams=" + dreams +
                ", steps=" + steps +
                '}';
    }
}
