/*
 * Shows one of three IPO lists, chosen by the page_id extra, in a ListView whose header holds a
 * search box and, on page 37 only, three sort buttons. onCreate starts a RequestTask with an
 * action code and feed URL. requestData splits the returned text into Security rows, and
 * onDataReceived loads them into the adapter and, for action "33", fills the delay and last-time
 * labels. Each change in the search box runs the adapter's filter. A sort click flips that
 * button's direction flag, which the inner comparators read, then sorts the shared ipos list in
 * place and refreshes the adapter and the button icons.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.abci.hk.R;

import app.common.AppUtils;
import com.valletro.android.DataFeed;
import app.ui.adapter.IpoAdapter;
import app.quote.Security;
import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * Acts as the click listener for the header buttons and is also handed to IpoAdapter. It is the
 * key listener for the search box and the listener for each filter run.
 */
public class IPOListActivity extends BaseActivity implements Filter.FilterListener, View.OnClickListener, View.OnKeyListener {
	
	/**
	 * The row is chosen by viewState.getTheme(), so that value must be 0 or 1. The column is
	 * the button position: 0 list date, 1 first day, 2 accumulated change.
	 */
	private static int[][] sortIcons = { 
		{ R.drawable.left, R.drawable.center, R.drawable.right },
		{ R.drawable.left_dark, R.drawable.center_dark, R.drawable.right_dark } };
	
	/**
	 * Uses the same rows and columns as sortIcons. The entry in the active sort's column replaces
	 * the plain icon, so that button shows as selected.
	 */
	private static int[][] passSortIcons = { 
		{ R.drawable.left_pass, R.drawable.center_pass, R.drawable.right_pass },
		{ R.drawable.left_pass_dark, R.drawable.center_pass_dark, R.drawable.right_pass_dark } };
			
	private ListView listView;
	private IpoAdapter adapter;
	/**
	 * The adapter is built on this same list. The sort handlers reorder it in place, and
	 * onDataReceived reads its first row.
	 */
	private List<Security> ipos;
	private EditText searchInput;

	/**
	 * Selects the layout, the title and the feed in onCreate. Only the value 37 gets the sort
	 * header.
	 */
	private int pageId;
	/**
	 * methodText and lastUpdateText are looked up only when pageId is 37, so they stay null on the
	 * other pages.
	 */
	private TextView methodText;
	private TextView lastUpdateText;
	private CheckedTextView listDateSortButton;
	private CheckedTextView firstDaySortButton;
	private CheckedTextView accPerchangeSortButton;
	private TextView industryNameView;
	/**
	 * Each flag is flipped before its sort runs, so the first click sees false. On that click list
	 * date sorts smallest number first, while first day and accumulated change sort largest first.
	 */
	private boolean listDateAscending = true;
	private boolean firstDayAscending = true;
	private boolean accPerchangeAscending = true;
	
	/**
	 * Orders by formatPercent. The text "N/A" counts as 0; otherwise "%" is removed and the rest
	 * is parsed as a float. With accPerchangeAscending true, "12.5%" against "-3%" compares 12.5 >
	 * -3 and returns 1, so "-3%" sorts first. Any parse or cast failure is logged and the pair
	 * compares as equal.
	 */
	class AccPerchangeComparator implements Comparator<Object> {

