/*
 * Shows corporate events in two tabs: a month-by-month list grouped under date headers, and a
 * result-announcement list searched by stock code. onCreate builds the views and sends request
 * "37" for the current month. Choosing another month in the spinner sends "37" again, and Enter in
 * the search box sends "38". Each reply string first goes through requestData, which turns it into
 * CorporateAction records, and then through onDataReceived, which refills allEvents or
 * resultEvents and rebuilds the matching adapter. switchTab sets currentTab, which is built into
 * every request URL sent after it, so the tab must be chosen before a request that depends on it.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valletro.abci.hk.R;

import app.common.AppUtils;
import com.valletro.android.DataFeed;
import app.common.ResourceMappings;
import app.ui.adapter.CorporateEventAdapter;
import app.ui.adapter.SectionedAdapter;
import app.quote.CorporateAction;
import app.core.text.Tokenizers;
import app.core.text.Tokenizer2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The Class CorporateEventsActivity.
 * Class for corporate events activity
 */
public class CorporateEventsActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener, View.OnKeyListener {

    /** The spinner type. */
    private Spinner spinnerType;
    
    /** The months. */
    private List<String> months;
    
    /** The adapter. */
    private ArrayAdapter<String> monthAdapter;
    
    /** The selected month index. */
    private int selectedMonthIndex = 3;
    
    /** The current tab. */
    private int currentTab = 1;
    
    /** The selected month. */
    private String selectedMonth;
    
    /** The button result announce. */
    private ToggleButton buttonAllEvents, buttonResultAnnounce;
    
    /** The text view result announce. */
    private TextView textAllEvents, textResultAnnounce;
    
    /** The layout type. */
    private View layoutType;
    
    /** The text view month. */
    private TextView textMonth;
    
    /** The input text. */
    private EditText inputText;
    
    /** The list view event. */
    private ListView listViewEvent;
    
    /** The all events. */
    private List<CorporateAction> allEvents;
    
    /** The date keys. */
    private String[] dateKeys;
    
    /** The events by date. */
    private Map<String, List<CorporateAction>> eventsByDate;
    
    /** The adapter. */
    private CorporateEventAdapter[] sections;
    
    /** The section adapter. */
    private SectionedAdapter sectionAdapter;
    
    /** The text search. */
    private String searchKeyword = "";
    
    /** The text ra title. */
    private TextView textRaTitle, textHeader, textLastUpdate;
    
    /** The list view result. */
    private ListView listViewResult;
    
    /** The layout all events. */
    private View layoutAllEvents;
    
    /** The layout result announce. */
    private View layoutResultAnnounce;
    
    /** The result events. */
    private List<CorporateAction> resultEvents;
    
    /** The result adapter. */
    private CorporateEventAdapter resultAdapter;
    
    /** The selected tab. */
    private int selectedTab = 0;
    
    /** The header layout. */
    private View headerLayout;
    
    /** The header added. */
    private boolean headerAdded = false;
    
    /** The scroll position. */
    private int scrollPosition;

    /**
     * Sorted date keys.
	 * @return string list
	 */
    private String[] sortedDateKeys() {
        // Copies the map's keys into an array and sorts them in natural String order.
        // onDataReceived adds one section per key in this order, and computeScrollPosition walks
        // the same array, so the two stay in step.
        String[] ret = new String[eventsByDate.size()];
        Object[] objArr = eventsByDate.keySet().toArray();
        for (int i = 0; i < objArr.length; i++) {
            ret[i] = (String) objArr[i];
        }
        // For keys in a fixed-width year-month-day form, such as the one computeScrollPosition
        // builds for today, text order equals calendar order.
        Arrays.sort(ret);
        return ret;
    }
    
    
    /**
     * Gets the recent months.
     *
     * @return the recent months
	 */
    private List<String> getRecentMonths() {
    	// Builds seven yyyy-MM labels, from three months before the current month to three months
    	// after. Index 3 is therefore always the current month, which onCreate relies on for its
    	// first request.
    	List<String> recentMonths = new ArrayList<String>();
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
    	//get 3 months ago to 3 months ahead
    	for (int i = -3; i <= 3; i++){
	    	// A fresh Calendar on each step keeps every offset relative to today instead of
	    	// letting the shifts pile up across iterations.
	    	Calendar cal = Calendar.getInstance();
	    	// Pinning the day to 1 before shifting the month stops a long month from spilling
	    	// over; for example, day 31 moved into a 30-day month would otherwise roll into the
	    	// month after.
	    	cal.set(Calendar.DAY_OF_MONTH, 1);
	    	int month = cal.get(Calendar.MONTH);
	    	// The lenient Calendar carries month values outside 0..11 into the year. For example,
	    	// January (0) minus 3 gives -3, which becomes October of the previous year.
	    	cal.set(Calendar.MONTH, month+i);
	    	recentMonths.add(sdf.format(cal.getTime()));
    	}
    	return recentMonths;
    }
    

