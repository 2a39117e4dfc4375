package com.valletro.trade;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Message ids are the values passed as nMSGID to requestData and register. They are separate from
 * the ITradeRequest property keys, so LOGIN 500 does not clash with key 500.
 */
public interface ITradeService {
	/**
	 * These are the result codes of requestData.
	 */
	byte TRADESERVICE_DONE = 0;
	byte TRADESERVICE_FAIL = 1;
	byte TRADESERVICE_STOP = 2;

	/**
	 * Log in
	 */
	short LOGIN = 500;
	/**
	 * Place a new order
	 */
	short PLACE_ORDER = 501;
	/**
	 * Update an existing order
	 */
	short UPDATE_ORDER = 502;
	/**
	 * Cancel an existing order
	 */
	short CANCEL_ORDER = 503;
	/**
	 * Get order status
	 */
	short ORDER_STATUS = 504;
	/**
	 * Get order details
	 */
	short ORDER_DETAIL = 505;
	/**
	 * Get spread table
	 */
	short SPREAD_TABLE = 506;
	/**
	 * Get cash info
	 */
	short CASH_INFO = 507;
	/**
	 * Get currency cash info
	 */
	short CURRENCY_CASH_INFO = 508;
	/**
	 * Get position info
	 */
	short POSITION_INFO = 509;
	/**
	 * Get supported exchanges
	 */
	short SUPPORTED_EXCHANGE = 510;
	/**
	 * Get supported currencies
	 */
	short SUPPORTED_CURRENCY = 511;
	/**
	 * Log out an account
	 */
	short LOGOUT = 512;
	/**
	 * Change password
	 */
	short CHANGE_PASSWORD = 513;
	/**
	 * Get stock info
	 */
	short STOCKINFO_REQUEST = 514;
	/**
	 * Get session
	 */
	short GET_SESSION = 515;

	short ES_LOGIN = 516;

	short TRADE_DETAIL = 517;
	/**
	 * Get Client Information
	 */
	short CLIENT_INFORMATION = 518;
	
	/**
	 * pre Check Order
	 */
	short PRE_CHECK_ORDER = 519;
	
	/**
	 * Get portfolio basic info
	 */
	short PORTFOLIO_BASIC_INFO = 520;
	/**
	 * Push message to the trade server
	 */
	short PUSH_MESSAGE = 521;

	/**
	 * Get PQ feed info
	 */
	short AYERS_PQ_FEED = 522;
	/**
	 * Get Cipher Text 
	 */
	short GET_CIPHER = 523;
	/**
	 * Request second password for trading
	 */
	short SECOND_PASSWORD = 524;

	short NEW_LOGIN = 525;
	/**
	 * Two-factor authentication
	 */
	short TWOFA = 526;
	/**
	 * Re Send Code
	 */
	short RESEND_CODE = 527;
	/**
	 * Re Send OTP
	 */
	short RESEND_OTP = 528;
	
	/**
	 * KEEP_ALIVE and the fund ids sit outside the contiguous 500-528 range. New ids must avoid
	 * every value already used.
	 */
	short KEEP_ALIVE = 1000;

	short FUND_DEPOSIT = 600;
	short FUND_WITHDRAW = 601;
	short FUND_HISTORY = 602;
	
	/**
	 * A marker interface with no methods. Handlers are registered, looked up and removed by
	 * message id alone.
	 */
	interface ServiceHandler {
	}

	ITradeRequest createRequest();
	
	ITradeRequest createRequest(ITradeRequest.Handler handler);

	byte requestData(short nMSGID, ITradeRequest request);
	
	void register(short nMSGID, ServiceHandler listener);

	void unregister(short nMSGID);

	ServiceHandler getServiceHandler(short nMSGID);

	Iterator<ServiceHandler> getServiceHandlers();

	/**
	 * Fields in an interface are implicitly public static final, so this single map is shared by
	 * every implementation in the process. ConcurrentHashMap allows concurrent access but rejects
	 * null keys and values.
	 */
	Map<String, Short> m_hRequestMsgNum = new ConcurrentHashMap<String, Short>();
}
