/*
 * returns column 1 of row 0 as the label of the code 603 result.
 */
package app.order.feed;

import app.trade.Labeled;

public class UserResponse extends ResponseRecord implements Labeled {
    public UserResponse() {
        super(2);
    }

    @Override // app.trade.Labeled
    public String getLabel() {
        return (String) super.getValue(0, 1);
    }
}
