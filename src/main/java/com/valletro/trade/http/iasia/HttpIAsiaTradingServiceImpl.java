/*
 * Connects the trade framework's numbered messages to an HTTP back end. The constructor registers
 * one handler per message ID, each with its context path and response-parsing tables. Each handler
 * names request parameters, rewrites some values and localizes error text in responses. A
 * handler's processDataRequest must run before its processDataResponse, because the request step
 * picks the resource bundle (from the language in request property 2) that the response step reads
 * for error messages. Models for parsed replies come from DefaultTradeModelFactory, keyed by the
 * same message ID.
 */
package com.valletro.trade.http.iasia;

import com.valletro.trade.ITradeBaseModel;
import com.valletro.trade.ITradeService;
import com.valletro.trade.http.AbstractHttpTradeService;
import com.valletro.trade.http.AbstractHttpTradeServiceHandler;
import com.valletro.trade.http.IHttpTradeRequest;
import com.valletro.trade.http.IHttpTradeService;
import com.valletro.trade.impl.DefaultTradeModelFactory;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class HttpIAsiaTradingServiceImpl extends AbstractHttpTradeService {

    public HttpIAsiaTradingServiceImpl() {
        // Each registration passes a context path, a response type of 0 or 1, optional integer
        // position tables, an optional pair of a field index and a date pattern, optional quantity
        // positions and a flag, all handed to the base handler; the handler for message 506 sets
        // only the path.
        register((short) 506, new IAsiaHttpTradeServiceHandler("getSpreadTable", 0,
				null, null, null, false));
		register((short) 500, new IAsiaHttpTradeServiceHandler(
				"loginAuthen",
				0,
				new int[] {
					0, -1, 2, -1, 7, 8, 9, 5, -1, 10
				},
				new String[] {"2", "MM/dd/yyyy HH:mm:ss"},
				null,
				false));
		register((short) 525, new IAsiaHttpTradeServiceHandler(
				"newLoginAuthen",
				0,
				new int[] {
					0, 1, 6, -1, 4, 5, 18, 15, -1, 16, -1, 2, 21, 22
				},
				new String[] {"2", "MM/dd/yyyy HH:mm:ss"},
				null,
				false));
		register((short) 526, new IAsiaHttpTradeServiceHandler(
				"2FALogin",
				0,
				new int[] {
					0, 1, -1, -1, -1, -1, 18, 15, -1, 16, -1, 2
				},
				null,
				null,
				false));
		register((short) 501, new IAsiaHttpTradeServiceHandler("PlaceOrder",
				0,
				null, null,
				null,
				false));
		register((short) 502, new IAsiaHttpTradeServiceHandler("UpdateOrder",
				0,
				null, null,
				null,
				false));
		register((short) 503, new IAsiaHttpTradeServiceHandler("CancelOrder",
				0,
				null, null,
				null,
				false));
		// Message 505 is one of the three whose order-number parameter name differs;
		// getParameterKey returns orderId for key 100 here.
		register((short) 505, new IAsiaHttpTradeServiceHandler(
				"getOrderDetail",
				1,
				new int[] {
					2, 3, 4, 5, 7, 6,
					-1, 8, -1, 0, -1,
					9, 12, 10, 11
				},
				new String[] {"11", "yyyyMMddHHmmss"},
				new int[] {3, 4, 5},
				false));
		register((short) 512, new IAsiaHttpTradeServiceHandler("logout",
				0,
				null, null,
				null,
				false));
		register((short) 507, new IAsiaHttpTradeServiceHandler(
				"getCashInfo",
				0,
				new int[] {
					13, 0, 1, 14, 7,
					-1, -1, -1, -1, 9,
					2, 3, 5, 6, -1,
					-1, 8, -1, 12
				},
				null,
				null,
				false));
		register((short) 508, new IAsiaHttpTradeServiceHandler(
				"getMultipleCashInfo",
				1,
				new int[] {
					-1, 10, -1, -1, 13,
					-1, -1, 12, -1, -1,
					-1, -1, 1, -1, -1
				},
				null,
				null,
				false));
		register((short) 513, new IAsiaHttpTradeServiceHandler("changePassword",
				0,
				null, null,
				null,
				false));
		register((short) 504, new IAsiaHttpTradeServiceHandler(
				"getTodayOrder",
				1,
				new int[] {
					-1, 0, 1, 14, 2, 3, 5,
					7, 10, 9, 11,
					-1, 8
				},
				new String[] {"9", "yyyyMMddHHmmss"},
				new int[] {5, 6, 11},
				false));
		register((short) 509, new IAsiaHttpTradeServiceHandler(
				"getPosition",
				1,
				new int[] {
					-1, 0, 10, 2, -1, 3,
					-1, -1, -1, 13, 11,
					-1, 6, 7
				},
				null,
				new int[] {3, 5, 12, 13},
				false));
		register((short) 519, new IAsiaHttpTradeServiceHandler(
				"preCheckOrder",
				0,
				new int[] {0, 1, 2, 3, 4, 5, 6},
				null,
				null,
				false));
		register((short) 513, new IAsiaHttpTradeServiceHandler("changeLoginPwd",
				0,
				null, null,
				null, 
				false));
    }

    @Override
    public Iterator<ITradeService.ServiceHandler> getServiceHandlers() {
            return null;
    }
    
    /**
     * Handlers differ only in the arguments given to the base class; everything message-specific
     * below switches on the message ID passed into each call.
     */
    private static final class IAsiaHttpTradeServiceHandler
            extends AbstractHttpTradeServiceHandler {

        /**
         * Set by processDataRequest and read by processDataResponse, so it holds the bundle for
         * the language of the most recent request this handler saw; it stays null until the first
         * request.
         */
        private ResourceBundle mResBundle;

        /**
         * Defaults the HTTP method to POST; every registration in the constructor uses this form.
         */
        protected IAsiaHttpTradeServiceHandler(String sContextPath, int iResponseType, int[] aiPositon, String[] sDate,
                int[] aiQuantityPos, boolean isConvertStatus) {
            this(sContextPath, "POST", iResponseType, aiPositon, sDate, aiQuantityPos, isConvertStatus);
        }

        protected IAsiaHttpTradeServiceHandler(String sContextPath, String sMethod, int iResponseType, int[] aiPositon,
                String[] sDate, int[] aiQuantityPos, boolean isConvertStatus) {
            super(sContextPath, sMethod, iResponseType, aiPositon, sDate, aiQuantityPos, isConvertStatus);
        }

        /**
         * Delegates to the shared factory, so the model class depends only on the message ID; for
         * example 507 yields a CashInfoModel.
         */
        @Override
        public ITradeBaseModel createModel(short bTradeMSGID) {
            return DefaultTradeModelFactory.getInstance().createModel(bTradeMSGID);
        }

        /**
         * Turns a numeric request key into the HTTP parameter name, or null for any key not
         * listed. Keys 26 and 300 both give oldLoginPwd, and 27 and 301 give newLoginPwd. Only key
         * 100 also depends on the message.
         */
        @Override
        public String getParameterKey(short bTradeMSGID, int iRequestKey) {
            switch (iRequestKey) {
                case 0:
                    return "AccountID";
                case 1:
                    return "password";
                case 2:
                    return "lang";
                case 3:
                    return "ExchangeCode";
                case 28:
                    return "CountryCode";
                case 30:
                    return "AuthenticationType";
                case 26:
                    return "oldLoginPwd";
                case 27:
                    return "newLoginPwd";
                case 500:
                    return "OrderType";
                case 152:
                    return "HKEXOrderType";
                case 150:
                    return "OrderSide";
                case 151:
                    return "StockCode";
                case 300:
                    return "oldLoginPwd";
                case 301:
                    return "newLoginPwd";
                case 54:
                    return "sessionId";
                case 102:
                    return "OrderQty";
                case 101:
                    return "OrderPrice";
                case 155:
                    return "traderPW";
                case 61:
                    return "aa_compatible_version";
                case 156:
                    return "newTraderPwd";
                case 157:
                    return "oldTraderPwd";
                case 501:
                    return "OrderID";
                case 100:
                    // the order number key depends on the message
                    switch (bTradeMSGID) {
                        case 502:
                            return "order_no";
                        case 503:
                            return "orderID";
                        case 505:
                            return "orderId";
                        default:
                            return null;
                    }
                default:
                    return null;
            }
        }

        @Override
        public String getParameterKey(int iRequestKey) {
            return null;
        }

        /**
         * Key 150 carries the order side: the value B becomes Buy and S becomes Sell. Any other
         * value, like every other key including 30, goes to the base conversion.
         */
        @Override
        public String getParameterValue(int bTradeMSGID, int iRequestKey, Object oRequestValue) {
            switch (iRequestKey) {
                case 30:
                    return super.getParameterValue(oRequestValue);
                default:
                    if ("B".equals(oRequestValue) && (iRequestKey == 150)) {
                        return "Buy";
                    } else if ("S".equals(oRequestValue) && (iRequestKey == 150)) {
                        return "Sell";
                    } else {
                        return super.getParameterValue(oRequestValue);
                    }
            }
        }

        /**
         * Sets the cipher name and key attribute on every call, before the base class encodes the
         * URL, so they are in place whichever message is being sent.
         */
        @Override
        public String encryptEncodingUrl(String encodingURL) {
            encryptMethod("BlowFishECB");
            attr("encryptionKey", "ENCRYPTION_KEY_PLACEHOLDER");
            return super.encryptEncodingUrl(encodingURL);
        }

        /**
         * Chooses the bundle before the base class builds the request: TC selects the Taiwan
         * locale, SC the Chinese locale, and any other value English.
         */
        @Override
        public byte processDataRequest(IHttpTradeService oService, short bTradeMSGID, ByteBuffer bbRequest,
                IHttpTradeRequest request) {
            if (request.getProperty(2).equals("TC")) {
                mResBundle = ResourceBundle.getBundle("resource.text/iasiaResource", Locale.TAIWAN);
            } else if (request.getProperty(2).equals("SC")) {
                mResBundle = ResourceBundle.getBundle("resource.text/iasiaResource", Locale.CHINESE);
            } else {
                mResBundle = ResourceBundle.getBundle("resource.text/iasiaResource", Locale.ENGLISH);
            }
            return super.processDataRequest(oService, bTradeMSGID, bbRequest, request);
        }

        /**
         * Lets the base class parse the reply first. Only when the resulting model is in error
         * does it replace the error message with bundle text where a matching key exists. The byte
         * result from the base call is returned unchanged, and messages not named below keep the
         * server's text.
         */
        @Override
        public byte processDataResponse(IHttpTradeService oService, short bTradeMSGID, ByteBuffer bbResponse,
                IHttpTradeRequest request) {
            byte result = super.processDataResponse(oService, bTradeMSGID, bbResponse, request);
            if (request.getResult().isError()) {
                ITradeBaseModel oModel = request.getResult();
                // Login messages use the error code itself as the lookup key; when the lookup
                // finds nothing, the original message is kept.
                if (bTradeMSGID == 500 || bTradeMSGID == 525) {
                    String sErrorMessage = oModel.getErrorMessage();
                    try {
                        if (mResBundle.containsKey(oModel.getErrorCode())) {
                            sErrorMessage = mResBundle.getString(oModel.getErrorCode());
                        }
                    } catch (MissingResourceException ex) {
                    }
                    oModel.setError(oModel.getErrorCode(), sErrorMessage, null);
                } else if (bTradeMSGID == 526) {
                    String sErrorMessage = oModel.getErrorMessage();
                    try {
                        if (mResBundle.containsKey(oModel.getHostMessage())) {
                            sErrorMessage = mResBundle.getString(oModel.getHostMessage());
                        }
                    } catch (MissingResourceException ex) {
                    }
                    oModel.setError(oModel.getErrorCode(), sErrorMessage, null);
                } else if (bTradeMSGID == 501
                        || bTradeMSGID == 502
                        || bTradeMSGID == 503
                        || bTradeMSGID == 519) {
                    // Order messages try three keys in order: the first four characters of the
                    // host message, then the first four of the error message, then the full error
                    // code. For example, a host message ABCDEFG is looked up as ABCD. Any
                    // exception here, including one from a null string, leaves the server's
                    // message in place.
                    String sHostMessage = oModel.getHostMessage();
                    String sErrorMessage = oModel.getErrorMessage();
                    String sErrorCode = oModel.getErrorCode();
                    try {
                        if (sHostMessage.length() > 4) {
                            sHostMessage = sHostMessage.substring(0, 4);
                        }
                        String sErrorKey = sErrorMessage;
                        if (sErrorKey.length() > 4) {
                            sErrorKey = sErrorKey.substring(0, 4);
                        }
                        if (mResBundle.containsKey(sHostMessage)) {
                            sErrorMessage = mResBundle.getString(sHostMessage);
                        } else if (mResBundle.containsKey(sErrorKey)) {
                            sErrorMessage = mResBundle.getString(sErrorKey);
                        } else if (mResBundle.containsKey(sErrorCode)) {
                            sErrorMessage = mResBundle.getString(sErrorCode);
                        }

                    } catch (Exception ex) {
                    }
                    // When the host message is empty, it is filled from the model's error message,
                    // which is read before setError below, so it copies the server's text rather
                    // than the bundle text.
                    if (sHostMessage.equals("")) {
                        oModel.setHostMessage(oModel.getErrorMessage());
                    }
                    oModel.setError(oModel.getErrorCode(), sErrorMessage, null);
                }
            }
            return result;
        }
    }
}
