/*
 * Shows one financial article in a WebView and lets the user step through its sibling headlines
 * with a spinner. onCreate reads the headline list, the start position and the type id from the
 * "bundle" extra. The page itself is loaded from onItemSelected, so changing the spinner selection
 * changes the article. A tap on the web view flips barsVisible and starts animRunnable, which
 * moves the title bar and the main-menu bar toward collapsed or full height, 10 px per step. Three
 * seconds after the screen is created, hideRunnable triggers the same collapse unless it has
 * already started. Zoom buttons save the WebView scale as a percentage in the shared chart
 * settings.
 */
package com.valletro.dzh;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.valletro.abci.hk.R;

import app.common.AppUtils;
import app.common.ChartSettingsStore;
import com.valletro.android.DataFeed;
import app.quote.Annotation;

import java.util.List;

public class FinancialArticleContentActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, View.OnTouchListener {

	private Handler hideHandler = new Handler();
	/**
	 * Auto-collapse posted from onCreate with a 3000 ms delay. It only acts while barsVisible is
	 * false, so a collapse the user has already started is not restarted.
	 */
	private Runnable hideRunnable = new Runnable() {

		@Override
		public void run() {
			if (!barsVisible) {
				barsVisible = true;
				animHandler.removeCallbacks(animRunnable);
				animHandler.post(animRunnable);
			}
		}
	};

	private View titleBarContainer;
	private View mainMenuBarContainer;

	private int typeId;
	private int position;
	private RelativeLayout headlineLayout;
	private ArrayAdapter spinnerAdapter;
	private Spinner spinner;
	private List<Annotation> headlines;
	private TextView headlineView;
	private WebView webView;
	private boolean barsVisible;

	private int touchStartY;
	private boolean dragged;
	private Handler animHandler = new Handler();
	// Slides the title bar and the main menu bar by 10 px per step until they are fully collapsed or restored
	private Runnable animRunnable = new Runnable() {

		@Override
		public void run() {

			if (barsVisible) {
				// The full heights are captured at the first collapse step, before anything has
				// shrunk them, so the expand branch knows where to stop.
				if (mainMenuBarHeight == Integer.MIN_VALUE) {
					mainMenuBarHeight = mainMenuBarContainer.getHeight();
				}

				if (titleBarHeight == Integer.MIN_VALUE) {
					titleBarHeight = titleBarContainer.getHeight();
				}

				// A container that is GONE keeps its layout params unchanged, in both directions.
				if (mainMenuBarContainer.getVisibility() == View.GONE) {
				} else {
					int height = mainMenuBarContainer.getHeight();
					// Each step takes 10 px and never goes below 0; for example 25 becomes 15,
					// then 5, then 0 after clamping.
					height = height > 0 ? height - 10 : height;
					height = height < 0 ? 0 : height;

					ViewGroup.LayoutParams layoutParams = mainMenuBarContainer.getLayoutParams();
					layoutParams.height = height;
					mainMenuBarContainer.setLayoutParams(layoutParams);
				}

				int height = titleBarContainer.getHeight();
				height = height > 0 ? height - 10 : height;
				height = height < 0 ? 0 : height;

				ViewGroup.LayoutParams layoutParams = titleBarContainer.getLayoutParams();
				layoutParams.height = height;
				titleBarContainer.setLayoutParams(layoutParams);

				// The collapse ends only when the title bar reaches 0; until then the runnable
				// reposts itself.
				if (height == 0) {
					return;
				}

			} else {
				if (mainMenuBarContainer.getVisibility() == View.GONE) {
				} else {
					int height = mainMenuBarContainer.getHeight();
					// Each step adds 10 px and is clamped to the cached height; for example, with
					// a target of 48, 40 becomes 50 and is cut back to 48.
					height = height < mainMenuBarHeight ? height + 10 : height;
					height = height > mainMenuBarHeight ? mainMenuBarHeight : height;

					ViewGroup.LayoutParams layoutParams = mainMenuBarContainer.getLayoutParams();
					layoutParams.height = height;
					mainMenuBarContainer.setLayoutParams(layoutParams);
				}

				int height = titleBarContainer.getHeight();
				height = height < titleBarHeight ? height + 10 : height;
				height = height > titleBarHeight ? titleBarHeight : height;

				ViewGroup.LayoutParams layoutParams = titleBarContainer.getLayoutParams();
				layoutParams.height = height;
				titleBarContainer.setLayoutParams(layoutParams);

				// The expand ends once the title bar is back to the height cached before
				// collapsing.
				if (height == titleBarHeight) {
					return;
				}
			}

			// Reposting with no delay runs the next step on a later pass of the main message loop,
			// so each new height can be laid out between steps.
			animHandler.post(animRunnable);
		}
	};
	/**
	 * Integer.MIN_VALUE marks a height that has not been measured yet; both values are set once
	 * and then kept for the life of the screen.
	 */
	private int titleBarHeight = Integer.MIN_VALUE;
	private int mainMenuBarHeight = Integer.MIN_VALUE;

	/**
	 * The article at the current spinner position is fetched by its code, in the current language.
	 */
	private void loadCurrentUrl() {
		String articleId = headlines.get(position).getCode();
		String articleUrl = DataFeed.getFinancialArticleContentUrl(settings.getLanguage(), articleId);

		webView.loadUrl(articleUrl);
	}

	public void prepareShareData() {
		Bundle data = new Bundle();

		// The link is built the same way loadCurrentUrl builds the URL, so it points to the
		// article on screen.
		String articleId = headlines.get(position).getCode();
		String url = DataFeed.getFinancialArticleContentUrl(settings.getLanguage(), articleId);

		data.putString("link", url);
		data.putString("name", headlines.get(position).getLabel());
		data.putString("description", headlines.get(position).getNote());
	}