		@Override
		public int compare(Object item1, Object item2) {
			
			try {
				float acc_perchange1 = (float) 0.00;
				float acc_perchange2 = (float) 0.00;
				
				if ( !((Security)item1).formatPercent().equals("N/A")) {
					acc_perchange1 = Float.parseFloat( ((Security)item1).formatPercent().replace("%", "") );
				}
				if ( !((Security)item2).formatPercent().equals("N/A")) {
					acc_perchange2 = Float.parseFloat( ((Security)item2).formatPercent().replace("%", "") );
				}
	
				if (acc_perchange1 > acc_perchange2){
					return accPerchangeAscending ? 1 : -1;
				}
				else if (acc_perchange1 < acc_perchange2) {
					return accPerchangeAscending ? -1 : 1;
				}
				else {
					return 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}
	}
	
	/**
	 * Like the accumulated comparator, a value that cannot be parsed, such as "N/A", counts as 0.
	 */
	class FirstDayComparator implements Comparator<Object> {

		/**
		 * Compares getPerChangeOnListDate values with "%" stripped. With firstDayAscending true
		 * smaller values come first; with false the largest come first.
		 */
		@Override
		public int compare(Object item1, Object item2) {
			
			try {

				float first_day1 = parseFirstDay(item1);
				float first_day2 = parseFirstDay(item2);
				
				if (first_day1 > first_day2){
					return firstDayAscending ? 1 : -1;
				}
				else if (first_day1 < first_day2) {
					return firstDayAscending ? -1 : 1;
				}
				else {
					return 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		/**
		 * Any exception here, including a null value or unparseable text, gives 0 instead of
		 * reaching compare's catch.
		 */
		private float parseFirstDay(Object item) {
			try {
				return Float.parseFloat( ((Security)item).getPerChangeOnListDate().replace("%", "") );
			} catch (Exception e) {
				return (float) 0.00;
			}
		}
	}
	
	/**
	 * Compares getLastUpdate with every "/" removed and parsed as a long, so "1/2/3" becomes 123.
	 * The flag works the other way round from the other comparators: listDateAscending true puts
	 * larger numbers first. A parse failure makes the pair equal and is not logged.
	 */
	class ListDateComparator implements Comparator<Object> {

		@Override
		public int compare(Object item1, Object item2) {
			
			try {

				long list_date1 = Long.parseLong(((Security)item1).getLastUpdate().replace("/", ""));
				long list_date2 = Long.parseLong(((Security)item2).getLastUpdate().replace("/", ""));

				if (list_date1 > list_date2){
					return listDateAscending ? -1 : 1;
				}
				else if (list_date1 < list_date2) {
					return listDateAscending ? 1 : -1;
				}
				else {
					return 0;
				}
			} catch (Exception e) {
			}
			return 0;
		}
	}

	/**
	 * Gives the button for sortId its pass icon and the other two buttons their plain icons from
	 * the current theme's row. An id that matches no case changes nothing. onCreate calls it with
	 * list date, so that button is marked before any sort has run and the rows are still in
	 * received order.
	 */
	private void updateSortIcons(int sortId) {
		switch (sortId) {
		case R.id.ipo_sort_type_list_date:
			listDateSortButton.setBackgroundResource(passSortIcons[settings.getTheme()][0]);
			firstDaySortButton.setBackgroundResource(sortIcons[settings.getTheme()][1]);
			accPerchangeSortButton.setBackgroundResource(sortIcons[settings.getTheme()][2]);
			break;
		case R.id.ipo_sort_type_first_day:
			listDateSortButton.setBackgroundResource(sortIcons[settings.getTheme()][0]);
			firstDaySortButton.setBackgroundResource(passSortIcons[settings.getTheme()][1]);
			accPerchangeSortButton.setBackgroundResource(sortIcons[settings.getTheme()][2]);
			break;
		case R.id.ipo_sort_type_acc_perchange:
			listDateSortButton.setBackgroundResource(sortIcons[settings.getTheme()][0]);
			firstDaySortButton.setBackgroundResource(sortIcons[settings.getTheme()][1]);
			accPerchangeSortButton.setBackgroundResource(passSortIcons[settings.getTheme()][2]);
			break;
		}
	}

	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);

        // Without a server address the main menu is opened, and no views are built and no request
        // is sent.
        if (((MWinner) this.getApplication()).getServerAddress()==null){
            AppUtils.openMainMenu(IPOListActivity.this, 101, false);
        }
        else{
            // getInt falls back to 35 only when the bundle exists but lacks page_id. A missing
            // bundle leaves pageId at 0.
            Bundle extras = getIntent().getBundleExtra("bundle");
            if (extras != null) {
                pageId = extras.getInt("page_id", 35);
            }

            // Page 37 has its own layout. Every other value, including 0, uses the ipos layout.
            setContentView(pageId == 37 ? R.layout.listed_ipos : R.layout.ipos);

            super.setTitleById(pageId);

            listView = (ListView)findViewById(R.id.list_view_ipo);
            View header = LayoutInflater.from(this).inflate(R.layout.list_item_ipo_header, null);

            // Only this page wires the sort buttons, so onDataReceived touches methodText only for
            // action "33".
            if (pageId == 37) {
                header.findViewById(R.id.ipo_sort_type).setVisibility(View.VISIBLE);
                header.findViewById(R.id.ipo_data_type).setVisibility(View.VISIBLE);

                methodText        = (TextView)header.findViewById(R.id.text_view_method);
                lastUpdateText    = (TextView)header.findViewById(R.id.text_view_last_update);
                listDateSortButton    = (CheckedTextView) header.findViewById(R.id.ipo_sort_type_list_date);
                listDateSortButton.setOnClickListener(this);
                firstDaySortButton = (CheckedTextView) header.findViewById(R.id.ipo_sort_type_first_day);
                firstDaySortButton.setOnClickListener(this);
                accPerchangeSortButton   = (CheckedTextView) header.findViewById(R.id.ipo_sort_type_acc_perchange);
                accPerchangeSortButton.setOnClickListener(this);
                updateSortIcons( R.id.ipo_sort_type_list_date );
            }

            // The search box is in every page's header, so it is wired whatever pageId is.
            // searchWatcher is a field set at construction, so it is already assigned here.
            searchInput = (EditText)header.findViewById(R.id.edit_text_input);
            searchInput.addTextChangedListener(searchWatcher);
            searchInput.setOnKeyListener(this);
            // On older Android versions a header view must be added before setAdapter, which is
            // the order kept here.
            listView.addHeaderView(header);
            ((MWinner) this.getApplication()).isLoggedIn();

            // A Vector handed to the adapter. The field keeps the same reference that the sort
            // handlers later reorder.
            ipos = new Vector<Security>();
            adapter = new IpoAdapter(this, ipos, settings, this, settings.getTheme(), pageId);
            listView.setAdapter(adapter);

            // The dialog is shown even when pageId matches no case below and nothing is requested.
            loadingDialog.show();
            requestTask = new RequestTask();
            String pageName;
            // Each page maps to the action code that requestData and onDataReceived accept: 35 to
            // "31", 36 to "32", 37 to "33". Any other pageId sends no request.
            switch ( pageId ) {
                case 35:
                    pageName = AppUtils.getLayoutSuffix(this.getApplication(), settings.getLanguage(), false, true, true)  +"currentipo";
                    AppUtils.noopContext(this, pageName);
                    super.setPageName(pageName);
                    requestTask.execute(new String[] {
                            "31",
                            DataFeed.getCurrentIPOUrl(settings.getLanguage()) });
                    break;
                case 36:
                    pageName = AppUtils.getLayoutSuffix(this.getApplication(), settings.getLanguage(), false, true, true)  +"upcomingipo";
                    AppUtils.noopContext(this, pageName);
                    super.setPageName(pageName);
                    requestTask.execute(new String[] {
                            "32",
                            DataFeed.getUpcomingIPOUrl(settings.getLanguage()) });
                    break;
                case 37:
                    pageName = AppUtils.getLayoutSuffix(this.getApplication(), settings.getLanguage(), false, true, true)  +"listedipo_date";
                    AppUtils.noopContext(this, pageName);
                    super.setPageName(pageName);
                    requestTask.execute(new String[] {
                            "33",
                            DataFeed.getListedIPOUrl(settings.getLanguage()) });
                    break;
            }
        }
	}
	
	private TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Runs on every keystroke and passes this activity as the FilterListener, whose
			// onFilterComplete does nothing.
			adapter.getFilter().filter(s, IPOListActivity.this);
		}
     
	};

