package app.spread.model;

import g.d.a.x.c;

import java.util.ArrayList;
import java.util.HashMap;

public class SpreadData {
    @g.d.a.x.a
    @c("SH")
    public HashMap<String, Double> shSpreads;
    @g.d.a.x.a
    @c("SZ")
    public HashMap<String, Double> szSpreads;
    @g.d.a.x.a
    @c("us")
    public HashMap<String, Double> usSpreads;
    @g.d.a.x.a
    @c("HK")
    public HashMap<String, ArrayList<SpreadEntry>> hkSpreads;
    @g.d.a.x.a
    @c("HKSpecialGroup")
    public HashMap<String, String> hkSpecialGroups;
}