    /**
     * Compute scroll position.
     */
    private int computeScrollPosition() {
    	// Finds the list row of today's section header. It sums the event rows of every date key
    	// that sorts before today and then adds one row for each of those headers. Example: keys A
    	// with 2 events and B with 3 events, then today, gives 2 + 3 + 2 = 7. The sum is added to
    	// the current field value, which onItemSelected sets to zero before each month reload.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    	String today = sdf.format(new Date());
 
    	if (eventsByDate.containsKey(today)){
    		int i = 0;
    		// dateKeys must be the sorted keys of the current eventsByDate. The loop ends at
    		// today's key, which the check above proved is present, so i never runs past the
    		// array.
    		while (i < dateKeys.length && !dateKeys[i].equals(today)){
    			// Each earlier date contributes one row per event.
    			List<CorporateAction> eventToday = eventsByDate.get(dateKeys[i]);
    			scrollPosition = scrollPosition + eventToday.size();
    			i++;
    		}
    		// one extra row per section header before today
    		scrollPosition = scrollPosition + i;
    	}else {
    		// With no events dated today, the list starts at its top.
    		scrollPosition = 0;
    	}
    	return scrollPosition;
    }

    /**
     * Group by date.
     *
     * @param responseList the response list
	 */
    private void groupByDate(List<CorporateAction> responseList){
    	// Replaces the map on each call, so groups from a previous month never mix in; a null list
    	// leaves the map empty.
    	eventsByDate = new HashMap<String, List<CorporateAction>>();
    	List<CorporateAction> events = null;
    	if (responseList!= null){
	        for (int i = 0; i < responseList.size(); i++) {
	            CorporateAction corporateEvent = responseList.get(i);
	            String key = corporateEvent.getDate();
	            // The first event seen for a date opens a new list and later ones are appended, so
	            // events keep their reply order within each date.
	            if (!eventsByDate.containsKey(key)) {
	            	events = new ArrayList<CorporateAction>();
	            	events.add(corporateEvent);
	                eventsByDate.put(key, events);
	            } else {
	                // Appends to the list already stored for this date.
	                eventsByDate.get(key).add(corporateEvent);
	            }
	        }
    	}
    }
    
    /**
     * Switch tab.
     *
     * @param position the position
	 */
    private void switchTab(int position){
    	// Position 0 shows the all-events layout and sets currentTab to 1. Position 1 shows the
    	// result-announcement layout and sets currentTab to 2. Any other value changes nothing.
    	switch (position){
    	case 0:
    		currentTab = 1;
    		
        	// Only one of the two layouts is visible at a time.
        	layoutAllEvents.setVisibility(View.VISIBLE);
        	layoutResultAnnounce.setVisibility(View.GONE);
    		
    		buttonAllEvents.setChecked(true);
    		// The selected toggle is disabled, so a second tap cannot uncheck it and leave neither
    		// tab selected.
    		buttonAllEvents.setEnabled(false);
    		
    		buttonResultAnnounce.setChecked(false);
    		buttonResultAnnounce.setEnabled(true);
    		
    		// Both colour tables are indexed by the theme number from settings. The selected tab's
    		// label takes the select colour and the other label takes the normal one.
    		textAllEvents.setTextColor(getResources().getColor(ResourceMappings.corporateEventsSelectColors[settings.getTheme()]));
    		textResultAnnounce.setTextColor(getResources().getColor(ResourceMappings.corporateEventsColors[settings.getTheme()]));
    		
    		// The page name is the layout suffix for the current language plus a fixed tag for the
    		// tab. It is passed both to AppUtils.noopContext and to setPageName.
    		String noopLabel = AppUtils.getLayoutSuffix(getApplication(), settings.getLanguage(), false, true, true) + "corpevent";
    		AppUtils.noopContext(this,noopLabel);
            super.setPageName(noopLabel);
    		break;
    	case 1:
    		currentTab = 2;
    		
        	layoutAllEvents.setVisibility(View.GONE);
        	layoutResultAnnounce.setVisibility(View.VISIBLE);
        	
    		buttonAllEvents.setChecked(false);
    		buttonAllEvents.setEnabled(true);
    		buttonResultAnnounce.setChecked(true);
    		buttonResultAnnounce.setEnabled(false);
    		textResultAnnounce.setTextColor(getResources().getColor(ResourceMappings.corporateEventsSelectColors[settings.getTheme()]));
    		textAllEvents.setTextColor(getResources().getColor(ResourceMappings.corporateEventsColors[settings.getTheme()]));
    		
    		// Reuses the variable declared in case 0, which stays in scope for the whole switch
    		// block.
    		noopLabel = AppUtils.getLayoutSuffix(getApplication(), settings.getLanguage(), false, true, true) + "resultannoun";
    		AppUtils.noopContext(this,noopLabel);
            super.setPageName(noopLabel);
    		break;
    	}
    }

