/*
 * Shows one portfolio chosen from a spinner under three tabs: holdings, news and asset allocation,
 * with holdings and news split into pages in a ViewPager. Every load goes through loadSection,
 * which sends request code 46, 47 or 48. requestData wraps the reply in a Portfolio, and
 * onDataReceived uses that Portfolio's status as the page count, redraws the page dots and header,
 * and fills the adapter for that tab. Spinner picks, page swipes, tab clicks and later resumes all
 * reload through loadSection, and currentPage together with the menu bar's selected index decides
 * what is requested.
 */
package com.valletro.dzh;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valletro.abci.hk.R;
import com.valletro.android.view.PortfolioAnywhereDetailMenuBar;

import app.common.AppUtils;
import app.common.ChartSettingsStore;
import com.valletro.android.DataFeed;
import app.common.ResourceMappings;
import app.ui.adapter.HeadlineAdapter;
import app.ui.adapter.PortfolioDetailAdapter;
import app.ui.adapter.PortfolioPagerAdapter;
import app.ui.adapter.PortfolioPagerAdapter2;
import app.ui.adapter.SectionedAdapter;
import app.quote.Annotation;
import app.quote.Portfolio;
import app.quote.PortfolioGroup;
import app.quote.PortfolioItem;
import app.quote.ViewState;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class PortfolioAnywhereDetailActivity extends BaseActivity
implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener {
	
	/**
	 * Spinner choices, taken from the launch bundle's "headline_list".
	 */
	private List<Portfolio> headlines;
	
	/**
	 * Portfolio from the latest non-empty reply; it is passed to the edit screen and used to find
	 * news groups when a news row is clicked.
	 */
	private Portfolio selectedHeadline;
	
	private ArrayAdapter<Portfolio> headerAdapter;
	
	private PortfolioDetailAdapter portfolioAdapter;
	
	private SectionedAdapter newsAdapter;
	
	private String accountId;
	
	private String portfolioId;
	
	private ViewPager viewPager;
	
	private PortfolioPagerAdapter2 portfolioPagerAdapter;
	
	private PortfolioPagerAdapter newsPagerAdapter;
	
	private TextView methodTextView;
	
	private TextView lastUpdateTextView;
	
	private View chartHeader;
	
	private WebView webView;
	
	private Spinner headerSpinner;

	private View dataObserver;
	
	/**
	 * One-based page number sent with each request; it is reset to 1 on every tab or portfolio
	 * change.
	 */
	private int currentPage;
	
	/**
	 * Page count parsed from the last reply's status.
	 */
	private int headlineCount;
	
	private LinearLayout pagerDots;
	
	private LinearLayout summaryLayout;

	private PortfolioAnywhereDetailMenuBar menuBar;
	
	/**
	 * False until the first onResume, so only later resumes reload.
	 */
	private boolean resumed = false;
	
