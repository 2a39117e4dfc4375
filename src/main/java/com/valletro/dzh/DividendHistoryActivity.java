/*
 * Lists dividend history page by page, either for all companies or for one stock code typed into
 * the list's header box. Each request "22" asks for one page. requestData parses the reply, and
 * onDataReceived appends the records to dividends and keeps one shared "more" placeholder at the
 * end while pages remain. Tapping the placeholder or the more button raises pageNo and fetches the
 * next page, while Enter in the search box clears the list and starts again at page 1. A layout
 * listener hides the powered-by view while the soft keyboard appears to be open.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.abci.hk.R;

import app.common.AppUtils;
import com.valletro.android.DataFeed;
import app.ui.adapter.DividendHistoryAdapter;
import app.quote.StockListing;
import app.core.text.Tokenizers;
import app.core.text.Tokenizer2;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * The Class DividendHistoryActivity.
 * Class for dividend history activity
 */
public class DividendHistoryActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnKeyListener, View.OnClickListener {

    /** The list view. */
    private ListView listView;
    
    /**
     * Search box inside the list header; releasing Enter in it starts a new search.
     */
    private EditText inputCompany;
    /**
     * Header line saying whether all companies or a single company is listed.
     */
    private TextView textHistory;
    
    /** The dividends. */
    private List<StockListing> dividends;
    
    /** The page no. */
    private int pageNo;
    /**
     * Stock code filter sent with every request; null means all companies.
     */
    private String companyCode;
    
    /** The loading item. */
    private StockListing loadingItem;
    
    /** The dividend adapter. */
    private DividendHistoryAdapter dividendAdapter;

    //linearlayout
    private LinearLayout layoutDividendHistory;
    /**
     * Keyboard state from the last layout pass, so poweredByView is toggled only when the state
     * changes.
     */
    boolean keyboardShown = false;
    /**
     * Set once the first layout pass has fixed the layout height.
     */
    private boolean heightAdjusted = false;

