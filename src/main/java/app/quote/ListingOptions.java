package app.quote;

/**
 * Flags and counts for a listing. hidden and dirty always start false; only priority, count,
 * enabled and locked come from the arguments.
 */
public class ListingOptions {
    protected boolean enabled;
    protected boolean hidden;
    protected boolean locked;
    protected boolean dirty;
    protected int priority;
    protected int count;

    public int getPriority() {
        return this.priority;
    }

    public int getCount() {
        return this.count;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public void setDirty(boolean v) {
        this.dirty = v;
    }

    public void setHidden(boolean v) {
        this.hidden = v;
    }

    /**
     * Arguments are taken in the order priority, count, enabled, locked.
     */
    public ListingOptions(int p, int c, boolean e, boolean l) {
        this.enabled = false;
        this.hidden = false;
        this.locked = false;
        this.dirty = false;
        this.priority = 1;
        this.priority = p;
        this.count = c;
        this.enabled = e;
        this.locked = l;
    }
}
