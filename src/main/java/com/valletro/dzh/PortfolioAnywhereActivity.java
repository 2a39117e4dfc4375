/*
 * Lists the user's saved portfolios, with an edit mode that exposes per-row delete buttons and a
 * footer row that opens the create screen. onResume requests the names with command "40" on every
 * resume. requestData parses the raw reply into Portfolio objects, and onDataReceived swaps them
 * into the list the adapter shows. A delete first confirms in a dialog, then sends command "41". A
 * successful reply removes the row at the index saved in selectedIndex.
 */
package com.valletro.dzh;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valletro.abci.hk.R;

import com.valletro.android.DataFeed;
import app.common.AppUtils;
import app.quote.Portfolio;
import app.ui.adapter.PortfolioEditAdapter;

import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * Portfolio list activity
 * 
 * @see android.app.Activity
 */
public class PortfolioAnywhereActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private List<Portfolio> portfolios;
	private PortfolioEditAdapter portfolioAdapter;
	private ListView listView;
	/**
	 * Set from the delete button's tag. The confirm dialog and the later command "41" result both
	 * read it to find the row.
	 */
	private int selectedIndex;
	private boolean editMode = false;

	@Override
	public List<?> requestData(String command, String data) {
		if (command.equals("40")) {
			// Only the text before the first '#' is parsed. A value of "1" or "2" yields an empty
			// list. Records are separated by '|' and fields by ';', with title first and name
			// second. For example, "A;Growth|B;Tech" gives two portfolios, A/Growth and B/Tech.
			String d = Tokenizers.tokenize(data, "#").nextToken();
			List<Portfolio> portfolios = new Vector<Portfolio>();
			if (d.equals("1") || d.equals("2")) {
				return portfolios;
			}

			Tokenizer2 st = Tokenizers.tokenize(d, "|");
			while (st.hasMoreTokens()) {
				Portfolio portfolio = new Portfolio();
				Tokenizer2 t = Tokenizers.tokenize(st.nextToken(), ";");
				portfolio.setTitle(t.nextToken());
				portfolio.setName(t.nextToken());
				portfolios.add(portfolio);
			}

			return portfolios;
		} else if (command.equals("41")) {
			List<Integer> portfolios = new Vector<Integer>();
			int ret = 0;
			// Only a trimmed reply of exactly "1" counts as success. Null or any other text maps
			// to 0.
			if (data != null && data.trim().equals("1")) {
				ret = 1;
			}

			portfolios.add(ret);
			return portfolios;
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataReceived(String command, List<?> data) {
		if (command.equals("40")) {
			portfolios.clear();
			portfolios.addAll((List<Portfolio>) data);
		} else if (command.equals("41")) {
			// A failed or missing result leaves the list unchanged and skips the adapter refresh.
			if (data == null || (Integer) data.get(0) != 1) {
				return;
			}

			portfolios.remove(selectedIndex);
		} else {
			return;
		}

		portfolioAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_delete:
			// The tag is read as the row's index. Both the dialog's name and the delete URL use
			// that row, and the title serves as the portfolio identifier.
			selectedIndex = (Integer) v.getTag();
			currentDialog = AppUtils.createIconDialog(this, portfolios.get(selectedIndex).getName(),
					getString(R.string.my_portfolio_delete_confirm), android.R.drawable.ic_dialog_alert,
					getString(R.string.ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							MWinner app = ((MWinner) getApplication());
							loadingDialog.show();
							requestTask = new RequestTask();
							requestTask.execute(new String[] { "41",
									DataFeed.getPortfolioAnywhereDeletePortfolioUrl(app.getUserInfo(),
											portfolios.get(selectedIndex).getTitle()) });
						}
					}, getString(R.string.cancel), null);

			currentDialog.show();
			break;
		case R.id.button_edit:
			editMode = true;
			titleBar.showButton(R.id.button_done);
			titleBar.hideButton(R.id.button_edit);
			// The adapter gets the same flag and is redrawn, so the rows show or hide their delete
			// buttons.
			portfolioAdapter.setDeleteMode(editMode);
			portfolioAdapter.notifyDataSetChanged();
			break;
		case R.id.button_done:
			editMode = false;
			titleBar.showButton(R.id.button_edit);
			titleBar.hideButton(R.id.button_done);
			portfolioAdapter.setDeleteMode(editMode);
			portfolioAdapter.notifyDataSetChanged();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (((MWinner) getApplication()).getServerAddress() == null) {
			AppUtils.openMainMenu(this, 101, false);
			return;
		}

		setContentView(R.layout.portfolio_anywhere);

		super.initViews();

		// The page name combines the layout/language prefix with a fixed suffix and is registered
		// for tracking.
		String page = AppUtils.getLayoutSuffix(getApplication(), settings.getLanguage(), false, true, true) + "portfolio";

		AppUtils.noopContext(this, page);
		super.setPageName(page);

		listView = (ListView) findViewById(R.id.list_view_portfolio_anywhere);
		listView.setOnItemClickListener(this);

		portfolios = new Vector<Portfolio>();
		portfolioAdapter = new PortfolioEditAdapter(this, portfolios, this);

		LayoutInflater inflater = LayoutInflater.from(this);
		View footer = inflater.inflate(R.layout.list_item_portfolio_anywhere_name_add, null);
		// The footer sits just after the last portfolio, so its position equals portfolios.size().
		listView.addFooterView(footer);

		listView.setAdapter(portfolioAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// A footer tap opens the create screen even in edit mode. Row taps are ignored while
		// editing.
		if (arg2 == portfolios.size()) {
			AppUtils.startActivity(this, PortfolioAnywhereAddPortfolioActivity.class, true);
		} else if (!editMode) {
			Portfolio portfolio = portfolios.get(arg2);
			Bundle b = new Bundle();
			// The title is passed as the portfolio id, and the whole list goes along for the
			// detail screen.
			b.putString("portfolio_anywhere_id", portfolio.getTitle());
			b.putSerializable("headline_list", (Serializable) portfolios);
			AppUtils.startActivityWithExtras(this, PortfolioAnywhereDetailActivity.class, true, b);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MWinner app = ((MWinner) getApplication());
		if (app.getServerAddress() == null) {
			return;
		}

		// Reloading on every resume means a portfolio created on the add screen appears when the
		// user comes back here.
		loadingDialog.show();
		requestTask = new RequestTask();
		requestTask.execute(new String[] { "40",
				DataFeed.getPortfolioAnywhereNameUrl(settings.getLanguage(), app.getUserInfo()) });
	}
}
