/*
 * Shows a paged list of news headlines for one source and category, or, in company-news mode, for
 * a stock symbol typed on a number pad in a list header. onCreate reads the extras, builds the
 * adapter over a shared headline list and starts a page-1 request. onDataReceived either appends a
 * page (command "9") or replaces the list (command "10"). A sentinel "more" row at the end of the
 * list triggers the next page. Tapping a real headline opens the content screen with a copy of the
 * list and the current position.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.valletro.abci.hk.R;
import com.valletro.android.view.NumPadDialog;

import com.valletro.android.DataFeed;
import app.common.AppUtils;
import app.common.ResourceMappings;
import app.quote.Annotation;
import app.ui.adapter.HeadlineAdapter;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * This class displays a list of news headlines.
 * 
 * @see android.app.Activity
 */
public class NewsHeadlineActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, NumPadDialog.OnSearchListener {

	private NumPadDialog symbolDialog;
	private ListView listView;
	private EditText inputEditText;
	private List<Annotation> headlines;
	private HeadlineAdapter headlineAdapter;
	private String title;
	private String sourceId;
	private String symbol;
	private int categoryId;
	private int pageNo;
	private boolean companyNews;

	/**
	 * Sentinel row with code "-1" and a localized "more news" label. It is appended only when more
	 * pages remain, so it is always the last row. It is removed before a new page is appended, and
	 * it is stripped from the copy handed to the content screen.
	 */
	private Annotation moreItem;

	/**
	 * Tracks the current page.
	 */
	private void trackPage() {
		// The default page name covers category 61 and any category not listed below. Company-news
		// mode overrides the category entirely.
		String page = "aafn1";
		if (companyNews) {
			page = "aafn11";
		} else {
			switch (categoryId) {
			case 61:
				page = "aafn1";
				break;
			case 71:
				page = "aafn12";
				break;
			case 65:
				page = "aafn2";
				break;
			case 64:
				page = "aafn3";
				break;
			case 66:
				page = "aafn4";
				break;
			case 67:
				page = "aafn5";
				break;
			case 68:
				page = "aafn6";
				break;
			case 101:
				page = "aafn7";
				break;
			case 102:
				page = "aafn8";
				break;
			case 103:
				page = "aafn9";
				break;
			case 104:
				page = "aafn10";
				break;
			case 86:
				page = "aamm1";
				break;
			case 88:
				page = "aamm2";
				break;
			case 87:
				page = "aamm3";
				break;
			case 89:
				page = "aamm4";
				break;
			case 90:
				page = "aamm5";
				break;
			}
		}

		// The language- and layout-dependent prefix is prepended after the switch, so every branch
		// gets the same prefix.
		page = AppUtils.getLayoutSuffix(getApplication(), settings.getLanguage(), false, false, true) + page;

		AppUtils.noopContext(this, page);
		super.setPageName(page);
	}

	@Override
	public void onDataReceived(String command, List<?> data) {
		// Command "9" appends the next page, for the first load and for taps on the sentinel row.
		if (command.equals("9")) {
			// The sentinel must be removed first, or it would be left stranded between the old
			// page and the new one.
			boolean contained = headlines.contains(moreItem);
			if (contained) {
				headlines.remove(moreItem);
			}

			headlines.addAll((List<Annotation>) data);
			if (headlines.size() > 0) {
				// The first headline's level is compared with the current page number. For
				// example, level 3 with pageNo 1 adds the sentinel, while level 3 with pageNo 3
				// adds none, which ends paging.
				if (headlines.get(0).getLevel() > pageNo) {
					headlines.add(moreItem);
				}
			}
		} else if (command.equals("10")) {
			// Command "10" replaces the whole list with page 1, so pageNo is reset to 1.
			pageNo = 1;
			headlines.clear();
			headlines.addAll((List<Annotation>) data);
			if (headlines.size() > 0) {
				if (headlines.get(0).getLevel() > pageNo) {
					headlines.add(moreItem);
				}
			}
		} else {
			// Any other command leaves the list alone and skips the adapter refresh.
			return;
		}

		headlineAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_input:
			if (symbolDialog == null) {
				symbolDialog = new NumPadDialog(this);
				symbolDialog.setTitle(R.string.input_stock_symbol);
				symbolDialog.setOnSearchListener(this);
			}

			symbolDialog.show();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a server address the screen redirects to the main menu and returns before any
		// layout or field is set up.
		if (((MWinner) getApplication()).getServerAddress() == null) {
			AppUtils.openMainMenu(this, 101, false);
			return;
		}

		setContentView(R.layout.news_headline);

		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			title = bundle.getString("title");
			sourceId = bundle.getString("source_id");
			if (sourceId == null) {
				sourceId = ResourceMappings.brokerCodes[0];
			}

			categoryId = bundle.getInt("category_id", 61);
			companyNews = bundle.getBoolean("company_news", false);
			symbol = bundle.getString("symbol");
		} else {
			title = getString(R.string.news_menu_all_categories);
			sourceId = ResourceMappings.brokerCodes[0];
			categoryId = 61;
			companyNews = false;
			symbol = null;
		}

