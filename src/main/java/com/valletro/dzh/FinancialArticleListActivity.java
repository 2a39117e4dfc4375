/*
 * Lists financial article headlines under two tabs, special (type id 3) and people (type id 4).
 * Each tab has its own list and adapter. A tab's list is fetched through RequestTask, tagged with
 * event code "18" or "19". requestData parses the response body off the main flow. onDataReceived
 * then refills the matching list in place and notifies its adapter. Tapping a headline opens
 * FinancialArticleContentActivity with a copy of the current tab's list and the tapped position.
 */
package com.valletro.dzh;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.valletro.abci.hk.R;

import app.common.AppUtils;
import com.valletro.android.DataFeed;
import app.ui.adapter.FinancialArticleAdapter;
import app.quote.Annotation;
import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

import java.util.List;
import java.util.Vector;

public class FinancialArticleListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private int pageId;
	private ToggleButton specialButton;
	private ToggleButton peopleButton;
	private List<Annotation> specialHeadlines;
	private List<Annotation> peopleHeadlines;
	private int typeId;

	private FinancialArticleAdapter specialAdapter;
	private FinancialArticleAdapter peopleAdapter;
	private ListView listView;

	/**
	 * Any tab id other than 3 or 4 changes nothing. The checked tab is also disabled, so it cannot
	 * be clicked again. The refresh URL uses the typeId field; every caller passes that same
	 * value.
	 */
	private void updateTabs(int selectedTabId) {
		String articleUrl;

		switch (selectedTabId) {
			case 3:
				specialButton.setChecked(true);
				specialButton.setEnabled(false);

				peopleButton.setChecked(false);
				peopleButton.setEnabled(true);

				listView.setAdapter(specialAdapter);
				super.setTitleText(getString(R.string.page_title_financial_article_special));

				articleUrl = DataFeed.getFinancialArticleListUrl(settings.getLanguage(), typeId);
				super.setRefreshParams(new String[] { "18", articleUrl });
				break;
			case 4:
				peopleButton.setChecked(true);
				peopleButton.setEnabled(false);

				specialButton.setChecked(false);
				specialButton.setEnabled(true);

				listView.setAdapter(peopleAdapter);
				super.setTitleText(getString(R.string.page_title_financial_article_people));

				articleUrl = DataFeed.getFinancialArticleListUrl(settings.getLanguage(), typeId);
				super.setRefreshParams(new String[] { "19", articleUrl });
				break;
		}
	}

	@Override
	public List<?> requestData(String eventResponse, String body) {
		if (eventResponse.equals("18")) {
			// The headlines are in the second "#" separated section
			Tokenizer2 bodyTk = Tokenizers.tokenize(body, "#");
			bodyTk.nextToken();
			body = bodyTk.nextToken();

			List<Annotation> specialHeadlineList = new Vector<Annotation>();

			Tokenizer2 articleTk = Tokenizers.tokenize(body, "|");
			while (articleTk.hasMoreTokens()) {
				specialHeadlineList.add(new Annotation(articleTk.nextToken()));
			}

			return specialHeadlineList;
		} else if (eventResponse.equals("19")) {
			Tokenizer2 bodyTk = Tokenizers.tokenize(body, "#");
			bodyTk.nextToken();
			body = bodyTk.nextToken();

			List<Annotation> PeopleHeadlineList = new Vector<Annotation>();

			Tokenizer2 articleTk = Tokenizers.tokenize(body, "|");
			while (articleTk.hasMoreTokens()) {
				PeopleHeadlineList.add(new Annotation(articleTk.nextToken()));
			}

			return PeopleHeadlineList;
		}

		return null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onDataReceived(String eventResponse, List<?> params) {
		if (eventResponse.equals("18")) {
			specialHeadlines.clear();
			// The list is cleared and refilled rather than replaced, because the adapter holds
			// this same list object.
			specialHeadlines.addAll((List<Annotation>) params);
			specialAdapter.notifyDataSetChanged();
		} else if (eventResponse.equals("19")) {
			peopleHeadlines.clear();
			peopleHeadlines.addAll((List<Annotation>) params);
			peopleAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		String articleUrl;

		switch (view.getId()) {
			case R.id.button_special:
				typeId = 3;

				// A tab's list is fetched only while it is empty, so switching back to a loaded
				// tab reuses its cached headlines.
				if (specialHeadlines.size() == 0) {
					loadingDialog.show();
					requestTask = new RequestTask();
					articleUrl = DataFeed.getFinancialArticleListUrl(settings.getLanguage(), typeId);
					requestTask.execute(new String[] { "18", articleUrl });
				}

				super.applyAdSettings(2, false);
				break;
			case R.id.button_people:
				typeId = 4;

				if (peopleHeadlines.size() == 0) {
					loadingDialog.show();
					requestTask = new RequestTask();
					articleUrl = DataFeed.getFinancialArticleListUrl(settings.getLanguage(), typeId);
					requestTask.execute(new String[] { "19", articleUrl });
				}

				super.applyAdSettings(2, false);
				break;
		}

		// For any other view id, typeId is unchanged and the current tab is applied again.
		updateTabs(typeId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Application app = getApplication();

		if (((MWinner) app).getServerAddress() == null) {
			AppUtils.openMainMenu(this, 101, false);
			return;
		}

		setContentView(R.layout.financial_article_list);

		Intent intent = getIntent();

		Bundle bundle = intent.getBundleExtra("bundle");
		if (bundle != null) {
			// A page_id of 20, or a missing one, selects the special tab; any other value selects
			// people. Without a bundle, both pageId and typeId stay 0.
			pageId = bundle.getInt("page_id", 20);

			if (pageId == 20) {
				typeId = 3;
			} else {
				typeId = 4;
			}
		}

		super.setTitleById(pageId);

        peopleButton = (ToggleButton) findViewById(R.id.button_people);
        peopleButton.setOnClickListener(this);
		specialButton = (ToggleButton) findViewById(R.id.button_special);
		specialButton.setOnClickListener(this);

		// Both lists are created as Vectors, which the cast in onItemClick relies on. Each adapter
		// wraps the very list that onDataReceived refills.
		specialHeadlines = new Vector<Annotation>();
		specialAdapter = new FinancialArticleAdapter(this, specialHeadlines);

		peopleHeadlines = new Vector<Annotation>();
		peopleAdapter = new FinancialArticleAdapter(this, peopleHeadlines);

		listView = (ListView) findViewById(R.id.list_view);

		((MWinner) app).isLoggedIn();

		listView.setOnItemClickListener(this);

		String articleUrl;

		// Tabs and refresh parameters are set before the first fetch, which goes to the list for
		// the current typeId.
		updateTabs(typeId);

		loadingDialog.show();
		requestTask = new RequestTask();
		if (typeId == 3) {
			articleUrl = DataFeed.getFinancialArticleListUrl(settings.getLanguage(), typeId);
			requestTask.execute(new String[] { "18", articleUrl });
		} else {
			articleUrl = DataFeed.getFinancialArticleListUrl(settings.getLanguage(), typeId);
			requestTask.execute(new String[] { "19", articleUrl });
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		Application app = getApplication();

		((MWinner) app).isLoggedIn();

		if (position < 0) {
			return;
		}

		Bundle bundle = new Bundle();

		// These keys are read back by FinancialArticleContentActivity.onCreate, where position
		// selects the article within headline_list.
		bundle.putInt("type_id", typeId);
		bundle.putInt("position", position);

		@SuppressWarnings("unchecked")
		Vector<Annotation> fullHeadlineList = (Vector<Annotation>) (typeId == 3 ? specialHeadlines : peopleHeadlines);

		// A clone is passed so that a later refresh, which clears and refills the tab's list, does
		// not change the list the content screen holds.
		@SuppressWarnings("unchecked")
		Vector<Annotation> headlineList = (Vector<Annotation>) fullHeadlineList.clone();

		bundle.putSerializable("headline_list", headlineList);

		AppUtils.startActivityWithExtras(this, FinancialArticleContentActivity.class, true, bundle);
	}
}
