/*
 * Shared static tables for the enterprise trading screens: the activity classes to open, lists of
 * order status codes and their display labels, portfolio label string ids, and number formats. No
 * method runs here; other code reads the fields directly. Each field is public static final, but
 * final fixes only the reference, so writing an element of any array changes it for every reader
 * in the process.
 */
package app.common;

import java.text.DecimalFormat;

public class EnterpriseConstants {
	
	public static final Class loginActivityClass = com.valletro.enterprise.EnterpriseLoginActivity.class;
	public static final Class tradeActivityClass = com.valletro.enterprise.EnterpriseTradeActivity.class;
	public static final Class tradingActivityClass = com.valletro.enterprise.EnterpriseTradingActivity.class;
	public static final Class orderStatusActivityClass = com.valletro.enterprise.EnterpriseOrderStatusActivity.class;
	public static final Class portfolioActivityClass = com.valletro.enterprise.EnterprisePortfolioActivity.class;
	public static final Class infoActivityClass = com.valletro.enterprise.EnterpriseInfoActivity.class;
	public static final Class disclaimerActivityClass = com.valletro.enterprise.EnterpriseDisclaimerActivity.class;
	
		
	/**
	 * Empty, so a search through it never matches and any index into it throws
	 * ArrayIndexOutOfBoundsException; the other empty code, id and name arrays in this class
	 * behave the same way.
	 */
	public static final String[] pendingCodes = {
			};
	
	public static final String[] cancelledCodes = {
			};
	
	public static final String[] orderStatusCodes = {"NEW", "WA", "PEX", "Q"};
	
	public static final String[] inactiveStatusCodes = {"IAT"};
	
	public static final String[] filledCodes = {
			};

	public static final String[] orderStatusLabels = {
		"Waiting",
		"In Market",
		"Partially Filled"
	};
	
	public static final String[] rejectedCodes = {
			};
	
	public static final String[] expiredCodes = {
			};
	
	/**
	 * Twelve string resource ids taken from the R class; each is a plain int, and the matching
	 * text for the current locale is only produced when the id is resolved through Resources.
	 */
	public static final int[] portfolioLabelIds = {
			com.valletro.abci.hk.R.string.iasia_portfolio_purchasing_power,
			com.valletro.abci.hk.R.string.iasia_portfolio_total_property_value,
			com.valletro.abci.hk.R.string.iasia_portfolio_cash_on_hold,
			com.valletro.abci.hk.R.string.iasia_portfolio_cash_balance,
			com.valletro.abci.hk.R.string.iasia_portfolio_loan_value,
			com.valletro.abci.hk.R.string.iasia_portfolio_max_withdrawal_amt,
			com.valletro.abci.hk.R.string.iasia_portfolio_margin_value,
			com.valletro.abci.hk.R.string.iasia_portfolio_today_b_s,
			com.valletro.abci.hk.R.string.iasia_portfolio_total_market_value,
			com.valletro.abci.hk.R.string.iasia_portfolio_t_1_bs,
			com.valletro.abci.hk.R.string.iasia_portfolio_cash_ledger,
			com.valletro.abci.hk.R.string.iasia_portfolio_credit_limit};
	
	public static final int[] orderIdsA = {
		};	
	
	public static final int[] orderIdsB = {
		};
	
	public static final int[] orderIdsC = {
		};
	
	public static final String[] orderNames = {
		};	
	
	/**
	 * Groups thousands and prints no fraction digits, rounding half-even by default: 1234567.6
	 * formats as "1,234,568". DecimalFormat is not synchronized, so using these shared instances
	 * from several threads at once needs outside locking.
	 */
	public static final DecimalFormat integerFormat = new DecimalFormat("###,###");
	/**
	 * The "0" before the point forces a leading digit and "00" forces exactly two decimals: 0.5
	 * gives "0.50" and 1234.567 gives "1,234.57"; the three-decimal format below gives "1,234.500"
	 * for 1234.5.
	 */
	public static final DecimalFormat twoDecimalFormat = new DecimalFormat("###,##0.00");
	public static final DecimalFormat threeDecimalFormat = new DecimalFormat("###,##0.000");
	
}