    /* (non-Javadoc)
     * @see com.valletro.dzh.BaseActivity#requestData(java.lang.String, java.lang.String)
     */
    @Override
    public List<?> requestData(String reqID, String response) {
        // Parses a raw reply into CorporateAction records. A reply equal to "1" or "2" gives an
        // empty list, and any reqID other than "37" or "38" gives null. Both formats start with a
        // last-update value, then '#', then records separated by '|'.
        List<CorporateAction> ret = null;
    	if (reqID.equals("37")) {
            ret = new Vector<CorporateAction>();
            if (!(response.equals("1") || response.equals("2"))) {
                // For "37", each record's text is handed whole to the CorporateAction constructor,
                // and every record gets the same last-update value from before the '#'.
                Tokenizer2 tokenizer = Tokenizers.tokenize(response, "#");
                String lastUpdate = tokenizer.nextToken();
                Tokenizer2 tokenizer2 = Tokenizers.tokenize(tokenizer.nextToken(), "|");
                while (tokenizer2.hasMoreTokens()) {
                    String str = tokenizer2.nextToken();
                    CorporateAction corporateAction = new CorporateAction(str);
                    corporateAction.setLastUpdate(lastUpdate);
                    ret.add(corporateAction);
                    
                }
            }
        } else if (reqID.equals("38")) {
        	ret = new Vector<CorporateAction>();
            if (!(response.equals("1") || response.equals("2"))) {
                Tokenizer2 tokenizer = Tokenizers.tokenize(response, "#");
                String lastUpdate = tokenizer.nextToken();
                Tokenizer2 tokenizer2 = Tokenizers.tokenize(tokenizer.nextToken(), "|");
                while (tokenizer2.hasMoreTokens()) {
                    String record = tokenizer2.nextToken();
                    // Each "38" record holds six ';'-separated fields in a fixed order: symbol,
                    // stock name, date, period, content, remarks. For example, "S;N;D;P;C;R" fills
                    // them in that order.
                    Tokenizer2 tokenzier3 = Tokenizers.tokenize(record, ";");
                    CorporateAction cEvent = new CorporateAction();
                    cEvent.setLastUpdate(lastUpdate);
                    cEvent.setSymbol(tokenzier3.nextToken());
                    cEvent.setStockName(tokenzier3.nextToken());
                    cEvent.setDate(tokenzier3.nextToken());
                    cEvent.setPeriod(tokenzier3.nextToken());
                    cEvent.setContent(tokenzier3.nextToken());
                    cEvent.setRemarks(tokenzier3.nextToken());
                    ret.add(cEvent);
                    
                }
            }
        }
        return ret;
    }
    