	/**
	 * From BaseActivity
	 */
	@Override
	public List<?> requestData( String action, String data ) {
		// Returns null for any action code other than 31, 32 and 33.
		if (! (action.equals("31") ||
				action.equals("32") ||
                action.equals("33"))) return null;

		// This local list shadows the field. onDataReceived copies it into the adapter's list.
		List<Security> ipos = new Vector();
		// A body of exactly "1" or "2" yields an empty list rather than null, so onDataReceived
		// still clears the rows.
		if (data.equals("1") || data.equals("2")) return ipos;

		String sym_di = "";
		String last_update = "";
		String last_time = "";
		// Everything from the last "#" on is dropped before the text is split on "|". For action
		// "33" with "D#12:00|A|B#x", sym_di becomes "D#12:00|A|B". The first token "D#12:00" gives
		// last_update "D" and last_time "12:00", and A and B become rows. If there is no "#", the
		// whole text is kept.
		int thirdSharpIndex = data.lastIndexOf("#");
		if (thirdSharpIndex != -1) {
			sym_di = data.substring(0, thirdSharpIndex);
		}
		else {
			sym_di = data;
		}
		Tokenizer2 tokenizer = Tokenizers.tokenize(sym_di, "|");

        // Listed IPO data starts with a header entry split by "#"
        if (action.equals("33")) {
            // Takes the first "|" token, so this header entry never becomes a Security row.
            Tokenizer2 ipoTokenizer = Tokenizers.tokenize(tokenizer.nextToken(), "#");
            last_update = ipoTokenizer.nextToken();
            last_time = ipoTokenizer.nextToken();
        }
        Security sec = null;
        // Every remaining token becomes one row. For actions 31 and 32, type and last time stay
        // empty strings.
        while (tokenizer.hasMoreTokens()) {
            sec = new Security(tokenizer.nextToken(), action);
            // Type holds the header's first field, which onDataReceived compares with "D" to pick
            // the label.
            sec.setType(last_update);
            sec.setLastTime(last_time);
            ipos.add(sec);
        }
		return ipos;
		
	}

