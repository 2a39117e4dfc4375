package app.spread.model;

import g.d.a.x.c;

public class SpreadEntry {
    @g.d.a.x.a
    @c("P")
    public double price;
    @g.d.a.x.a
    @c("V")
    public double spread;
}