    /* (non-Javadoc)
     * @see com.valletro.dzh.BaseActivity#onDataReceived(java.lang.String, java.util.List)
     */
    @Override
    public void onDataReceived(String reqID, List<?> data) {
    	// Request "37" rebuilds the sectioned month list and request "38" rebuilds the result
    	// list, each after requestData has parsed the reply.
    	if (reqID.equals("37")){
    		// Clearing first means an empty reply leaves no stale events behind.
    		allEvents.clear();
	        if (data != null && data.size() > 0) {
	        	// The unchecked cast holds because requestData returns only CorporateAction lists
	        	// for "37".
	        	allEvents.addAll((Collection<? extends CorporateAction>) data);
		        listViewEvent = (ListView) findViewById(R.id.list_view_event);
	        	// Order matters here: the map must exist before dateKeys is taken from it, and
	        	// both must exist before the sections are built and computeScrollPosition counts
	        	// rows.
	        	groupByDate(allEvents);
	        	dateKeys = sortedDateKeys();
	    		// A new sectioned adapter is set on the list on each non-empty reply, with one
	    		// CorporateEventAdapter section per date, headed by that date key.
	    		sectionAdapter = new SectionedAdapter(this,R.layout.list_item_header);
	        	sections = new CorporateEventAdapter[dateKeys.length];
	        	listViewEvent.setAdapter(sectionAdapter);
	   			for (int i = 0; i < dateKeys.length; i++){
	   				sections[i] = new CorporateEventAdapter(this,eventsByDate.get(dateKeys[i]),reqID);
	   				sectionAdapter.addSection(dateKeys[i], sections[i]);
	   			}
	   			computeScrollPosition();
		        // Scrolls so that today's header is the first visible row, or to the top when
		        // today has no events.
		        listViewEvent.setSelection(scrollPosition);
	        }else if (sectionAdapter != null){
	        	// An empty reply empties the existing adapter. If no adapter was ever made, there
	        	// is nothing to clear.
	        	sectionAdapter.clear();
	        }
	        if (sectionAdapter != null){
	        	sectionAdapter.notifyDataSetChanged();
	        }
    	}else if (reqID.equals("38")){
    		resultEvents.clear();
    		// A new adapter is created on every results reply and attached to the list once the
    		// list has been found.
    		resultAdapter = new CorporateEventAdapter(this,resultEvents,"38");
	        if (data != null && data.size() > 0) {
		        resultEvents.addAll((Collection<? extends CorporateAction>) data);
		       	// The first record is read only after the list is known to be non-empty.
		       	CorporateAction standardCd = resultEvents.get(0);
		        listViewResult = (ListView) findViewById(R.id.list_view_result);
		        // addHeaderView adds a new header on every call, so the flag keeps the header to a
		        // single instance across replies. textHeader and textLastUpdate are bound only
		        // inside this block.
		        if (!headerAdded){
		        	MWinner mApplication = (MWinner) getApplication();
					resetIdleTimer();
		            LayoutInflater inflater = LayoutInflater.from(this);
		            View view = inflater.inflate(R.layout.list_item_header, null);
		            textHeader = (TextView) view.findViewById(R.id.text_view_header);
		            textLastUpdate = (TextView) view.findViewById(R.id.text_view_last_update);
		            listViewResult.addHeaderView(view);
		            headerAdded = true;
		        }
		        // The header is shown again here because an earlier empty reply may have hidden
		        // it.
		        headerLayout = listViewResult.findViewById(R.id.layout_list_item_header);
		        headerLayout.setVisibility(View.VISIBLE);
		        listViewResult.setHeaderDividersEnabled(true);
		        // The header text and the last-update text are taken from the first record only.
		        textHeader.setText(standardCd.getHeader());
		        textLastUpdate.setText(standardCd.getLastUpdate());
		        listViewResult.setAdapter(resultAdapter);
    			textRaTitle.setVisibility(View.VISIBLE);
	        }else {
	           	// For an empty reply, the list gets the new empty adapter and the header is
	           	// hidden. Both references may still be null if no non-empty reply has arrived yet.
	           	ListView listView = this.listViewResult;
	           	if (listView != null) {
	           		listView.setHeaderDividersEnabled(false);
	           		listView.setAdapter(resultAdapter);
	           	}
	           	View view2 = this.headerLayout;
	           	if (view2 != null) {
	           		view2.setVisibility(View.GONE);
	           	}
	         }
           	// Runs in both branches, so the list redraws with the new, possibly empty, adapter.
           	resultAdapter.notifyDataSetChanged();
    	}
    }
    