	@Override
	public void onDataReceived(String eventResponse, List<?> params) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Application app = getApplication();

		if (((MWinner) app).getServerAddress() == null) {
			AppUtils.openMainMenu(this, 101, false);
			return;
		}

		setContentView(R.layout.financial_article_content);
		super.initViews();

		((MWinner) app).isLoggedIn();

		super.initViews();

		Intent intent = getIntent();

		// Starts at false, so the first toggle in onTouch and the auto-hide both set it to true,
		// which runs the collapse branch.
		barsVisible = false;

		// The default prefix "fa1" is used for every type id except 3, which switches it to "fa2".
		String contentUrlPrefix = "fa1";

		Bundle bundle = intent.getBundleExtra("bundle");

		if (bundle != null) {
			// These keys and the list's type match what FinancialArticleListActivity.onItemClick
			// puts into the bundle; position indexes into headlines.
			typeId = bundle.getInt("type_id");
			position = bundle.getInt("position");
			headlines = (List<Annotation>)bundle.getSerializable("headline_list");

			spinner = (Spinner)findViewById(R.id.spinner);
			spinnerAdapter = new ArrayAdapter<Annotation>(this, android.R.layout.simple_spinner_item, headlines);
			spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(spinnerAdapter);
			// onCreate never loads the web view itself; loading happens in onItemSelected.
			spinner.setSelection(position);
			spinner.setOnItemSelectedListener(this);

			headlineView = (TextView) findViewById(R.id.text_view_headline);
			headlineView.setText(headlines.get(position).getLabel());

			headlineLayout = (RelativeLayout) findViewById(R.id.layout_headline);
			headlineLayout.setOnClickListener(this);

			// Type 3 is the special-articles list and type 4 the people list. Any other value
			// keeps the default prompt, title and prefix.
			switch (typeId) {
				case 3:
					contentUrlPrefix = "fa2";
					spinner.setPromptId(R.string.page_title_financial_article_special);
					super.setTitleText(getString(R.string.page_title_financial_article_special));
					break;
				case 4:
					spinner.setPromptId(R.string.page_title_financial_article_people);
					super.setTitleText(getString(R.string.page_title_financial_article_people));
					break;
			}

			webView = (WebView)findViewById(R.id.web_view);
			// A stored zoom of -1 means no saved zoom. Any other value is a percentage used as the
			// initial scale.
			if (settings.getZoom() != -1) {
				webView.setInitialScale(settings.getZoom());
			}
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			webView.setOnTouchListener(this);

			titleBarContainer = (View) findViewById(R.id.layout_title_bar_container);
			mainMenuBarContainer = (View) findViewById(R.id.layout_main_menu_bar_container);

			String contentUrl = AppUtils.getLayoutSuffix(getApplication(), settings.getLanguage(), true, false, false) + contentUrlPrefix;
			AppUtils.noopContext(this, contentUrl);
			super.setPageName(contentUrl);

			// Starts the three-second auto-collapse; onDestroy and a tap both cancel it.
			hideHandler.postDelayed(hideRunnable, 3000);
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing both runnables keeps a pending step from touching views after the activity is
		// destroyed.
		hideHandler.removeCallbacks(hideRunnable);
		animHandler.removeCallbacks(animRunnable);
	}

	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) {
		// The headline text and position are updated before the reload, because loadCurrentUrl
		// reads position.
		headlineView.setText(headlines.get(pos).getLabel());
		this.position = pos;

		loadCurrentUrl();

		AppUtils.noopContext(this, super.getPageName());
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapter) {

	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		switch (view.getId()) {
			case R.id.button_text_l:
				// The new scale is saved as an integer percentage, for example 1.25 becomes 125.
				// It is also set as the initial scale, so later articles open at the same zoom.
				webView.zoomIn();
				settings.setZoom((int)(webView.getScale() * 100));
				ChartSettingsStore.save(this, settings);
				webView.setInitialScale(settings.getZoom());
				break;
			case R.id.button_text_s:
				webView.zoomOut();
				settings.setZoom((int)(webView.getScale() * 100));
				ChartSettingsStore.save(this, settings);
				webView.setInitialScale(settings.getZoom());
				break;
			case R.id.button_share:
				ChartSettingsStore.prepareShare(this);
				ChartSettingsStore.openShare(this);

				prepareShareData();
				break;
			case R.id.layout_headline:
				// Tapping the headline area opens the spinner's drop-down, as if the spinner
				// itself had been tapped.
				spinner.performClick();
				break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_UP) {
			// A touch that ends without a drag counts as a tap. It flips barsVisible, cancels the
			// pending auto-collapse and restarts the animation from the bars' current heights.
			if (!dragged) {
				if (v.getId() == R.id.web_view) {
					barsVisible = !barsVisible;
					hideHandler.removeCallbacks(hideRunnable);
					animHandler.removeCallbacks(animRunnable);
					animHandler.post(animRunnable);
				}
			}

			// The drag flag is cleared on every ACTION_UP, so each gesture is judged on its own.
			dragged = false;
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchStartY = (int) event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE ) {
			// Drags are only tracked while barsVisible is true; with it false, every gesture that
			// ends in ACTION_UP on the web view toggles the bars.
			if (barsVisible) {
				if (Math.abs(touchStartY - event.getY()) > 10) {
					dragged = true;
				}
			}
		}

		// Returning false lets the WebView still handle the same events for scrolling and zooming.
		return false;
	}
}