	/**
	 * Sends the request for one tab: 46 is the holdings list, 47 the news list, and 48 the summary
	 * plus the allocation chart in the web view. Any other code returns at once, before the ad
	 * settings are applied.
	 */
	private void loadSection(String requestCode) {
		if (requestCode.equals("46")) {
			summaryLayout.setVisibility(View.VISIBLE);
			MWinner application = (MWinner) getApplication();
			// Shows the real-time label on page 1 or when logged in, and the delayed-quote label
			// otherwise; e.g. page 2 while logged out shows the delayed label.
			methodTextView.setText(
					(currentPage == 1 || application.isLoggedIn()) 
					? R.string.real_time_by_request
					: R.string.portfolio_anywhere_delay_quote);
			loadingDialog.show();
			requestTask = new RequestTask();
			requestTask.execute(new String[] { requestCode,
					DataFeed.getPortfolioAnywhereDetailListUrl(
							accountId,
							portfolioId,
							settings.getLanguage(),
							currentPage,
							application.isLoggedIn()) });
		} else if (requestCode.equals("47")) {
			summaryLayout.setVisibility(View.VISIBLE);
			methodTextView.setText(R.string.real_time_by_request);
			loadingDialog.show();
			requestTask = new RequestTask();
			requestTask.execute(new String[] { requestCode,
					DataFeed.getPortfolioAnywhereNewsListUrl(
							accountId, portfolioId, settings.getLanguage(), currentPage) });
		} else if (requestCode.equals("48")) {
			// The allocation tab hides the summary area; the chart comes from the web view URL,
			// while the request only fetches the header summary.
			summaryLayout.setVisibility(View.INVISIBLE);
			methodTextView.setText(R.string.real_time_by_request);
			webView.loadUrl(DataFeed.getPortfolioAnywhereChartUrl(accountId, portfolioId,
					settings.getLanguage(), settings.getTheme()));
			loadingDialog.show();
			requestTask = new RequestTask();
			requestTask.execute(new String[] { requestCode,
					DataFeed.getPortfolioAnywhereSummaryUrl(settings.getLanguage(), ((MWinner) getApplication()).getUserInfo(), portfolioId) });
		} else {
			return;
		}
		super.applyAdSettingsTo(2, false, dataObserver);
	}
	