    /* (non-Javadoc)
     * @see com.valletro.dzh.BaseActivity#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // The base class handles the click first; the two tab buttons and the month row are then
        // routed here.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.button_all_events) {
        		selectedTab = 0;
        		switchTab(selectedTab);
        } else if (id == R.id.button_result_announce) {
        		selectedTab = 1;
				switchTab(selectedTab);
        } else if (id == R.id.layout_type) {
        		// Tapping the month row opens the spinner's drop-down, as if the spinner itself
        		// had been tapped.
        		spinnerType.performClick();
        }
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MWinner mApplication = (MWinner) getApplication();
		// Without a server address, the activity sends the user to the main menu with code 101 and
		// builds no views.
		if (mApplication.getServerAddress() == null){
			AppUtils.openMainMenu(this,101,false);
		}else{
	        setContentView(R.layout.corporate_events);
	        super.initViews();
	        buttonAllEvents = (ToggleButton) findViewById(R.id.button_all_events);
	        buttonAllEvents.setOnClickListener(this);
	        buttonResultAnnounce = (ToggleButton) findViewById(R.id.button_result_announce);
	        buttonResultAnnounce.setOnClickListener(this);
	        textAllEvents = (TextView) findViewById(R.id.text_view_all_events);
	        textResultAnnounce = (TextView) findViewById(R.id.text_view_result_announce);
	        
	        textRaTitle = (TextView) findViewById(R.id.text_view_ra_title);
	        
	        months = getRecentMonths();
	        spinnerType = (Spinner) findViewById(R.id.spinner_type);
	        monthAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, months);
	        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spinnerType.setAdapter(monthAdapter);
	        // The listener is set before setSelection(3), but onItemSelected ignores position 3
	        // because selectedMonthIndex is already 3, so no second request is sent.
	        spinnerType.setOnItemSelectedListener(this);
	        spinnerType.setSelection(selectedMonthIndex);
	        layoutType = findViewById(R.id.layout_type);
	        layoutType.setOnClickListener(this);
	        textMonth = (TextView) findViewById(R.id.text_view_month);
	        // Index 3 is the current month from getRecentMonths.
	        textMonth.setText(months.get(3));
	        selectedMonth = months.get(3);
	        inputText = (EditText) findViewById(R.id.edit_text_input);
	        inputText.setOnKeyListener(this);
	        layoutAllEvents = findViewById(R.id.layout_all_events);
	        layoutResultAnnounce = findViewById(R.id.layout_result_announce);
	        
		    // Both lists are created once here and are afterwards only cleared and refilled by
		    // onDataReceived.
		    allEvents = new Vector<CorporateAction>();
		    resultEvents = new Vector<CorporateAction>();
		    
            // selectedTab starts at 0, so the screen opens on all events with currentTab 1, which
            // the first request below then carries.
            switchTab(selectedTab);
	       	loadingDialog.show();
	         
	   		// The first load asks for the current month's events with the current tab and the
	   		// initial empty search keyword.
	   		requestTask = new RequestTask();      
	        requestTask.execute(new String[] {
	        		"37",
	        		DataFeed.getCorporateEventListUrl(settings.getLanguage(), selectedMonth, currentTab,searchKeyword)
	        });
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
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

    }

    /* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView, android.view.View, int, long)
     */
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        // Reloads only when the month actually changes. This also skips the callback that the
        // setSelection calls fire for a position that is already selected.
        if (selectedMonthIndex != position) {
            selectedMonthIndex = position;
            spinnerType.setSelection(position);
            textMonth.setText(months.get(selectedMonthIndex));
            // Zeroed so that computeScrollPosition starts its count afresh for the new month.
            scrollPosition = 0;
            loadingDialog.show();
    		requestTask = new RequestTask();
    		requestTask.execute(new String[] { "37",
    				DataFeed.getCorporateEventListUrl(settings.getLanguage(), months.get(selectedMonthIndex), currentTab,searchKeyword)
    		});
        }
    }

    /* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android.widget.AdapterView)
     */
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /* (non-Javadoc)
     * @see android.view.View.OnKeyListener#onKey(android.view.View, int, android.view.KeyEvent)
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Any Enter key event runs a result-announcement search with an empty month string.
        // Returning false lets the EditText handle the key as well.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
    		searchKeyword = inputText.getText().toString().trim();
    		// Empty input is sent as "0"; otherwise the text is formatted with the "00000" pattern
    		// through AppUtils.formatString.
    		searchKeyword = (searchKeyword.equals("") ? "0" : AppUtils.formatString(searchKeyword, "00000"));
        	loadingDialog.show();
        	requestTask = new RequestTask();
    		requestTask.execute(new String[] { "38",
    				DataFeed.getCorporateEventListUrl(settings.getLanguage(), "", currentTab,searchKeyword)
    		});
    		super.applyAdSettings(2,false);
        }
        return false;
    }
}