		super.setTitleText(title);
		// Refresh uses command "10" and page 1, so a refresh replaces the list rather than
		// appending to it.
		this.setRefreshParams(new String[] { "10",
				DataFeed.getNewsHeadlineUrl((MWinner) this.getApplication(), sourceId, categoryId, 1,
						25, settings.getLanguage(), symbol, settings.getMaxCount()) });

		moreItem = new Annotation();
		moreItem.setCode("-1");
		moreItem.setLabel(super.getResources().getString(R.string.more_news));

		headlines = new Vector<Annotation>();
		headlineAdapter = new HeadlineAdapter(this, headlines);

		listView = (ListView) findViewById(R.id.list_view_news_headline);
		// The header is added as non-selectable, but it still occupies list position 0.
		// onItemClick therefore shifts positions down by one in this mode.
		if (companyNews) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View header = inflater.inflate(R.layout.list_item_company_news_header, null);
			inputEditText = (EditText) header.findViewById(R.id.edit_text_input);
			header.findViewById(R.id.view_input).setOnClickListener(this);
			if (symbol != null) {
				inputEditText.setText(symbol);
			}

			listView.addHeaderView(header, null, false);
		}

		((MWinner) getApplication()).isLoggedIn();
		listView.setAdapter(headlineAdapter);
		listView.setOnItemClickListener(this);

		if (!companyNews) {
			pageNo = 1;
			loadingDialog.show();
			requestTask = new RequestTask();
			requestTask.execute(new String[] {
					"9",
					DataFeed.getNewsHeadlineUrl((MWinner) this.getApplication(), sourceId, categoryId, pageNo,
							25, settings.getLanguage(), null, settings.getMaxCount()) });
		} else {
			// With no symbol yet, nothing is loaded and trackPage is skipped. The list stays empty
			// until onSearch supplies a symbol.
			if (symbol == null) {
				return;
			}

			pageNo = 1;
			loadingDialog.show();
			requestTask = new RequestTask();
			requestTask.execute(new String[] {
					"9",
					DataFeed.getNewsHeadlineUrl((MWinner) this.getApplication(), sourceId, categoryId, pageNo,
							25, settings.getLanguage(), symbol, settings.getMaxCount()) });
		}

		this.trackPage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		((MWinner) getApplication()).isLoggedIn();
		int position = arg2;
		if (companyNews) {
			// Undoes the header offset. A resulting -1 means the header itself was tapped, and the
			// next check ignores it.
			position -= 1;
		}

		if (position < 0) {
			return;
		}

		Annotation headline = (Annotation) headlineAdapter.getItem(position);
		// A sentinel tap advances pageNo before building the URL. Command "9" makes the result
		// append to the existing rows.
		if (headline.getCode().equals("-1")) {
			pageNo++;
			loadingDialog.show();
			requestTask = new RequestTask();
			if (companyNews) {
				requestTask.execute(new String[] {
						"9",
						DataFeed.getNewsHeadlineUrl((MWinner) this.getApplication(), sourceId, categoryId, pageNo,
								25, settings.getLanguage(), symbol, settings.getMaxCount()) });
			} else {
				requestTask.execute(new String[] {
						"9",
						DataFeed.getNewsHeadlineUrl((MWinner) this.getApplication(), sourceId, categoryId, pageNo,
								25, settings.getLanguage(), null, settings.getMaxCount()) });
			}

			this.trackPage();
		} else {
			Bundle b = new Bundle();
			b.putString("news_id", headline.getCode());
			b.putString("source_id", sourceId);
			b.putInt("category_id", categoryId);
			b.putInt("page_no", pageNo);
			b.putInt("position", position);
			// The list is cloned so that removing the sentinel does not alter the displayed list.
			// The sentinel is last, so position still indexes the same headline in the copy.
			List<Annotation> list = (List<Annotation>) ((Vector<Annotation>) headlines).clone();
			if (list.contains(moreItem)) {
				list.remove(moreItem);
			}

			b.putSerializable("headline_list", (Serializable) list);
			AppUtils.startActivityWithExtras(this, NewsContentActivity.class, true, b);
		}
	}

	@Override
	public boolean onSearch(int value) {
		// The number-pad value becomes the symbol string and the paging restarts at page 1.
		// Command "10" clears the old headlines when the response arrives.
		symbol = "" + value;
		inputEditText.setText(symbol);
		pageNo = 1;
		loadingDialog.show();
		requestTask = new RequestTask();
		requestTask.execute(new String[] {
				"10",
				DataFeed.getNewsHeadlineUrl((MWinner) this.getApplication(), sourceId, categoryId, pageNo,
						25, settings.getLanguage(), symbol, settings.getMaxCount()) });
		// The refresh parameters are rebuilt with the new symbol, so a later refresh reloads this
		// symbol instead of the one from onCreate.
		this.setRefreshParams(new String[] {
				"10",
				DataFeed.getNewsHeadlineUrl((MWinner) this.getApplication(), sourceId, categoryId, pageNo,
						25, settings.getLanguage(), symbol, settings.getMaxCount()) });
		this.trackPage();
		super.applyAdSettings(2, false);

		return true;
	}
}
