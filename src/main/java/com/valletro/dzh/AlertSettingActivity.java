/*
 * Builds a three-entry menu of alert kinds (IPO, dividend, breaking news) in a ListView, picking
 * dark or normal icons by the theme setting. Tapping an entry opens AlertActivity. The tapped
 * position is passed as alert_type, and AlertActivity uses it to choose which section to reveal,
 * so the order of entries here must match its switch.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import app.common.AppUtils;
import app.ui.adapter.MenuAdapter;
import app.quote.Column;

import com.valletro.abci.hk.R;

import java.util.List;
import java.util.Vector;

public class AlertSettingActivity extends BaseActivity implements OnItemClickListener {
	private ListView listView;
	private MenuAdapter alertAdapter;
	private List<Column> alertItems;

	@Override
	public void onDataReceived(String type, List<?> results) {
		// no requests are made from this screen
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MWinner app = (MWinner) getApplication();
		if (app.getServerAddress() == null) {
			AppUtils.openMainMenu(this, 101, false);
		} else {
			setContentView(R.layout.alert_setting);
			super.initViews();

			listView = (ListView) findViewById(R.id.list_view_home_menu);
			listView.setOnItemClickListener(this);
			alertItems = new Vector<Column>();
			
			// Theme 1 uses the dark icon and any other value uses the normal one; both branches
			// add the same three entries in the same order.
			if (settings.getTheme() == 1) {
				alertItems.add(new Column(R.string.alert_ipo,
						R.drawable.ic_alert_dark, false,
						AlertActivity.class));
				alertItems
						.add(new Column(R.string.alert_dividend,
								R.drawable.ic_alert_dark, false,
								AlertActivity.class));
				alertItems.add(new Column(R.string.alert_breaking_news,
						R.drawable.ic_alert_dark, false, AlertActivity.class));
			} else {
				alertItems.add(new Column(R.string.alert_ipo,
						R.drawable.ic_alert, false, AlertActivity.class));
				alertItems.add(new Column(R.string.alert_dividend,
						R.drawable.ic_alert, false, AlertActivity.class));
				alertItems.add(new Column(R.string.alert_breaking_news,
						R.drawable.ic_alert, false, AlertActivity.class));
			}

			alertAdapter = new MenuAdapter(this, alertItems, R.layout.list_item_home_menu);
			listView.setAdapter(alertAdapter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Column obj = alertItems.get(position);
		
		Bundle b = new Bundle();
		// Position 1, for example, is the dividend entry and makes AlertActivity reveal its
		// dividend section.
		b.putInt("alert_type", position);

		// An activity is started only when the entry's getType() is non-null.
		if (obj.getType() != null) {
			AppUtils.startActivityWithExtras(this, obj.getType(), true, b);
		}
	}
}