	/**
	 * From BaseActivity
	 */
    @Override
	public void onDataReceived( String action, List<?> items ) {
		if (action.equals("31") ||
				action.equals("32") ||
                action.equals("33")) {
			// Refills the list in place instead of replacing it, so the adapter keeps pointing at
			// it, and through the adapter, so that its filter searches the new rows.
			adapter.clear();
			for (Security security : (List<Security>) items)
				adapter.add(security);
            // Every row of one response carries the same header values, so the first row stands
            // for all of them. The size check skips the labels when the response had no rows.
            if (action.equals("33") && ipos.size() > 0) {
                Security sec = ipos.get(0);
                // Type "D" shows the delay text. Anything else, including an empty string, shows
                // the real-time text.
                if (sec.getType().equals("D")) {
                    methodText.setText(R.string.delay_15_mins);
                }
                else {
                    methodText.setText(R.string.real_time_request);
                }
                lastUpdateText.setText(sec.getLastTime());
            }
			adapter.notifyDataSetChanged();
		}
	}

    @Override
    public void onFilterComplete( int code ) {

    }

    @Override
    public void onClick( View v ) {
        Bundle bundle;
        String symbol;
        String industry_name;
        String pageName;

        switch ( v.getId() ) {
            case R.id.layout_ipo_desp:
                // The row view's tag must be a String holding the symbol, or the cast throws.
                // Logged-in users go to TeletextActivity and others go to QuoteActivity.
                symbol = ((String)v.getTag()).trim();
                bundle = new Bundle();
                bundle.putString("symbol", symbol);

				Class<?> target = null;
                if (((MWinner)getApplication()).isLoggedIn()){
                    target = TeletextActivity.class;
                }
                else{
                    target = QuoteActivity.class;
                }
                AppUtils.startActivityWithExtras(this, target, false, bundle);
                break;
            case R.id.button_title_bar_back:
                // A page_no of -1 opens the main menu. A missing bundle or key reads as 0 and
                // falls back to the base handling.
                if (getIntent().getBundleExtra("bundle") != null && getIntent().getBundleExtra("bundle").getInt("page_no") == -1 )
                    AppUtils.openMainMenu(IPOListActivity.this, 0, true);
                else
                    super.onClick(v);
                break;
            case R.id.ipo_sort_type_list_date:
                // Each sort case sets its own page name and flips only its own flag. The other two
                // flags stay as they were, so going back to a button continues that button's
                // alternation.
                pageName = AppUtils.getLayoutSuffix(this.getApplication(), settings.getLanguage(), false, true, true) +"listedipo_date";
                AppUtils.noopContext(this, pageName);
                super.setPageName(pageName);
                listDateAscending = (listDateAscending) ? false : true;
                Comparator<Object> list_date_comparator = new ListDateComparator();
                // Collections.sort is stable, so rows that compare equal keep the order left by
                // the previous sort.
                Collections.sort(ipos, list_date_comparator);
                adapter.notifyDataSetChanged();
                updateSortIcons( R.id.ipo_sort_type_list_date );
                break;
            case R.id.ipo_sort_type_first_day:
                pageName = AppUtils.getLayoutSuffix(this.getApplication(), settings.getLanguage(), false, true, true) +"listedipo_perform";
                AppUtils.noopContext(this, pageName);
                super.setPageName(pageName);
                firstDayAscending = (firstDayAscending) ? false : true;
                Comparator<Object> first_day_comparator = new FirstDayComparator();
                Collections.sort(ipos, first_day_comparator);
                adapter.notifyDataSetChanged();
                updateSortIcons( R.id.ipo_sort_type_first_day );
                break;
            case R.id.ipo_sort_type_acc_perchange:
                pageName = AppUtils.getLayoutSuffix(this.getApplication(), settings.getLanguage(), false, true, true) +"listedipo_accperform";
                AppUtils.noopContext(this, pageName);
                super.setPageName(pageName);
                accPerchangeAscending = (accPerchangeAscending) ? false : true;
                Comparator<Object> acc_perchange_comparator = new AccPerchangeComparator();
                Collections.sort(ipos, acc_perchange_comparator);
                adapter.notifyDataSetChanged();
                updateSortIcons( R.id.ipo_sort_type_acc_perchange );
                break;
            case R.id.text_view_industry_name:
                // v itself has this id, so findViewById returns v. The tapped name's text is
                // passed on as industry_name.
                industryNameView = (TextView)v.findViewById(R.id.text_view_industry_name);
                industry_name = industryNameView.getText().toString();
                bundle = new Bundle();
                bundle.putString("industry_name", industry_name);
                AppUtils.startActivityWithExtras(this, IndustryTopTenActivity.class, false, bundle);
                break;
            default:
                super.onClick(v);
        }
    }

	@Override
	public boolean onKey(View input, int keyCode, KeyEvent keyEvent) {
		switch(input.getId()){
		case R.id.edit_text_input:
			// Key code 66 is Enter. Only its key-up is consumed, after the keyboard is hidden; the
			// key-down returns false and goes on to the view's own handling.
			if(keyEvent.getAction()==KeyEvent.ACTION_UP && keyCode==66){
				AppUtils.hideKeyboard(this, searchInput);
				return true;
			}
			else
				return false;
		default:
			return false;
		}
	}

    @Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