    /**
     * Registers a global layout listener on the content view. On the first pass it fixes
     * layoutDividendHistory to the content view's current pixel height, so later changes in
     * content height do not resize it. On every pass it compares the root height with the content
     * height to judge whether the keyboard is open.
     */
    public void setupKeyboardListener() {
        final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if(!heightAdjusted){
                    heightAdjusted = true;

                    // Requires layoutDividendHistory to be assigned already and to carry
                    // FrameLayout parameters, or the cast fails.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutDividendHistory.getLayoutParams();
                    params.height = activityRootView.getHeight();
                    layoutDividendHistory.setLayoutParams(params);
                }

                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                // A gap above 100 pixels counts as the keyboard being open. For example, a root of
                // 1920 and content of 1200 gives 720.
                if (heightDiff > 100) { // treated as the soft keyboard being shown
                    if (keyboardShown==false && poweredByView != null){
                        poweredByView.setVisibility(View.GONE);
                    }
                    keyboardShown = true;
                } else if (keyboardShown==true) {
                    keyboardShown = false;
                    if (poweredByView != null){
                        poweredByView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /* (non-Javadoc)
     * @see com.valletro.dzh.BaseActivity#requestData(java.lang.String, java.lang.String)
     */
    @Override
    public List<?> requestData(String reqID, String response) {
        // For request "22", the reply's first '#' segment is split on '|'. The first record is a
        // ';'-separated header whose second field is the total page count, and each later record
        // becomes one StockListing. Any other request id gives null.
        List<StockListing> ret = null;
        if (reqID.equals("22")) {
            Tokenizer2 tokenizer = Tokenizers.tokenize(Tokenizers.tokenize(response, "#").nextToken(), "|");
            Tokenizer2 tokenizer2 = Tokenizers.tokenize(tokenizer.nextToken(), ";");
            int totalPage = 0;
            // A missing or non-numeric page count leaves totalPage at 0. Since pageNo is at least
            // 1, this later stops the more placeholder from being added.
            try {
                tokenizer2.nextToken();
                totalPage = Integer.parseInt(tokenizer2.nextToken());
                tokenizer2.nextToken();
            } catch (Exception e) {
            }
            ret = new Vector<StockListing>();
            while (tokenizer.hasMoreTokens()) {
                StockListing dividend = new StockListing(tokenizer.nextToken());
                // Every record carries the same total, so onDataReceived can read it from the
                // first list entry.
                dividend.setTotalPage(totalPage);
                ret.add(dividend);
            }
        }
        return ret;
    }

    /* (non-Javadoc)
     * @see com.valletro.dzh.BaseActivity#onDataReceived(java.lang.String, java.util.List)
     */
    @Override
    public void onDataReceived(String reqID, List<?> data) {
        if (reqID.equals("22")) {
        	// The placeholder is removed before new rows are appended, so it stays last, and it is
        	// added back only while pages remain. Example: with 5 total pages, pageNo 2 adds the
        	// placeholder but pageNo 5 does not.
        	if (dividends.contains(loadingItem)){
        		dividends.remove(loadingItem);
        	}
        	dividends.addAll((Collection<? extends StockListing>) data);
        	if (dividends.size() > 0 && dividends.get(0).getTotalPage() > pageNo){
        		dividends.add(loadingItem);
        	}else if (dividends.size() == 0){
        		// Dialog 10 appears only when the list is empty even after earlier pages.
        		super.showDialogById(10);
        	}
        	// The first title is collapsed only when a company search returned rows.
        	dividendAdapter.setCollapseFirstTitle(dividends.size() > 0 && companyCode != null && !companyCode.equals(""));
            dividendAdapter.notifyDataSetChanged();
        }

    }
    
    /* (non-Javadoc)
     * @see com.valletro.dzh.BaseActivity#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
    	if (id == R.id.text_view_particular) {
    		Bundle temp = new Bundle();
    		// The clicked view's tag must hold the Integer index of its row in dividends; that
    		// StockListing is passed to the content screen.
    		temp.putSerializable("dividend_history", dividends.get((Integer)v.getTag()));
    		AppUtils.startActivityWithExtras(this, DividendHistoryContentActivity.class, true, temp);
    	} else if (id == R.id.button_more) {
    		// Fetches the next page without showing the loading dialog.
    		pageNo++;
	   		requestTask = new RequestTask();      
	        requestTask.execute(new String[] {
	        		"22",
	        		DataFeed.getDividendHistoryUrl((MWinner) super.getApplication(),pageNo, settings.getLanguage(),companyCode)
	        });
    	} else if (id == R.id.button_title_bar_back) {
            // When the screen was opened with a bundle whose page_no is -1, back goes to the main
            // menu with code 0 instead of the default handling.
            Bundle bundle = this.getIntent().getBundleExtra("bundle");
            if (bundle != null) {
                int pageNo = bundle.getInt("page_no");
                if (pageNo == -1) {
                    AppUtils.openMainMenu(this, 0, true);
                }else{
                	super.onClick(v);
                }
            }else{
            	super.onClick(v);
            }
    	} else {
    		super.onClick(v);
    	}
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MWinner mApplication = (MWinner) getApplication();
        // Without a server address, the activity returns to the main menu with code 101 and builds
        // nothing.
        if (mApplication.getServerAddress()==null){
			AppUtils.openMainMenu(this,101,false);
		}else{
	        setContentView(R.layout.dividend_history);

	        layoutDividendHistory = (LinearLayout) findViewById(R.id.layout_dividend_history);
            // The listener uses layoutDividendHistory, so it is registered only after that view is
            // found.
            setupKeyboardListener();
	        super.initViews();
	        // One placeholder object marked as more is reused for every page; onDataReceived finds
	        // and removes it through the list.
	        loadingItem = new StockListing();
	        loadingItem.setMore(true);
	        dividends = new Vector<StockListing>();
	        // The adapter shares the dividends list, so changes to it show after
	        // notifyDataSetChanged.
	        dividendAdapter = new DividendHistoryAdapter(this,dividends, this,settings.getTheme());
	        listView = (ListView) findViewById(R.id.list_view);
            LayoutInflater inflater = LayoutInflater.from(this);
            resetIdleTimer();

            View headerView = inflater.inflate(R.layout.list_item_dividend_history_header, null);
            inputCompany = (EditText) headerView.findViewById(R.id.edit_text_input);
            inputCompany.setOnKeyListener(this);
            textHistory = (TextView) headerView.findViewById(R.id.text_view_history);

            // The search header sits at list position 0 and is not selectable, which is why
            // onItemClick shifts positions by one.
            listView.addHeaderView(headerView, null, false);
	    	listView.setAdapter(dividendAdapter);
	        listView.setOnItemClickListener(this);
	        // The initial load asks for page 1 for all companies.
	        pageNo = 1;
	        companyCode=null;
	        loadingDialog.show();
	   		requestTask = new RequestTask();      
	        requestTask.execute(new String[] {
	        		"22",
	        		DataFeed.getDividendHistoryUrl((MWinner) super.getApplication(),pageNo, settings.getLanguage(),companyCode)
	        });
            String noopLabel = AppUtils.getLayoutSuffix(getApplication(), settings.getLanguage(), false, true, true) + "divhistory";
            AppUtils.noopContext(this,noopLabel);
            super.setPageName(noopLabel);
		}
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    public void onItemClick(AdapterView<?> parent, View v, int position, long i) {
    	MWinner mApplication = (MWinner) getApplication();
    	resetIdleTimer();
    	// skip the list header row
    	position--;
    	// A negative index after the shift means the header itself was tapped.
    	if (position < 0){
    		return;
    	}
    	StockListing dividends = this.dividendAdapter.getItem(position);
    	// Only the placeholder row triggers a fetch; ordinary rows do nothing here.
    	if (dividends.isMore()){
    		pageNo++;
	   		requestTask = new RequestTask();      
	        requestTask.execute(new String[] {
	        		"22",
	        		DataFeed.getDividendHistoryUrl((MWinner) super.getApplication(),pageNo, settings.getLanguage(),companyCode)
	        });
    	}
    }

    /* (non-Javadoc)
     * @see android.view.View.OnKeyListener#onKey(android.view.View, int, android.view.KeyEvent)
     */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the search box is handled, and only on key release, so one Enter press starts one
        // search.
        if (v.getId() == R.id.edit_text_input) {
	        	if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
		             AppUtils.hideKeyboard(this,inputCompany);
		             // A new search restarts at page 1 and clears the old rows before the request,
		             // so replies never append to results from the previous filter.
		             pageNo = 1;
		        	 String temp = inputCompany.getText().toString().trim();
		        	 // Blank input means all companies. Otherwise the text is formatted with
		        	 // "00000" through AppUtils.formatString and used as the filter.
		        	 if (temp.equals("")){
		        		 textHistory.setText(R.string.dividend_history_for_all_company);
			        	 companyCode = null;
		        	 }else{
		        		 textHistory.setText(R.string.dividend_history_for_one_company);
		        		 companyCode = AppUtils.formatString(temp, "00000");
		        	 }
		        	 dividends.clear();
			    	 dividendAdapter.notifyDataSetChanged();
			    	 loadingDialog.show();
			         requestTask = new RequestTask();      
			         requestTask.execute(new String[] {
			        		"22",
			        		DataFeed.getDividendHistoryUrl((MWinner) super.getApplication(),pageNo, settings.getLanguage(),companyCode)
			         });
				     String noopLabel = AppUtils.getLayoutSuffix(getApplication(), settings.getLanguage(), false, true, true) + "divhistory";
				     AppUtils.noopContext(this,noopLabel);
				     super.setPageName(noopLabel);
			         super.applyAdSettings(2, false);
			         // Returning true consumes the Enter key, so the EditText does not also act on
			         // it.
			         return true;
                } else {
                    return false;
                }
	    }
		return false;
	}
	
}
