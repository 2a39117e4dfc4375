/*
 * Shows one news item in a WebView and lets the reader step to the neighbouring headlines,
 * fetching further headline pages when needed. onCreate reads the item id, source, category,
 * position, page number and headline list from the intent bundle, then requests the content under
 * id "11". onDataReceived renders that content and, at the end of the list, requests the next
 * headline page under id "9", which is appended. A tap on the WebView flips barsVisible and
 * restarts toggleRunnable, which resizes the title and menu bars step by step; hideRunnable
 * collapses them automatically three seconds after creation.
 */
package com.valletro.dzh;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.AppUtils;
import app.common.ChartSettingsStore;
import com.valletro.android.DataFeed;
import app.common.ResourceMappings;
import app.quote.Annotation;

import com.valletro.abci.hk.R;

import java.util.Collection;
import java.util.List;

public class NewsContentActivity extends BaseActivity implements View.OnTouchListener {
    private WebView webView;
    private RelativeLayout headlineLayout;
    private TextView prevHeadlineView, nextHeadlineView;

    private String newsId, sourceId;
    private int categoryId, headlinePosition, pageNo;

    private Annotation newsItem;

    private List<Annotation> headlines;

    private View titleBar;
    /**
     * Integer.MIN_VALUE means the full height has not been measured yet; the same applies to
     * menuBarMaxHeight.
     */
    private int titleBarMaxHeight = Integer.MIN_VALUE;
    private View menuBar;
    private int menuBarMaxHeight = Integer.MIN_VALUE;

    /**
     * When barsVisible is true, toggleRunnable collapses the bars; when it is false,
     * toggleRunnable expands them. touchMoved records a drag since the last ACTION_DOWN.
     */
    private boolean barsVisible, touchMoved;
    private int touchDownY;
    private Handler hideHandler = new Handler();
    /**
     * If no tap has set the flag yet, this sets it and starts the collapse. Any queued toggle is
     * removed first so that only one chain of steps runs.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (!barsVisible) {
                barsVisible = true;
                toggleHandler.removeCallbacks(toggleRunnable);
                toggleHandler.post(toggleRunnable);
            }
        }
    };

    private Handler toggleHandler = new Handler();
    // Animates the title and menu bars by 10px per step until fully collapsed or expanded
    private Runnable toggleRunnable = new Runnable() {
        @Override
        public void run() {
            int menuBarHeight;
            int titleBarHeight;
            if (barsVisible) {
                // Full heights are recorded once, before the first shrink step, so the expand
                // branch knows the height to grow back to.
                if (menuBarMaxHeight == Integer.MIN_VALUE) {
                    menuBarMaxHeight = menuBar.getHeight();
                }
                if (titleBarMaxHeight == Integer.MIN_VALUE) {
                    titleBarMaxHeight = titleBar.getHeight();
                }

                // A GONE menu bar is left alone; only a visible or invisible one is resized.
                if (menuBar.getVisibility() != View.GONE) {
                    menuBarHeight = menuBar.getHeight();
                    if (menuBarHeight > 0) {
                        menuBarHeight -= 10;
                    }
                    if (menuBarHeight < 0) {
                        menuBarHeight = 0;
                    }
                    ViewGroup.LayoutParams menuBarParams = menuBar.getLayoutParams();
                    menuBarParams.height = menuBarHeight;
                    menuBar.setLayoutParams(menuBarParams);
                }

                // Example: a 48px title bar goes 38, 28, 18, 8, then 8-10 = -2 is clamped to 0,
                // which ends the chain after five steps.
                titleBarHeight = titleBar.getHeight();
                if (titleBarHeight > 0) {
                    titleBarHeight -= 10;
                }
                if (titleBarHeight < 0) {
                    titleBarHeight = 0;
                }
                ViewGroup.LayoutParams titleBarParams = titleBar.getLayoutParams();
                titleBarParams.height = titleBarHeight;
                titleBar.setLayoutParams(titleBarParams);
                // Only the title bar's height decides whether another step is posted; the menu bar
                // just shrinks alongside it.
                if (titleBarHeight != 0) {
                    toggleHandler.post(toggleRunnable);
                }
                poweredByView.setVisibility(View.GONE);
            } else {
                // Expanding mirrors collapsing: each step adds 10px, clamped to the recorded
                // maximum, and posting stops once the title bar is back at full height.
                if (menuBar.getVisibility() != View.GONE) {
                    menuBarHeight = menuBar.getHeight();
                    if (menuBarHeight < menuBarMaxHeight) {
                        menuBarHeight += 10;
                    }
                    if (menuBarHeight > menuBarMaxHeight) {
                        menuBarHeight = menuBarMaxHeight;
                    }
                    ViewGroup.LayoutParams mainMenuBarParams = menuBar.getLayoutParams();
                    mainMenuBarParams.height = menuBarHeight;
                    menuBar.setLayoutParams(mainMenuBarParams);
                }

                titleBarHeight = titleBar.getHeight();
                if (titleBarHeight < titleBarMaxHeight) {
                    titleBarHeight += 10;
                }
                if (titleBarHeight > titleBarMaxHeight) {
                    titleBarHeight = titleBarMaxHeight;
                }
                ViewGroup.LayoutParams titleBarParams = titleBar.getLayoutParams();
                titleBarParams.height = titleBarHeight;
                titleBar.setLayoutParams(titleBarParams);
                if (titleBarHeight != titleBarMaxHeight) {
                    toggleHandler.post(toggleRunnable);
                }
                poweredByView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Index errors at either end of the list, or a null list, fall into the catch blocks. There
     * the arrow shows "----" and loses its click listener, so onClick can never step past position
     * 0 or size-1. Example: at position 0 of 25, prev shows "----" and next shows the label of
     * item 1.
     */
    private void updateHeadlineNav() {
        try {
            Annotation news = (Annotation) headlines.get(headlinePosition - 1);
            prevHeadlineView.setText(news.getLabel());
            prevHeadlineView.setOnClickListener(this);
        } catch (Exception e) {
            prevHeadlineView.setText("----");
            prevHeadlineView.setOnClickListener(null);
        }

        try {
            Annotation news = (Annotation) headlines.get(headlinePosition + 1);
            nextHeadlineView.setText(news.getLabel());
            nextHeadlineView.setOnClickListener(this);
        } catch (Exception e) {
            nextHeadlineView.setText("----");
            nextHeadlineView.setOnClickListener(null);
        }
    }

