/*
 * Shows the enterprise trading menu: three fixed entries for trading, order status and portfolio,
 * then one info entry per record in the application's stock list. Tapping an entry starts the
 * activity class stored in it. Info entries also pass the record's key as "title" and its value as
 * "url". If the application has no server address, the main menu opens instead.
 */
package com.valletro.enterprise;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valletro.abci.hk.R;
import com.valletro.dzh.BaseActivity;
import com.valletro.dzh.MWinner;

import app.common.AppUtils;
import app.common.EnterpriseConstants;
import app.ui.adapter.MenuAdapter;
import app.quote.Column;
import app.quote.KeyValueRecord;

import java.util.List;
import java.util.Vector;

public class EnterpriseTradeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView menuList;
	private MenuAdapter menuAdapter;
	private List<Column> menuItems;

	/**
	 * Three fixed entries come first, then one info entry per stock-list record; onItemClick
	 * relies on that order.
	 */
	private void buildMenu() {
		// Built fresh on each call, so the stock-list entries match the list at that moment.
		menuItems = new Vector<Column>();

		menuItems.add(new Column(R.string.home_menu_enterprise_trading, R.drawable.ic_trade, false,
				EnterpriseConstants.tradingActivityClass));

		menuItems.add(new Column(R.string.home_menu_enterprise_order_status, R.drawable.ic_order_status, false,
				EnterpriseConstants.orderStatusActivityClass));

		menuItems.add(new Column(R.string.home_menu_enterprise_portfolio, R.drawable.ic_portfolio, false,
				EnterpriseConstants.portfolioActivityClass));

		MWinner application = (MWinner) getApplication();
		List<KeyValueRecord> list = application.getStockList();
		if (list != null) {
			for (KeyValueRecord record : list) {
				menuItems.add(new Column(record.getKey(), R.drawable.ic_information, false,
						EnterpriseConstants.infoActivityClass));
			}
		}
		menuAdapter = new MenuAdapter(this, menuItems, R.layout.list_item_news_menu);
	}

	@Override
	public void onDataReceived(String id, List<?> objects) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MWinner application = (MWinner) getApplication();
		if (application.getServerAddress() == null) {
			AppUtils.openMainMenu(this, 101, false);
		} else {
			setContentView(R.layout.enterprise_trade);
			super.initViews();
			super.setTitle(R.string.main_menu_trading);

			buildMenu();

			menuList = (ListView) findViewById(R.id.list_view_home_menu);
			menuList.setAdapter(menuAdapter);
			menuList.setOnItemClickListener(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Column menuItem = null;
		// A position outside menuItems is ignored.
		try {
			menuItem = menuItems.get(position);
		} catch (Exception e) {
			return;
		}

		if (menuItem.getType() != null) {
			MWinner application = (MWinner) getApplication();
			Bundle extras = new Bundle();
			// entries after the three fixed menu items come from the stock list
			if (menuItem.getType() == EnterpriseConstants.infoActivityClass) {
				KeyValueRecord record = application.getStockList().get(position - 3);
				extras.putString("title", record.getKey());
				extras.putString("url", record.getValue());
			}
			// Fixed entries are started with an empty bundle.
			AppUtils.startActivityWithExtras(this, menuItem.getType(), true, extras);
		}
	}
}
