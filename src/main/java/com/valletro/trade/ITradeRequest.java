/*
 * Describes one trade request: a message id, integer-keyed properties, a result slot, a cancel
 * flag and a handler for lifecycle callbacks. Callers set properties using the key constants in
 * the nested interfaces, which are grouped by request kind. Because every group extends Common,
 * shared keys are reachable through any group, but a group may redeclare a name with a different
 * value.
 */
package com.valletro.trade;

import java.util.Iterator;

public interface ITradeRequest {
	short getMSGID();

	void setMSGID(short msgid);

	/**
	 * nKey should be one of the nested interface constants, and keyIterator lets a reader walk
	 * whatever keys were set.
	 */
	void setProperty(int nKey, Object objValue);

	Object getProperty(int nKey);

	Iterator<Integer> keyIterator();

	void setResult(ITradeBaseModel data);

	ITradeBaseModel getResult();

	boolean isCancelled();

	void setCancel(boolean cancel);

	public Handler getHandler();

	@Override
	public String toString();

	/**
	 * Callbacks for the stages of a request: init, sent, completed, failed, timed out, cancelled
	 * and exception. onCancel is the only callback that receives no request argument.
	 */
	interface Handler {
		void onInit(ITradeRequest request);

		void onRequested(ITradeRequest request);

		void onCompleted(ITradeRequest request, Object result);

		void onFail(ITradeRequest request, Object result);

		void onTimeout(ITradeRequest request, Exception e);

		void onCancel();

		void onException(ITradeRequest request, Exception e);
	}

	/**
	 * Shared keys use values 0 to 3 and 20 to 32. The other groups start at 50 or higher, so their
	 * keys don't collide with these.
	 */
	interface Common {
		int ACCOUNT_ID = 0;
		int PASSWORD = 1;
		int LANGUAGE = 2;
		int EXCHANGE_CODE = 3;
		int INPUT_CHANNEL = 20;
		int FREE_TEXT = 21;
		int IP_ADDRESS = 22;
		int USER_SYSTEM_TYPE = 23;
		int USER_SYSTEM_VERSION = 24;
		int CLIENT_ID = 25;
		int OLD_PASSWORD = 26;
		int NEW_PASSWORD = 27;
		int COUNTRY_CODE = 28;
		int TOKEN = 29;
		int TYPE_2FA = 30;
		int APP_ID = 31;
		int APP_VERSION = 32;
	}

	interface Login extends Common {
		int LOG_LOGIN = 50;
		int LOG_LOGIN_REMARK = 51;
		int DEVICENAME = 52;
		int MACHINE_ID = 53;
		int SESSION_ID = 54;
		int E2RND = 55;
		int ACCOUNT_TYPE = 56;
		int ACCOUNT_NUMBER = 57;
		int TWO_FA_ID = 58;
		int TWO_FA_PASSWORD = 59;
		int TWO_FA_AFE_OTP = 60;
		int AA_COMPATIBLE_VERSION = 61;
	}

	interface OrderCommon extends Common {
		int ORDER_ID = 100;
		int PRICE = 101;
		int QUANTITY = 102;
		int ORDER_NO = 103;
	}

	/**
	 * BUY_SELL_INDICATOR is 150, one below PRODUCT_CODE, so this group spans 150 to 162 even
	 * though that constant is listed last.
	 */
	interface Order extends OrderCommon {
		int PRODUCT_CODE = 151;
		int ORDER_TYPE = 152;
		int CONDITIONAL_TRADE = 153;
		int TRIGGER_PRICE = 154;
		int TRADE_PASSWORD = 155;
		int NEW_TRADE_PASSWORD = 156;
		int OLD_TRADE_PASSWORD =157;
		int VALIDITY_TYPE = 158;
		int EXPIRE_DATE = 159;
		int TRADE_ORDER_TYPE = 160;
		int STOP_PRICE =161;
		int APPROVAL_WARNING = 162;
		int BUY_SELL_INDICATOR = 150;
	}

	interface OrderStatus extends OrderCommon {
		int ORDER_STATUS = 200;
		int SELF_ACC_ONLY = 201;
		int FILTER = 202;
		int START_PERIOD = 203;
		int END_PERIOD = 204;
	}

	interface PreCheckOrder extends OrderCommon {
		int PRE_CHECK_ORDER_TYPE = 500;
		int PRE_CHECK_ORDER_ID = 501;
	}
	
	interface CashInfo extends Common {
		int CURRENCY_CODE = 400;
	}
	
	/**
	 * These redeclare OLD_PASSWORD and NEW_PASSWORD as 300 and 301, hiding Common's 26 and 27.
	 * Credential.OLD_PASSWORD and Common.OLD_PASSWORD are therefore different keys.
	 */
	interface Credential extends Common {
		int OLD_PASSWORD = 300;
		int NEW_PASSWORD = 301;
	}
	
	/**
	 * ACCOUNT_ID here is 600 and hides Common.ACCOUNT_ID, which is 0, so code that reads through
	 * Fund gets the 600 key.
	 */
	interface Fund extends Common {
		int ACCOUNT_ID = 600;
		int CURRENCY = 601;
		int AMOUNT = 602;
		int REMARK = 603;
		int BANK_CODE = 604;
		int BANK_ACCOUNT = 605;
		int FROM_DATE = 606;
		int TO_DATE = 607;
	}
}
