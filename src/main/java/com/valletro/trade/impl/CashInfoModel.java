/*
 * Exposes the columns of row 0 of the parsed data, indices 0 to 21, as typed cash-account figures,
 * reading doubles or strings through the base class's two-dimensional accessors. Unparsed slots
 * default to the string 0, and two getters turn read failures into zero.
 */
package com.valletro.trade.impl;

import com.valletro.trade.ICashInfoModel;

import java.io.PrintStream;
import java.util.Arrays;

final class CashInfoModel extends TradeBaseModel implements ICashInfoModel {

	private static final long serialVersionUID = 10292407180014968L;

	public CashInfoModel() {
		// The getters below read columns 0 through 21.
		super(22);
	}

	/**
	 * Fills every slot with the string 0 before parsing, so fields the reply omits hold 0 instead
	 * of null.
	 */
	@Override
	public void fillDefaultParsedData(Object[] aObj) {
		Arrays.fill(aObj, "0");
	}

	/**
	 * Unlike most getters here, this one swallows any exception from the read and returns 0.0;
	 * getTotalMarketValue does the same.
	 */
	@Override
	public double getTotalCash() {
		double d = 0.0;
		try {
			d = super.getDatum2D(0, 0);
		}catch(Exception ex) {}
		return d;
	}

	@Override
	public double getTotalAvailableCash() {
		return super.getDatum2D(0, 1);
	}

	@Override
	public double getTotalMarginValue() {
		return super.getDatum2D(0, 4);
	}

	@Override
	public double getTotalMarketValue() {
                double d = 0.0;
                try {
                    d =  super.getDatum2D(0, 3);
                } catch(Exception ex) {
                    
                }
                return d;
	}

	@Override
	public double getUsedPurchasingPower() {
		return super.getDatum2D(0, 8);
	}

	@Override
	public double getAvailablePurchasingPower() {
		return super.getDatum2D(0, 9);
	}

	@Override
	public double getAvailableCNYPurchasingPower() {
		return super.getDatum2D(0, 17);
	}

	@Override
	public double getUnclearedCash() {
		return super.getDatum2D(0, 2);
	}

	@Override
	public double getLimitValue() {
		return super.getDatum2D(0, 13);
	}

	@Override
	public double getCreditLimitValue() {
		return super.getDatum2D(0, 14);
	}

	@Override
	public String getPeriod() {
		return (String) super.getDatum2T(0, 15);
	}

	@Override
	public double getLoanMarginable() {
		return super.getDatum2D(0, 16);
	}

	@Override
	public double getOSBuy() {
		return super.getDatum2D(0, 7);
	}
	
	@Override
	public String getCurrency() {
		return (String) super.getDatum2T(0, 5);
	}
	
	/**
	 * Reads column 3 as a string, the same column that getTotalMarketValue reads as a double.
	 */
	@Override
	public String getAvailableMKTVal() {
		return (String) super.getDatum2T(0, 3);
	}

	@Override
	public double getCashT0() {
            return super.getDatum2D(0, 18);
	}

	@Override
	public double getCashT1() {
            return super.getDatum2D(0, 19);
	}

	@Override
	public double getCashT2() {
            return super.getDatum2D(0, 20);
	}

	@Override
	public String getAccountType() {
            return (String) super.getDatum2T(0, 21);
	}

	/**
	 * Prints nothing for a null stream, and otherwise prints only eight of the figures.
	 */
	@Override
	public void printTo(PrintStream ps) {
		if (ps != null) {
			ps.println("Total Cash             : " + getTotalCash());
			ps.println("Total Available Cash   : " + getTotalAvailableCash());
			ps.println("Total Margin Value     : " + getTotalMarginValue());
			ps.println("Total Market Value     : " + getTotalMarketValue());
			ps.println("Avi.Purchasing Power   : " + getAvailablePurchasingPower());
			ps.println("Used. Purchasing Power : " + getUsedPurchasingPower());
			ps.println("Uncleared cash         : " + getUnclearedCash());
			ps.println("Limit value            : " + getLimitValue());
		}
	}
}