    public void loadContent() {
        // The headline label is drawn one font step above the body. Because onClick keeps the font
        // size within 1 to 6, the label stays within HTML's 1 to 7 font sizes. Theme 1 adds a
        // black background and light text colours.
        if (settings.getTheme() == 1) {
            this.webView.loadDataWithBaseURL(null, "<html><body bgcolor=\"#000000\"><font color=\"#AAAAAA\" size=\"2\">" + this.newsItem.getDescription() + "</font><br><b><font color=\"#99ffff\" size=\"" + (settings.getFontSize() + 1) + "\">" + this.newsItem.getLabel() + "</font></b><br/><br/><font color=\"#ffffff\" size=\"" + settings.getFontSize() + "\">" + this.newsItem.getNote() + "</font></body></html>", "text/html", "utf-8", null);
        } else {
            this.webView.loadDataWithBaseURL(null, "<html><body><font size=\"2\">" + this.newsItem.getDescription() + "</font><br><b><font size=\"" + (settings.getFontSize() + 1) + "\">" + this.newsItem.getLabel() + "</font></b><br/><br/><font size=\"" + settings.getFontSize() + "\">" + this.newsItem.getNote() + "</font></body></html>", "text/html", "utf-8", null);
        }
    }

    public void shareNews() {
        Bundle bundle = new Bundle();
        // The link is built from the current source and item ids, and the name is taken from the
        // headline at the current position.
        bundle.putString("link", DataFeed.getNewsRedirectUrl(((MWinner) super.getApplication()), this.sourceId, this.newsId, settings.getLanguage()));
        bundle.putString("name", ((Annotation) this.headlines.get(this.headlinePosition)).getLabel());
        String desc = this.newsItem.getNote();
        // Only the first 100 characters are kept; a 250-character note yields characters 0 to 99,
        // and shorter notes pass through whole.
        bundle.putString("description", desc.length() > 100 ? desc.substring(0, 100) : desc);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onDataReceived(String requestId, List<?> result) {
        // "11" answers a content request and "9" a headline-page request; the ids must match those
        // passed to RequestTask.execute.
        if (requestId.equals("11")) {
            if (result != null && result.size() > 0) {
                this.newsItem = (Annotation) result.get(0);
                loadContent();
                if (headlines != null) {
                    headlineLayout.setVisibility(View.VISIBLE);
                    // On the last loaded headline, fetch the next page if one exists
                    if (headlines.size() > 0 && headlinePosition == headlines.size() - 1 && headlines.get(0).getLevel() > pageNo) {
                        // Another page is fetched only while the first headline's level exceeds
                        // pageNo. Example: with level 3 and pageNo 1, page 2 is requested with 25
                        // items.
                        pageNo++;
                        loadingDialog.show();
                        requestTask = new BaseActivity.RequestTask();
                        requestTask.execute(new String[]{
                                "9",
                                DataFeed.getNewsHeadlineUrl((MWinner) super.getApplication(), sourceId, categoryId, pageNo, 25, settings.getLanguage(), null, settings.getMaxCount())
                        });
                    }
                }
            }
        } else if (requestId.equals("9")) {
            // New headlines are appended after the existing ones, so the current position stays
            // valid. Refreshing the arrows enables next once items past the old end arrive.
            headlineLayout.setVisibility(View.VISIBLE);
            headlines.addAll((Collection<? extends Annotation>) result);
            updateHeadlineNav();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int fontSize;
        switch (v.getId()) {
            // The new size is applied only if it stays within 1 to 6; otherwise the method returns
            // without saving. An in-range size breaks out of the switch to be saved and rendered
            // below.
            case R.id.button_text_l:
                fontSize = settings.getFontSize() + 1;
                if (fontSize > 6) {
                    return;
                }
                break;
            case R.id.button_text_s:
                fontSize = settings.getFontSize() - 1;
                if (fontSize < 1) {
                    return;
                }
                break;
            // Share returns early so the font-saving steps after the switch do not run.
            case R.id.button_share:
                ChartSettingsStore.prepareShare(this);
                ChartSettingsStore.openShare(this);
                shareNews();
                return;
            case R.id.button_title_bar_back:
                // A page_no of -1 in the launch bundle sends back to the main menu instead of the
                // usual back handling.
                if (super.getIntent().getBundleExtra("bundle").getInt("page_no") == -1) {
                    AppUtils.openMainMenu(this, 4, false);
                } else {
                    super.onClick(v);
                }
                return;
            case R.id.text_view_headline_prev:
                // The position changes first so that newsId and the arrows both refer to the new
                // item before the content request goes out. This case is reachable only when
                // updateHeadlineNav left a listener, so a previous headline exists.
                headlinePosition--;
                newsId = headlines.get(headlinePosition).getCode();
                updateHeadlineNav();
                loadingDialog.show();
                requestTask = new BaseActivity.RequestTask();
                requestTask.execute(new String[]{
                        "11",
                        DataFeed.getNewsContentUrl((MWinner) super.getApplication(), sourceId, newsId, settings.getLanguage(), settings.getMaxCount())
                });
                // Page name and ad settings are reapplied for each newly requested item, in the
                // same way in the next branch.
                AppUtils.noopContext(this, super.getPageName());
                super.applyAdSettings(2, false);
                return;
            case R.id.text_view_headline_next:
                headlinePosition++;
                newsId = headlines.get(headlinePosition).getCode();
                updateHeadlineNav();
                loadingDialog.show();
                requestTask = new BaseActivity.RequestTask();
                requestTask.execute(new String[]{
                        "11",
                        DataFeed.getNewsContentUrl((MWinner) super.getApplication(), sourceId, newsId, settings.getLanguage(), settings.getMaxCount())
                });
                AppUtils.noopContext(this, super.getPageName());
                super.applyAdSettings(2, false);
                return;
            default:
                super.onClick(v);
                return;
        }
        // Reached only from the two font buttons. The size is persisted through ChartSettingsStore
        // before the page is re-rendered with it.
        settings.setFontSize(fontSize);
        ChartSettingsStore.save(this, settings);
        loadContent();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (((MWinner) getApplication()).getServerAddress() == null) {
            AppUtils.openMainMenu(this, 101, false);
        } else {
            setContentView(R.layout.news_content);
            super.initViews();
            ((MWinner) getApplication()).isLoggedIn();
            super.initViews();
            barsVisible = false;

            // Without the launch bundle there is nothing to show, so the activity finishes.
            Bundle bundle = getIntent().getBundleExtra("bundle");
            if (bundle != null) {
                newsId = bundle.getString("news_id");
                sourceId = bundle.getString("source_id");
                categoryId = bundle.getInt("category_id");
                headlinePosition = bundle.getInt("position");
                pageNo = bundle.getInt("page_no");
                headlines = (List<Annotation>) bundle.getSerializable("headline_list");

                headlineLayout = (RelativeLayout) findViewById(R.id.relative_layout_news_content_headline);
                // Hidden until the news item arrives in onDataReceived.
                headlineLayout.setVisibility(View.GONE);
                prevHeadlineView = (TextView) findViewById(R.id.text_view_headline_prev);
                nextHeadlineView = (TextView) findViewById(R.id.text_view_headline_next);
                // The arrows are set up from the passed list before any network reply, while the
                // layout holding them stays hidden.
                updateHeadlineNav();

                webView = (WebView) findViewById(R.id.web_view);
                // The background colour is picked by theme index from whiteBlackColors, matching
                // the HTML body colours in loadContent.
                webView.setBackgroundColor(getResources().getColor(ResourceMappings.whiteBlackColors[settings.getTheme()]));
                webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                webView.setOnTouchListener(this);

                titleBar = findViewById(R.id.layout_title_bar_container);
                menuBar = findViewById(R.id.layout_main_menu_bar_container);

                loadingDialog.show();
                requestTask = new BaseActivity.RequestTask();
                requestTask.execute(new String[]{
                        "11",
                        DataFeed.getNewsContentUrl((MWinner) super.getApplication(), sourceId, newsId, settings.getLanguage(), settings.getMaxCount())
                });

                String pageCode;
                // The condition holds only when sourceId equals brokerCodes[1] and not
                // brokerCodes[0]; every other source, including brokerCodes[0], gets "aafn0".
                if (!sourceId.equals(ResourceMappings.brokerCodes[0]) && sourceId.equals(ResourceMappings.brokerCodes[1])) {
                    pageCode = "aamm0";
                } else {
                    pageCode = "aafn0";
                }
                pageCode = AppUtils.getLayoutSuffix(getApplication(), settings.getLanguage(), false, false, true) + pageCode;
                AppUtils.noopContext(this, pageCode);
                super.setPageName(pageCode);

                // Starts the automatic collapse of the bars three seconds after opening, unless a
                // tap cancels it first.
                hideHandler.postDelayed(hideRunnable, 3000);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending steps are removed so that neither runnable resizes views after the activity is
        // destroyed.
        toggleHandler.removeCallbacks(toggleRunnable);
        hideHandler.removeCallbacks(hideRunnable);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A release counts as a tap only if no drag was flagged and the touch came from the
        // WebView. A drag is flagged only while barsVisible is true and the finger has moved more
        // than 10px vertically from the ACTION_DOWN point.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!touchMoved && v.getId() == R.id.web_view) {
                barsVisible = !barsVisible;

                hideHandler.removeCallbacks(hideRunnable);
                toggleHandler.removeCallbacks(toggleRunnable);
                toggleHandler.post(toggleRunnable);
            }
            touchMoved = false;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownY = (int) event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && barsVisible && Math.abs(
                touchDownY - event.getY()
        ) > 10) {
            touchMoved = true;
        }
        // Returning false leaves the event to the WebView, so scrolling and links keep working.
        return false;
    }
}
