/*
 * Gson fills this from the stats text stored for a rating; it has getters only.
 */
package pl.bramevex.myconf.gson.model.ratings;

/**
 * The server's ratings of one item: their number and average.
 */
public class RateStatModel {
    private int nov;
    private double avg;

    public int getNov() {
        return nov;
    }

    public double getAvg() {
        return avg;
    }
}
