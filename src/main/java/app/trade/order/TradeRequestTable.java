/*
 * registers one RequestSpec per numeric request code with the inherited BaseHttpTransport. Each
 * RequestSpec names parameters for numeric tokens and formats their values. It also encrypts the
 * body, builds the reply record through ResponseFactory and rewrites failure messages from a
 * locale bundle. Calls on one spec share two fields: prepareRequest stores the bundle that
 * parseResponse reads, and formatValue stores the token 64 text that encodeBody adds to its key.
 * Token 64 must therefore be formatted before encodeBody runs for the key to include it.
 */
package app.trade.order;

import app.common.StringCipher;
import app.net.http.BaseHttpTransport;
import app.net.http.BaseProtocolHandler;
import app.net.http.HttpTransport;
import app.net.http.BodyRequest;
import app.order.feed.ResponseFactory;
import app.trade.BaseRecord;

import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class TradeRequestTable extends BaseHttpTransport {

    public TradeRequestTable() {
        // every code registered here has a case in ResponseFactory, so createResponse finds a
        // record class for it. reqType is 1 for 504, 505, 508, 509, 602, 606 and 608. The shown
        // classes for 508, 602, 606 and 608 read through getRecordIndex(), while CashBalance for
        // 507, registered with 0, reads row 0 only.
        registerHandler((short) 506, new RequestSpec("getSpreadTable", 0, null, null, null, false));
        // the format pair is a number written as text followed by a date pattern; only 500, 524,
        // 525, 504, 505 and 602 supply one
        registerHandler((short) 500, new RequestSpec("loginAuthen", 0, new int[]{0, -1, 2, -1, 7, 8, 9, 5, -1, 10}, new String[]{"2", "MM/dd/yyyy HH:mm:ss"}, null, false));
        registerHandler((short) 525, new RequestSpec("newLoginAuthen", 0, new int[]{0, 1, 6, -1, 4, 5, 18, 15, -1, 16, -1, 2, 21, 22}, new String[]{"2", "MM/dd/yyyy HH:mm:ss"}, null, false));
        registerHandler((short) 526, new RequestSpec("2FALogin", 0, new int[]{0, 1, -1, -1, -1, -1, 18, 15, -1, 16, -1, 2}, null, null, false));
        registerHandler((short) 501, new RequestSpec("PlaceOrder", 0, null, null, null, false));
        registerHandler((short) 502, new RequestSpec("UpdateOrder", 0, null, null, null, false));
        registerHandler((short) 503, new RequestSpec("CancelOrder", 0, null, null, null, false));
        // 505 and 504 are the only specs with true as the last argument, and both also pass a
        // format pair and an events array
        registerHandler((short) 505, new RequestSpec("getOrderDetail", 1, new int[]{2, 3, 4, 5, 7, 6, -1, 8, -1, 0, -1, 9, 12, 10, 11}, new String[]{"11", "yyyyMMddHHmmss"}, new int[]{3, 4, 5}, true));
        registerHandler((short) 512, new RequestSpec("logout", 0, null, null, null, false));
        registerHandler((short) 507, new RequestSpec("getCashInfo", 0, new int[]{13, 0, 1, 14, 7, -1, -1, -1, -1, 9, 2, 3, 5, 6, -1, -1, 8, -1, 12}, null, null, false));
        registerHandler((short) 508, new RequestSpec("getMultipleCashInfo", 1, new int[]{-1, 10, -1, -1, 13, -1, -1, 12, -1, -1, -1, -1, 1, -1, -1}, null, null, false));
        registerHandler((short) 513, new RequestSpec("changePassword", 0, null, null, null, false));
        registerHandler((short) 504, new RequestSpec("getTodayOrder", 1, new int[]{-1, 0, 1, 14, 2, 3, 5, 7, 10, 9, 11, -1, 8}, new String[]{"9", "yyyyMMddHHmmss"}, new int[]{5, 6, 11}, true));
        registerHandler((short) 509, new RequestSpec("getPosition", 1, new int[]{-1, 0, 10, 2, -1, 3, -1, -1, -1, 13, 11, -1, 6, 7}, null, new int[]{3, 5, 12, 13}, false));
        registerHandler((short) 519, new RequestSpec("preCheckOrder", 0, new int[]{0, 1, 2, 3, 4, 5, 6}, null, null, false));
        registerHandler((short) 513, new RequestSpec("changeLoginPwd", 0, null, null, null, false));
        registerHandler((short) 515, new RequestSpec("getSession", 0, null, null, null, false));
        registerHandler((short) 516, new RequestSpec("getLoginKey", 0, null, null, null, false));
        registerHandler((short) 523, new RequestSpec("getSecondPwdKey", 0, null, null, null, false));
        registerHandler((short) 524, new RequestSpec("secondPwdAuthen", 0, new int[]{0, -1, 2, -1, 7, 8, 9, 5, -1, 10}, new String[]{"2", "MM/dd/yyyy HH:mm:ss"}, null, false));
        registerHandler((short) 603, new RequestSpec("getAccountInfo", 0, null, null, null, false));
        registerHandler((short) 600, new RequestSpec("deposit", 0, null, null, null, false));
        registerHandler((short) 601, new RequestSpec("withdraw", 0, null, null, null, false));
        registerHandler((short) 602, new RequestSpec("getFundHistory", 1, new int[]{-1, -1, 0, 1, 2, 3, -1, -1, -1, 4, 5}, new String[]{"5", "yyyyMMddHHmmss"}, null, false));
        registerHandler((short) 606, new RequestSpec("getIPOList", 1, new int[]{-1, 0, 1, -1, 2, 3, 4, -1, 5, 8, 15, 9, 10, 11, 12, 6, 7, 13, 14, 16, 17}, null, null, false));
        registerHandler((short) 607, new RequestSpec("applyIPO", 0, null, null, null, false));
        registerHandler((short) 608, new RequestSpec("getIPOHistory", 1, new int[]{-1, 0, 1, 2, 3, 4, -1, 5, 6, 7}, null, null, false));
        registerHandler((short) 609, new RequestSpec("cancelIPO", 0, null, null, null, false));
    }

    /**
     * one instance exists per registered code, so its two fields keep the values of the latest
     * request made on that code
     */
    private static final class RequestSpec extends BaseProtocolHandler {
        private ResourceBundle messageBundle;
        /**
         * set from the token 64 value in formatValue; until then it stays empty, and encodeBody
         * uses it both on its own and after the decoded seed
         */
        private String cipherKey;

        protected RequestSpec(String opcode, int reqType, int[] outputList, String[] format, int[] events, boolean security) {
            // this short form fixes the HTTP method to POST, and every registration in the
            // constructor uses it
            this(opcode, "POST", reqType, outputList, format, events, security);
        }

        protected RequestSpec(String opcode, String method, int reqType, int[] outputList, String[] format, int[] events, boolean security) {
            super(opcode, method, reqType, outputList, format, events, security);
            this.cipherKey = "";
        }

        @Override
        public BaseRecord createResponse(short rid) {
            return ResponseFactory.getInstance().createRecord(rid);
        }

        @Override // app.net.http.BaseProtocolHandler
        public String getParamName(short rid, int token) {
            // the name depends only on token, except for token 100 in the default branch, and an
            // unknown token gives null; tokens 26 and 300 both give oldLoginPwd, and tokens 27 and
            // 301 both give newLoginPwd
            switch (token) {
                case 0:
                    return "AccountID";
                case 1:
                    return "password";
                case 2:
                    return "lang";
                case 3:
                    return "ExchangeCode";
                case 21:
                    return "FreeText";
                case 26:
                    return "oldLoginPwd";
                case 27:
                    return "newLoginPwd";
                case 28:
                    return "CountryCode";
                case 30:
                    return "AuthenticationType";
                case 33:
                    return "Action";
                case 34:
                    return "BCAN";
                case 52:
                    return "DeviceName";
                case 54:
                    return "sessionId";
                case 55:
                    return "E2RND";
                case 56:
                    return "AccountType";
                case 61:
                    return "aa_compatible_version";
                case 64:
                    return "ts";
                case 101:
                    return "OrderPrice";
                case 102:
                    return "OrderQty";
                case 150:
                    return "OrderSide";
                case 151:
                    return "StockCode";
                case 152:
                    return "HKEXOrderType";
                case 155:
                    return "traderPW";
                case 156:
                    return "newTraderPwd";
                case 157:
                    return "oldTraderPwd";
                case 300:
                    return "oldLoginPwd";
                case 301:
                    return "newLoginPwd";
                case 500:
                    return "OrderType";
                case 501:
                    return "OrderID";
                case 601:
                    return "Currency";
                case 602:
                    return "Amount";
                case 603:
                    return "Remark";
                case 604:
                    return "BankCode";
                case 605:
                    return "BankAccount";
                case 606:
                    return "FromDate";
                case 607:
                    return "ToDate";
                case 608:
                    return "Date";
                case 609:
                    return "LoanRatio";
                default:
                    // the order id parameter is spelled differently per request
                    if (token == 100) {
                        // for example, getParamName((short) 503, 100) gives orderID, while token
                        // 100 with rid 501 falls through to null
                        if (rid == 502) {
                            return "order_no";
                        }
                        if (rid == 503) {
                            return "orderID";
                        }
                        if (rid == 505) {
                            return "orderId";
                        }
                    }
                    return null;
            }
        }

        @Override
        public byte prepareRequest(HttpTransport transport, short sid, ByteBuffer data, BodyRequest uci) {
            // property 2 chooses the locale: TC gives Locale.TAIWAN, SC gives Locale.CHINESE, and
            // anything else, null included, gives Locale.ENGLISH, since equals is called on the
            // literals. The bundle is loaded before delegating so it is in place when
            // parseResponse runs, and getBundle throws MissingResourceException if no bundle
            // exists for the base name.
            this.messageBundle = ResourceBundle.getBundle("resource.text/iasiaResource", "TC".equals(uci.getProperty(2)) ? Locale.TAIWAN : "SC".equals(uci.getProperty(2)) ? Locale.CHINESE : Locale.ENGLISH);
            return super.prepareRequest(transport, sid, data, uci);
        }

        @Override
        public byte parseResponse(HttpTransport transport, short sid, ByteBuffer data, BodyRequest uci) {
            // the inherited parse runs first so the record is filled before the message handling
            // below, and its result is returned unchanged on every path
            byte m = super.parseResponse(transport, sid, data, uci);
            if (uci.getRecord().isDirty()) {
                String message = null;
                BaseRecord rec = uci.getRecord();
                if (sid == 500) {
                    // the record text is the fallback message and is replaced by the bundle entry
                    // keyed by getMessage() when one exists; a MissingResourceException keeps the
                    // fallback
                    message = rec.getText();
                    try {
                        if (this.messageBundle.containsKey(rec.getMessage())) {
                            message = this.messageBundle.getString(rec.getMessage());
                        }
                    } catch (MissingResourceException e) {
                    }
                } else if (sid == 525) {
                    message = rec.getText();
                    try {
                        if (this.messageBundle.containsKey(rec.getMessage())) {
                            message = this.messageBundle.getString(rec.getMessage());
                        }
                    } catch (MissingResourceException e2) {
                    }
                } else if (sid == 526) {
                    // same fallback as for 500 and 525, but the bundle key is getName() rather
                    // than getMessage()
                    message = rec.getText();
                    try {
                        if (this.messageBundle.containsKey(rec.getName())) {
                            message = this.messageBundle.getString(rec.getName());
                        }
                    } catch (MissingResourceException e3) {
                    }
                } else if (sid == 501 || sid == 502 || sid == 503 || sid == 519) {
                    // order calls try three keys in turn: the first four characters of the name,
                    // then the first four of the text, then the full getMessage(). The first key
                    // the bundle holds wins; otherwise the text stays. With name E1234X and text
                    // ABC, E123 is tried first and then ABC.
                    String name = rec.getName();
                    message = rec.getText();
                    String message2 = rec.getMessage();
                    try {
                        // the first four characters of name and text serve as lookup keys
                        if (name.length() > 4) {
                            name = name.substring(0, 4);
                        }
                        String textKey = message.length() > 4 ? message.substring(0, 4) : message;
                        if (this.messageBundle.containsKey(name)) {
                            message = this.messageBundle.getString(name);
                        } else if (this.messageBundle.containsKey(textKey)) {
                            message = this.messageBundle.getString(textKey);
                        } else if (this.messageBundle.containsKey(message2)) {
                            message = this.messageBundle.getString(message2);
                        }
                    } catch (Exception e4) {
                    }
                    // name is the possibly shortened local copy; when it is empty, the record's
                    // name is set to its text before logging
                    if (name.equals("")) {
                        rec.setName(rec.getText());
                    }
                } else {
                    // codes other than 500, 525, 526, 501, 502, 503 and 519 skip logFailure even
                    // when the record is dirty
                    return m;
                }
                // the original getMessage() is logged with the translated or fallback text
                rec.logFailure(rec.getMessage(), message, null);
            }
            return m;
        }

        @Override
        public String encodeBody(String postData) {
            // the seed is decoded on every call and joined with cipherKey to form the
            // encryptionKey parameter; if no token 64 value has been formatted, the key is the
            // seed alone
            String keySeed = StringCipher.decode("d1b8ef295484932c37b652121342ddbe");
            setCipherMode("BlowFishECB");
            setParam("encryptionKey", keySeed + this.cipherKey);
            // the body itself is encrypted with cipherKey alone, not with the combined
            // encryptionKey value
            return super.encryptRequest(postData, this.cipherKey);
        }

        @Override
        public String formatValue(int rid, int token, Object value) {
            // token 30 skips the side mapping below and is always converted with toText
            if (token == 30) {
                return super.toText(value);
            }
            if (token != 64) {
                // only token 150 maps B to Buy and S to Sell; formatValue(501, 150, "B") gives
                // Buy, while the same letters under another token, or other values under 150, go
                // through toText
                return "B".equals(value) && token == 150 ? "Buy" : "S".equals(value) && token == 150 ? "Sell" : super.toText(value);
            }
            // the "ts" value also completes the key used by encodeBody
            this.cipherKey = super.toText(value);
            // the same text is returned as the parameter value, so the ts value sent matches what
            // was stored for the key
            return super.toText(value);
        }
    }
}
