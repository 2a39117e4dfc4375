/*
 * Holds one response as a table of rows of cells, along with error details, a type name and an
 * opaque payload, and gives subclasses typed reads of single cells. A cursor, recordIndex, picks
 * the row that subclass getters read; setLevel moves it, and setTable loads the rows and their
 * count. Each typed read first checks through hasCell that the row, column and cell exist, and
 * returns a sentinel when they do not. Otherwise it parses the cell as a String, so malformed text
 * throws to the caller.
 */
package app.order.feed;

import java.io.PrintStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import app.trade.BaseRecord;
import app.util.StringUtils;

class ResponseRecord implements BaseRecord {
    /**
     * Set by logFailure and reported by isDirty; no method here clears it.
     */
    private boolean failed;
    private String errorMsg;
    private String type;
    private String localMsg;
    private String errorCode;
    private String freeText;
    private int recordCount;
    /**
     * The row read by subclass getters; only setLevel changes it.
     */
    private int recordIndex;
    private Object userData;
    private Object[][] records;

    public ResponseRecord() {
        this(0);
    }

    public ResponseRecord(int columnSize) {
        this.failed = false;
        this.errorMsg = "";
        this.type = "";
        this.localMsg = "";
        this.errorCode = "";
        this.freeText = "";
        this.recordCount = 0;
        this.recordIndex = 0;
        this.userData = null;
        this.records = null;
    }

    // Returns 1 if the cell exists and is non-null, Integer.MIN_VALUE otherwise.
    private int hasCell(int row, int column) {
        // Rows may differ in length, since the column is checked against that row's own length.
        // Negative indices and null rows are not checked and throw.
        if (this.records == null || row >= this.records.length
                || column >= this.records[row].length
                || this.records[row][column] == null) {
            return Integer.MIN_VALUE;
        }
        return 1;
    }

    @Override
    public final String getName() {
        return this.type;
    }

    @Override
    public final void setPayload(Object obj) {
        this.userData = obj;
    }

    @Override
    public final int getCount() {
        return this.recordCount;
    }

    public final int getRecordIndex() {
        return this.recordIndex;
    }

    @Override
    public final double computeScore(int row, int column) {
        if (hasCell(row, column) != 1) {
            // This is Integer.MIN_VALUE as a double, the same sentinel getInt uses; cells must be
            // Strings, or the cast throws.
            return -2.147483648E9d;
        }
        return Double.parseDouble((String) this.records[row][column]);
    }

    /**
     * Only the code and message are kept; the exception argument is not stored.
     */
    @Override
    public final void logFailure(String code, String msg, Exception e) {
        this.errorCode = code;
        this.errorMsg = msg;
        this.failed = true;
    }

    @Override
    public void dump(PrintStream out) {
        if (out != null) {
            out.print(toString());
        }
    }

    @Override
    public final String getSummary() {
        return this.freeText;
    }

    public final float getFloat(int row, int column) {
        if (hasCell(row, column) != 1) {
            return -2.14748365E9f;
        }
        return Float.parseFloat((String) this.records[row][column]);
    }

    @Override
    public final boolean isDirty() {
        return this.failed;
    }

    /**
     * Keeps the array itself and counts its rows; recordIndex is left unchanged, so call setLevel
     * before reading a newly set table.
     */
    @Override
    public void setTable(Object[][] arr) {
        this.records = arr;
        if (this.records == null) {
            this.recordCount = 0;
        } else {
            this.recordCount = this.records.length;
        }
    }

    public final int getInt(int row, int column) {
        if (hasCell(row, column) != 1) {
            return Integer.MIN_VALUE;
        }
        return Integer.parseInt((String) this.records[row][column]);
    }

    public final long getLong(int row, int column) {
        if (hasCell(row, column) != 1) {
            // The long sentinel is Integer.MIN_VALUE widened, not Long.MIN_VALUE, so callers
            // compare it against that int value.
            return -2147483648L;
        }
        return Long.parseLong((String) this.records[row][column]);
    }

    public final <T> T getValue(int row, int column) {
        if (hasCell(row, column) != 1) {
            return null;
        }
        // The cast is unchecked; a cell of the wrong type fails only where the caller assigns the
        // result.
        return (T)this.records[row][column];
    }

    public final <T> T getConverted(int row, int column, Class<?> cls, Object obj) {
        if (hasCell(row, column) != 1) {
            return null;
        }
        Object r = this.records[row][column];
        if (r == null) {
            return null;
        } else if (cls != null) {
            String s = r.toString();
            if (cls == Calendar.class) {
                // For Calendar, obj is the date pattern and must not be null.
                return (T) parseCalendar(s, obj.toString());
            }

            if (cls == Character.class) {
                // For Character, obj is the position to read, defaulting to 0 when it is not a
                // Number; "S" at 0 gives 'S', and an empty cell gives null.
                int n = 0;
                if (obj instanceof Number) {
                    n = ((Number) obj).intValue();
                }
                if (n < s.length()) {
                    return (T) Character.valueOf(s.charAt(n));
                }
                return null;
            }
        }
        // Any other class, or a null class, returns the cell unchanged.
        return (T) this.records[row][column];
    }

    protected final Calendar parseCalendar(String s, String s2) {
        // The pattern parses in the JVM's default time zone, and the resulting instant is then
        // placed in a GMT+08:00 calendar, so its fields match the text only when the default zone
        // is also UTC+8. Text that cannot be parsed prints a trace and returns null.
        SimpleDateFormat fmt = new SimpleDateFormat(s2);
        try {
            Date date = fmt.parse(s);
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
            calendar.setTimeInMillis(date.getTime());
            return calendar;
        } catch (ParseException pe) {
            pe.printStackTrace();
            return null;
        }
    }

    @Override
    public final Object getValue() {
        return this.userData;
    }

    @Override
    public final String getLocalizedMessage() {
        // Falls back to the error message when no localized text is set.
        return !StringUtils.isEmpty(this.localMsg) ? this.localMsg : this.errorMsg;
    }

    @Override
    public final String getText() {
        return this.errorMsg;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(getClass().getSimpleName());
        buf.append(' ')
                .append('[')
                .append("Error: ")
                .append(this.failed)
                .append(' ')
                .append("ErrCode: ")
                .append(this.errorCode)
                .append(' ')
                .append("ErrMsg:  ")
                .append(this.errorMsg)
                .append(' ')
                .append("LMsg: ")
                .append(this.localMsg)
                .append(' ')
                .append("FreeText: ")
                .append(this.freeText)
                .append(' ')
                .append("RecordSize: ")
                .append(this.recordCount);
        // Rows are printed with Arrays.toString, so a null row shows as null.
        int n = getCount();
        for (int i = 0; i < n; i++) {
            buf.append(" Record ")
                    .append(i)
                    .append(' ')
                    .append('{')
                    .append(Arrays.toString(this.records[i]))
                    .append('}');
        }
        buf.append(']');
        return buf.toString();
    }

    @Override
    public final String getMessage() {
        return this.errorCode;
    }

    @Override
    public final void setLevel(int level) {
        // A level at or past the row count is ignored and the old row stays current; negative
        // levels are accepted and make later reads throw.
        if (level < this.recordCount) {
            this.recordIndex = level;
        }
    }

    @Override
    public final void setName(String type) {
        this.type = type;
    }
}