	/**
	 * Each reply becomes one Portfolio built with 0, 1 or 2 for codes 46, 47 and 48. A reply of
	 * exactly "1" or "2" gives an empty list, which onDataReceived ignores.
	 */
	@Override
	public List<?> requestData(String request, String response) {
		List<Object> result = null;
		if (request.equals("46")) {
			result = new Vector<Object>();
			if (!response.equals("1") && !response.equals("2")) {
				result.add(new Portfolio(response, 0));
			}
		} else if (request.equals("47")) {
			result = new Vector<Object>();
			if (!response.equals("1") && !response.equals("2")) {
				result.add(new Portfolio(response, 1));
			}
		} else if (request.equals("48")) {
			result = new Vector<Object>();
			if (!response.equals("1") && !response.equals("2")) {
				result.add(new Portfolio(response, 2));
			}
		}
		return result;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onDataReceived(String requestCode, List<?> result) {
		if (result.size() == 0) return;
		
		selectedHeadline = ((List<Portfolio>) result).get(0);
		// The status is parsed as the page count and given to both pagers; zero pages also hide
		// the summary area.
		headlineCount = Integer.parseInt(selectedHeadline.getStatus());
		if (headlineCount == 0) {
			summaryLayout.setVisibility(View.INVISIBLE);
		}
		
		portfolioPagerAdapter.setPageCount(headlineCount);
		newsPagerAdapter.setPageCount(headlineCount);
		LayoutInflater inflater = LayoutInflater.from(this);

		pagerDots.removeAllViews();

		// Draws one dot per page and highlights the current one; e.g. 3 pages while on page 2
		// lights the middle dot.
		for (int i = 0; i < headlineCount; i++) {
			View dotView = inflater.inflate(R.layout.pager_dot, null);
			if (currentPage == i + 1) {
				dotView.findViewById(R.id.image_view_dot).setVisibility(View.GONE);
				dotView.findViewById(R.id.image_view_dot_highlight).setVisibility(View.VISIBLE);
			}
			
			pagerDots.addView(dotView);
		}

		lastUpdateTextView.setText(selectedHeadline.getRemark());
		
		portfolioPagerAdapter.setPortfolio(selectedHeadline);
		newsPagerAdapter.setPortfolio(selectedHeadline);
		bindHeadline(this, chartHeader, selectedHeadline);

		// Only holdings and news fill an adapter; an allocation reply (48) updates just the
		// header, dots and last-update text.
		if (requestCode.equals("46")) {
			portfolioAdapter.replaceItems(selectedHeadline.getItems());
			portfolioAdapter.notifyDataSetChanged();
			portfolioPagerAdapter.notifyDataSetChanged();
		} else if (requestCode.equals("47")) {
			newsAdapter.clear();
			for (PortfolioGroup group : selectedHeadline.getGroups()) {
				// Each news group becomes a section titled with its code and title, whose rows
				// come from a HeadlineAdapter over the group's items.
				newsAdapter.addSection(group.getCode() + " " + group.getTitle(),
						new HeadlineAdapter(this, group.getPositions()));
			}
			newsPagerAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Fills the name, reference, market value and date views of a header and colours the profit
	 * line; a null headline leaves the view unchanged. The profit text is sign, summary, "/",
	 * sign, type and "%", so sign "+", summary "120" and type "3.5" give "+120/+3.5%". A non-empty
	 * sign takes its colour from upDownColorSchemes, a summary starting with '-' from
	 * downUpColorSchemes, and anything else takes the theme's plain colour. With an empty sign the
	 * summary must be non-empty, because charAt(0) is read. Colours come from the stored chart
	 * view state, not from the activity settings.
	 */
	public static void bindHeadline(Context context, View view, Portfolio headline) {
		if (headline == null) return;

		final ViewState viewState = ChartSettingsStore.loadViewState(context);
		TextView nameTextView = ((TextView) view.findViewById(R.id.text_view_name));
		TextView pageNoTextView = ((TextView) view.findViewById(R.id.text_view_page_no));
		TextView profitTextView = ((TextView) view.findViewById(R.id.text_view_profit));
		TextView principalTextView = ((TextView) view.findViewById(R.id.text_view_principal));
		TextView marketCapTextView = ((TextView) view.findViewById(R.id.text_view_market_cap));
		
		nameTextView.setText(headline.getName());
		
		pageNoTextView.setText(headline.getReference());
		
		principalTextView.setText(headline.getMarketValue());
		
		marketCapTextView.setText(headline.getDate());
		
		profitTextView.setText(headline.getSign() + headline.getSummary() +
				"/" + headline.getSign() + headline.getType() + "%");
		
		int color;
		if (headline.getSign().length() > 0) {
			color = context.getResources().getColor(
					ResourceMappings.upDownColorSchemes[1][viewState.getUpDownColor()]);
		} else if (headline.getSummary().charAt(0) == '-') {
			color = context.getResources().getColor(
					ResourceMappings.downUpColorSchemes[1][viewState.getUpDownColor()]);
		} else {
			color = context.getResources().getColor(
					ResourceMappings.whiteBlackColors[viewState.getTheme()]);
		}
		
		profitTextView.setTextColor(color);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// ViewPager positions start at 0 while pages start at 1. Only the holdings and news tabs
		// reload on a swipe; the allocation tab returns without a request.
		currentPage = position + 1;
		String requestCode = "46";
		switch (menuBar.getSelectedIndex()) {
		case 0:
			requestCode = "46";
			break;

		case 1:
			requestCode = "47";
			break;

		default:
			return;
		}
		loadSection(requestCode);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_edit:
			// The current portfolio goes to the edit screen under "message"; if nothing has loaded
			// yet, the bundle is sent empty.
			Bundle bundle = new Bundle();
			if (selectedHeadline != null) {
				bundle.putSerializable("message", selectedHeadline);
			}
			AppUtils.startActivityWithExtras(this, PortfolioAnywhereDetailsEditActivity.class, true, bundle);
			break;
		case R.id.checked_text_view_portfolio_details:
			// The holdings and news tabs each select their menu index, show the edit button only
			// for holdings, restart at page 1, set the matching pager adapter and load. Every tab
			// then records a page name made from the layout suffix.
			menuBar.setSelectedIndex(0);
			titleBar.showButton(R.id.button_edit);
			currentPage = 1;
			viewPager.setAdapter(portfolioPagerAdapter);
			loadSection("46");
			{
				final String url = AppUtils.getLayoutSuffix(
						getApplication(), settings.getLanguage(), false, true, true) + "portfoliodetails";
				AppUtils.noopContext(this, url);
				super.setPageName(url);
			}
			break;

		case R.id.checked_text_view_portfolio_news:
			menuBar.setSelectedIndex(1);
			titleBar.hideButton(R.id.button_edit);
			currentPage = 1;
			viewPager.setAdapter(newsPagerAdapter);
			loadSection("47");
			{
				final String url = AppUtils.getLayoutSuffix(
						getApplication(), settings.getLanguage(), false, true, true) + "portfolionews";
				AppUtils.noopContext(this, url);
				super.setPageName(url);
			}
			break;

		case R.id.checked_text_view_asset_allocation:
			menuBar.setSelectedIndex(2);
			titleBar.hideButton(R.id.button_edit);
			currentPage = 1;
			// The allocation tab keeps whichever pager adapter was set before.
			loadSection("48");
			{
				final String url = AppUtils.getLayoutSuffix(
						getApplication(), settings.getLanguage(), false, true, true) + "portfolioallocation";
				AppUtils.noopContext(this, url);
				super.setPageName(url);
			}
			break;
			
		case R.id.layout_chart_header:
			headerSpinner.performClick();
			break;
			
		default:
			super.onClick(view);
			break;
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MWinner app = (MWinner) getApplication();
		if (app.getServerAddress() == null) {
			AppUtils.openMainMenu(this, 101, false);
		} else {
			setContentView(R.layout.portfolio_anywhere_detail);

			super.initViews();
			final String url = AppUtils.getLayoutSuffix(
					getApplication(), settings.getLanguage(), false, true, true) + "portfoliodetails";
			AppUtils.noopContext(this, url);
			super.setPageName(url);

			if (app.getUserInfo() != null) {
				accountId = app.getUserInfo().getAccountId();
			}
			currentPage = 1;
			Bundle bundle = getIntent().getBundleExtra("bundle");
			// Both values are read only when a portfolio id is present; headlines then backs the
			// spinner's adapter.
			if (bundle != null && bundle.getString("portfolio_anywhere_id") != null) {
				portfolioId = bundle.getString("portfolio_anywhere_id");
				headlines = (List<Portfolio>) bundle.getSerializable("headline_list");
			}

			menuBar = (PortfolioAnywhereDetailMenuBar) findViewById(R.id.layout_menu_bar);
			menuBar.setOnClickListener(this);
			
			methodTextView = (TextView) findViewById(R.id.text_view_method);
			lastUpdateTextView = (TextView) findViewById(R.id.text_view_last_update);
			
			headerSpinner = (Spinner) findViewById(R.id.spinner_portfolio_anywhere_summary_header);
			headerAdapter = new ArrayAdapter<Portfolio>(this, android.R.layout.simple_spinner_item, headlines);
			headerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			headerSpinner.setPromptId(ResourceMappings.pageTitles[47]);
			headerSpinner.setAdapter(headerAdapter);
			headerSpinner.setOnItemSelectedListener(this);

			boolean isLoggedIn = ((MWinner)getApplication()).isLoggedIn();

			chartHeader = findViewById(R.id.layout_chart_header);
			chartHeader.setOnClickListener(this);
			// This header hides its hyphen and page-number views.
			chartHeader.findViewById(R.id.text_view_hyphen).setVisibility(View.GONE);
			chartHeader.findViewById(R.id.text_view_page_no).setVisibility(View.GONE);

			webView = (WebView) findViewById(R.id.web_view);
			webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			webView.setBackgroundColor(getResources().getColor(
					ResourceMappings.whiteBlackColors[settings.getTheme()]));

			newsAdapter = new SectionedAdapter(this, R.layout.list_item_header);

			portfolioAdapter = new PortfolioDetailAdapter(this,
					new Vector<PortfolioItem>(), settings);

			summaryLayout = (LinearLayout) findViewById(R.id.layout_portfolio_anywhere_detail);
			
			viewPager = (ViewPager) findViewById(R.id.view_pager);
			viewPager.setOnPageChangeListener(this);

			portfolioPagerAdapter = new PortfolioPagerAdapter2(portfolioAdapter, this, dataObserver);
			newsPagerAdapter = new PortfolioPagerAdapter(newsAdapter, this, dataObserver);

			viewPager.setAdapter(portfolioPagerAdapter);

			pagerDots = (LinearLayout) findViewById(R.id.layout_pager_dot);

			// Selects the spinner entry whose title equals the passed id. onCreate never calls
			// loadSection itself, so the first load comes from onItemSelected when the spinner
			// reports its selection.
			for (int i = 0; i < headlines.size(); i++) {
				Portfolio headline = headlines.get(i);
				if (portfolioId.equals(headline.getTitle())) {
					headerSpinner.setSelection(i);
					break;
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 0 is the header and opens the portfolio spinner. Other rows shift down by one to get
		// the adapter index, so row 1 is item 0.
		if (position == 0) {
			headerSpinner.performClick();
			return;
		}
		position--;
		MWinner application = (MWinner) getApplication();
		application.isLoggedIn();

		if (position < 0) {
			return;
		}
		// The allocation tab has no case, so its rows do nothing.
		switch (menuBar.getSelectedIndex()) {
		case 0:{
			PortfolioItem portfolio = portfolioAdapter.getItem(position);
			Bundle bundle = new Bundle();
			bundle.putString("symbol", portfolio.getCode());
			// Logged-in users get TeletextActivity and others QuoteActivity, both with the
			// holding's code as "symbol".
			AppUtils.startActivityWithExtras(this, ((MWinner) getApplication()).isLoggedIn() ? TeletextActivity.class : QuoteActivity.class, false, bundle);
		}
		break;

		case 1:{
			Object item = newsAdapter.getItem(position);
			// Section header rows are not Annotation items, so clicking one does nothing.
			if (item instanceof Annotation) {
				Annotation annotation = (Annotation) item;
				Bundle bundle = new Bundle();
				// The flat position is split into a section and an index within it. The section
				// picks the group whose items are cloned, giving the news screen its own Vector to
				// page through.
				int sectionIndex = newsAdapter.getSectionForPosition(position);
				int itemIndex = newsAdapter.getPositionInSection(position);
				bundle.putString("news_id", annotation.getCode());
				// The source id comes from brokerCodes: index 1 when the language setting is 0,
				// otherwise index 0.
				bundle.putString("source_id", settings.getLanguage() == 0
						? ResourceMappings.brokerCodes[1]
								: ResourceMappings.brokerCodes[0]);
				bundle.putInt("category_id", 61);
				bundle.putInt("page_no", currentPage);
				bundle.putInt("position", itemIndex);
				bundle.putSerializable("headline_list",
						(Serializable) ((Vector<?>) ((PortfolioGroup) selectedHeadline
								.getGroups()
								.get(sectionIndex))
								.getPositions()).clone());
				
				AppUtils.startActivityWithExtras(this, NewsContentActivity.class, true, bundle);
			}
			break;
		}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// A new portfolio restarts at page 1, and its title is used as the portfolio id for
		// requests.
		Portfolio headline = headerAdapter.getItem(position);
		currentPage = 1;
		portfolioId = headline.getTitle();
		String requestCode = "46";
		switch (menuBar.getSelectedIndex()) {
		case 0:
			requestCode = "46";
			break;

		case 1:
			requestCode = "47";
			break;

		case 2:
			requestCode = "48";
			break;

		default:
			return;
		}
		loadSection(requestCode);
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		String requestCode;
		// Reloads the current tab on every resume after the first, e.g. on returning from the edit
		// screen. The first resume is skipped because the spinner selection starts the initial
		// load.
		if (resumed) {
			switch (menuBar.getSelectedIndex()) {
			case 0:
				requestCode = "46";
				loadSection(requestCode);
				break;

			case 1:
				requestCode = "47";
				loadSection(requestCode);
				break;
				
			case 2:
				requestCode = "48";
				loadSection(requestCode);
				break;
			}
		}
		resumed = true;
	}
}
