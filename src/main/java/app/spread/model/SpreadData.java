/*
 * Gson target for the spread table. SH, SZ and us map a group key to one spread, HK maps a group
 * key to a list of price and spread steps, and HKSpecialGroup maps an HK code to its group key.
 */
package app.spread.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class SpreadData {
    @Expose
    @SerializedName("SH")
    public HashMap<String, Double> shSpreads;
    @Expose
    @SerializedName("SZ")
    public HashMap<String, Double> szSpreads;
    @Expose
    @SerializedName("us")
    public HashMap<String, Double> usSpreads;
    @Expose
    @SerializedName("HK")
    public HashMap<String, ArrayList<SpreadEntry>> hkSpreads;
    @Expose
    @SerializedName("HKSpecialGroup")
    public HashMap<String, String> hkSpecialGroups;
}
