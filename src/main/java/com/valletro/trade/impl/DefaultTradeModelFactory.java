/*
 * Maps each trade message ID to a new instance of its result-model class, through a lazily created
 * shared factory that the HTTP handlers call for every message.
 */
package com.valletro.trade.impl;

import com.valletro.trade.ITradeBaseModel;
import com.valletro.trade.ITradeModelFactory;

public class DefaultTradeModelFactory implements ITradeModelFactory {

	private static ITradeModelFactory g_uniqueInstance;

	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	public static ITradeModelFactory getInstance() {
            if (null==g_uniqueInstance) 
                g_uniqueInstance = new DefaultTradeModelFactory();
            return g_uniqueInstance;
	}

	/**
	 * Tests IDs one by one and returns a fresh model each time, or null for an ID not listed, such
	 * as 520. Many IDs share a class: 500, 524, 525 and 526 all yield LoginModel, and 502, 503,
	 * 512, 513, 527, 528, 600, 601 and 1000 yield ActionModel.
	 */
	@Override
	public ITradeBaseModel createModel(short bTradeMSGID) {
		return bTradeMSGID == 500 ? new LoginModel() : bTradeMSGID == 525 ? new LoginModel() : bTradeMSGID == 515 ? new GetSessionModel() 
						: bTradeMSGID == 516 ? new ESLogonModel() : 
						bTradeMSGID == 523 ? new ESLogonModel() : bTradeMSGID == 524 ? new LoginModel()
						: bTradeMSGID == 526 ? new LoginModel()
						: bTradeMSGID == 527 ? new ActionModel()
						: bTradeMSGID == 528 ? new ActionModel() : bTradeMSGID == 512 ? new ActionModel() : bTradeMSGID == 513 ? new ActionModel() 
						: bTradeMSGID == 506 ? new SpreadTableModel() : bTradeMSGID == 501 ? new OrderModel()
								: bTradeMSGID == 502 ? new ActionModel() : bTradeMSGID == 503 ? new ActionModel() 
								: bTradeMSGID == 504 ? new OrderStatusModel()
										: bTradeMSGID == 507 ? new CashInfoModel() : bTradeMSGID == 508 ? new CurrenyCashInfoModels()
												: bTradeMSGID == 509 ? new PositionInfoModels() : bTradeMSGID == 511 ? new CurrencyRateModels() : bTradeMSGID == 510 ? new ExchangeModels() 
														: bTradeMSGID == 505 ? new OrderDetailModel() : bTradeMSGID == 514 ? new StockInfoModel() : bTradeMSGID == 1000 ? new ActionModel()
																: bTradeMSGID == 517 ? new OrderDetailTradeModels() : bTradeMSGID == 518 ? new ClientInfoModel() : bTradeMSGID == 519 ? new PreCheckOrderModel()
																	: bTradeMSGID == 600 ? new ActionModel() : bTradeMSGID == 601 ? new ActionModel()
																		: bTradeMSGID == 602 ? new FundHistoryModel()
								 : null;
	}

}
