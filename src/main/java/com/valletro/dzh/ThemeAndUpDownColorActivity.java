/*
 * Menu screen with two rows, theme and up/down colour, that each open their own settings activity.
 * The row icon follows the current theme, dark when the theme is 1. Row taps are resolved by
 * position against the same list the adapter displays.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.common.AppUtils;
import app.quote.Column;
import app.ui.adapter.MenuAdapter;

import com.valletro.abci.hk.R;

import java.util.List;
import java.util.Vector;

public class ThemeAndUpDownColorActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	
	private List<Column> items;
	
	private MenuAdapter adapter;

	@Override
	public void onDataReceived(String urlPath, List<?> result) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (((MWinner) getApplication()).getServerAddress() == null) {
			AppUtils.openMainMenu(this, 101, false);
			return;
		}

		setContentView(R.layout.theme_and_up_down_color);

		initViews();

		listView = (ListView) findViewById(R.id.list_view_home_menu);
		listView.setOnItemClickListener(this);
		items = new Vector<Column>();
		
		// Both rows share one icon, picked by theme: 1 uses the dark variant and any other value
		// uses the normal one.
		if (settings.getTheme() == 1) {
			items.add(new Column(R.string.page_title_theme, R.drawable.ic_style_change_dark, false, ThemeActivity.class));
			items.add(new Column(R.string.page_title_up_down_color, R.drawable.ic_style_change_dark, false, UpDownColorActivity.class));
		} else {
			items.add(new Column(R.string.page_title_theme, R.drawable.ic_style_change, false, ThemeActivity.class));
			items.add(new Column(R.string.page_title_up_down_color, R.drawable.ic_style_change, false, UpDownColorActivity.class));
		}
		
		adapter = new MenuAdapter(this, items, R.layout.list_item_home_menu);

		listView.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes items directly, which matches the adapter because both use the same
		// list.
		Column item = items.get(position);
		// Rows without a target class are ignored.
		if (item.getType() != null) {
			AppUtils.startActivity(this, item.getType(), true);
		}
	}
}
