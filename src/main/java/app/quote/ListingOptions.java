package app.quote;

/**
 * One day cell of a month calendar. today and eventDay always start false; only dayOfMonth,
 * month, thisMonth and sunday come from the arguments.
 */
public class ListingOptions {
    protected boolean thisMonth;
    protected boolean today;
    protected boolean sunday;
    protected boolean eventDay;
    protected int dayOfMonth;
    protected int month;

    public int getDayOfMonth() {
        return this.dayOfMonth;
    }

    public int getMonth() {
        return this.month;
    }

    public boolean isEventDay() {
        return this.eventDay;
    }

    public boolean isSunday() {
        return this.sunday;
    }

    public boolean isThisMonth() {
        return this.thisMonth;
    }

    public boolean isToday() {
        return this.today;
    }

    public void setEventDay(boolean v) {
        this.eventDay = v;
    }

    public void setToday(boolean v) {
        this.today = v;
    }

    /**
     * Arguments are taken in the order dayOfMonth, month, thisMonth, sunday.
     */
    public ListingOptions(int p, int c, boolean e, boolean l) {
        this.thisMonth = false;
        this.today = false;
        this.sunday = false;
        this.eventDay = false;
        this.dayOfMonth = 1;
        this.dayOfMonth = p;
        this.month = c;
        this.thisMonth = e;
        this.sunday = l;
    }
}
