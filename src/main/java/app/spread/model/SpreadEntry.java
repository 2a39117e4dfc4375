/*
 * One HK step: JSON field P is the price bound tested against last, and V is the spread that is
 * returned.
 */
package app.spread.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SpreadEntry {
    @Expose
    @SerializedName("P")
    public double price;
    @Expose
    @SerializedName("V")
    public double spread;
}
