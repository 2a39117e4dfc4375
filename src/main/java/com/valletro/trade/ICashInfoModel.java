/*
 * Trade result model for an account's cash and buying-power figures. Amounts come back as doubles,
 * while currency, account type, period and available market value come back as strings.
 */
package com.valletro.trade;

public interface ICashInfoModel extends ITradeBaseModel {
	String getAvailableMKTVal();
	
	double getUnclearedCash();
	
	double getCashT0();
	
	double getCashT1();
	
	double getCashT2();
	
	double getTotalCash();
	
	double getAvailablePurchasingPower();

	String getCurrency();

	String getAccountType();

	String getPeriod();

	double getAvailableCNYPurchasingPower();

	double getTotalAvailableCash();

	double getUsedPurchasingPower();

	double getLimitValue();

	double getCreditLimitValue();

	double getTotalMarketValue();

	double getTotalMarginValue();

	double getLoanMarginable();

	double getOSBuy();

}
