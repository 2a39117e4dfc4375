/*
 * Shows a month calendar of upcoming listings and, below or in place of it, the listings for one
 * day or a whole month, all from one remote feed. Each navigation step moves calendarModel, copies
 * its 6x7 dayGrid into calendarCells, refreshes the grid and title, then fires RequestTask with
 * code "39" for the new year and month. requestData turns the raw response into Security objects,
 * and onDataReceived regroups them by date string for the current viewMode. Shared state is
 * allItems, the two date maps, selectedItems and selectedDate, which every handler reads and
 * rewrites in turn.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.abci.hk.R;

import app.common.AppUtils;
import app.common.MonthGrid;
import app.common.ResourceMappings;
import com.valletro.android.DataFeed;
import app.quote.ListingOptions;
import app.quote.Security;
import app.ui.adapter.CalendarAdapter;
import app.ui.adapter.IpoCalendarAdapter;
import app.ui.adapter.SectionedAdapter;

import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

import java.text.ParseException;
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

public class IPOCalendarActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	// 0, calendar; 1, list
	private int viewMode = 0;

	private ImageButton previousButton;
	private ImageButton nextButton;
	private CheckedTextView listTextView;
	private CheckedTextView todayTextView;
	private CheckedTextView monthTextView;

	private GridView calendarGrid;

	private CalendarAdapter calendarAdapter;
	private TextView titleTextView;
	private View weekLayout;

	/**
	 * Holds calendarModel's year and month, copied by updateYearMonth and passed to every feed
	 * request.
	 */
	private int year;
	/**
	 * Stored one-based (January is 1), unlike calendarModel.getMonth(), which updateTitle and
	 * formatDate take zero-based.
	 */
	private int month;

	private ListView listView;
	/**
	 * Holds the feed result for the shown month and is refilled in place on each response.
	 */
	private List<Security> allItems;
	/**
	 * Backs monthAdapter, so it is cleared and refilled in place rather than replaced.
	 */
	private List<Security> selectedItems;
	/**
	 * Maps every date string in allItems to its listings and drives event-day marks and day
	 * selection in calendar mode.
	 */
	private Map<String, List<Security>> allItemsByDate;
	/**
	 * Restricted to the shown month and used only to build list-mode sections.
	 */
	private Map<String, List<Security>> monthItemsByDate;
	private IpoCalendarAdapter[] dayAdapters;
	private IpoCalendarAdapter monthAdapter;
	private SectionedAdapter headerAdapter;
	/**
	 * Row index of today's header in the sectioned list, or 0 when today has no listings.
	 */
	private int todayPosition;

	/**
	 * Holds a yyyy-MM-dd key into the date maps, or "" when the shown month is not today's month,
	 * so no day matches.
	 */
	private String selectedDate;
	// date
	private String[] dates;

	// date format
	private String dateFormat = "yyy-MM-dd";

	private MonthGrid calendarModel;
	private List<ListingOptions> calendarCells;
	/**
	 * Rows and columns of the month view, replaced by calendarModel.getCells() after each month
	 * change.
	 */
	private ListingOptions[][] dayGrid = new ListingOptions[6][7];
	/**
	 * Today's yyyy-MM, fixed at onCreate and compared against the shown month to decide whether
	 * today stays selected.
	 */
	private String todayMonth;

	private String currentYearMonth;
	private String selectedMonth;

	/**
	 * Parses both strings with the yyyy-MM pattern and compares only their Calendar.MONTH fields.
	 * If a parse throws, the months already read are kept and unread ones stay 0, so a failure on
	 * the first string returns true.
	 */
	private boolean isSameMonth(String s1, String s2) {
		int month1 = 0;
		int month2 = 0;

		try {
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");

			calendar.setTime(sdf.parse(s1));
			month1 = calendar.get(Calendar.MONTH);
			calendar.setTime(sdf.parse(s2));

			month2 = calendar.get(Calendar.MONTH);
		} catch (Exception e) {

		}

		return (month1 == month2);
	}

	private String formatNow(String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date());
	}

	/**
	 * Because keys are yyyy-MM-dd strings, a plain lexical sort also puts them in calendar order.
	 */
	private String[] getSortedDateKeys() {
		String[] dates = new String[monthItemsByDate.size()];
		Object[] temps = monthItemsByDate.keySet().toArray();

		for (int i = 0; i < temps.length; i++) {
			dates[i] = (String) temps[i];
		}

		Arrays.sort(dates);
		return dates;
	}

	/**
	 * month is zero-based as Calendar expects, and the result is a yyyy-MM-dd key matching the map
	 * keys.
	 */
	private String formatDate(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(calendar.getTime());
	}

	/**
	 * Uses the year field with calendarModel's zero-based month, giving the yyyy-MM compared with
	 * todayMonth.
	 */
	private String formatYearMonth() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, calendarModel.getMonth());

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		return sdf.format(calendar.getTime());
	}

	/**
	 * Counts rows above today's section: each earlier date adds its listing count plus one header
	 * row. For example, if two earlier dates hold 3 and 2 listings, the result is 5 + 2 = 7. Needs
	 * dates and monthItemsByDate from the same rebuild.
	 */
	private int findTodayPosition() {
		todayPosition = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String s = sdf.format(new Date());
		int i;
		if (monthItemsByDate.containsKey(s)) {
			int j = 0;
			for (i = 0; i < dates.length; i++) {
				if (!dates[i].equals(s)) {
					j++;
					List<Security> tmpList = monthItemsByDate.get(dates[i]);
					todayPosition += tmpList.size();
				} else {
					break;
				}
			}
			// j is the number of earlier section headers, added to the summed listing rows.
			i = todayPosition + j;
		} else {
			i = 0;
		}
		todayPosition = i;

		return todayPosition;
	}

	/**
	 * Returns Calendar.DAY_OF_WEEK, 1 for Sunday to 7, so callers subtract 1 to index the
	 * day_of_week array.
	 */
	private int getDayOfWeek(String date) {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

		try {
			calendar.setTime(formatter.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// On a parse failure the calendar keeps the current time, so today's weekday is returned.
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * Keeps only items in the shown month, grouped by their getListDate() date string. The map is
	 * replaced on every call, and a null list leaves it empty.
	 */
	private void groupItemsOfMonth(List<Security> securityVector) {
		currentYearMonth = formatYearMonth();
		monthItemsByDate = new HashMap<String, List<Security>>();

		if (securityVector != null) {
			for (int i = 0; i < securityVector.size(); i++) {
				Security security = securityVector.get(i);
				String date = security.getListDate();

				if (!isSameMonth(currentYearMonth, date)) {
					continue;
				}

				if (!monthItemsByDate.containsKey(date)) {
					List<Security> tmpList = new ArrayList<Security>();
					tmpList.add(security);
					monthItemsByDate.put(date, tmpList);
				} else {
					monthItemsByDate.get(date).add(
							security);
				}
			}
		}
	}

	/**
	 * Like groupItemsOfMonth but without the month filter, so neighbouring-month days shown in the
	 * grid can also be marked.
	 */
	private void groupItemsByDate(List<Security> securityVector) {
		allItemsByDate = new HashMap<String, List<Security>>();

		if (securityVector != null) {
			for (int i = 0; i < securityVector.size(); i++) {
				Security security = securityVector.get(i);
				String date = security.getListDate();

				if (!allItemsByDate.containsKey(date)) {
					List<Security> tmpList = new ArrayList<Security>();
					tmpList.add(security);
					allItemsByDate.put(date, tmpList);
				} else {
					allItemsByDate.get(date).add(
							security);
				}
			}
		}
	}

	/**
	 * Appends to calendarCells without clearing it, so callers clear it first. The adapter holds
	 * this same list, so it is refilled in place rather than replaced. Cells with an entry in
	 * allItemsByDate are marked as event days. getMonth() is passed as the month and
	 * getDayOfMonth() as the day.
	 */
	private List<ListingOptions> buildCalendarCells() {
		for (int i = 0; i < dayGrid.length; i++) {
			for (int j = 0; j < dayGrid[i].length; j++) {
				String date = formatDate(calendarModel.getYear(),
						dayGrid[i][j].getMonth(), dayGrid[i][j].getDayOfMonth());

				if (allItemsByDate != null && allItemsByDate.containsKey(date)) {
					dayGrid[i][j].setEventDay(true);
				}

				// The sixth row is kept only when its first cell is in the shown month, so the
				// grid holds 35 or 42 cells.
				if (i == 5) {
					if (dayGrid[5][0].isThisMonth()) {
						calendarCells.add(dayGrid[i][j]);
					}
				} else {
					calendarCells.add(dayGrid[i][j]);
				}
			}
		}
		return calendarCells;
	}

	/**
	 * Language 0 uses a month name from the zero-based array; 1 and 2 build year, suffix,
	 * one-based month and suffix. Any other value leaves the title as it was.
	 */
	private void updateTitle(int year, int month) {
		int lang = settings.getLanguage();
		String s;
		switch (lang) {
		case 0:
			s = getResources().getStringArray(R.array.month)[month]
					+ " "
					+ year;
			titleTextView.setText(s);
			break;
		case 1:
			s = year
					+ getString(R.string.ipo_calendar_title_text_year)
					+ (month + 1)
					+ getString(R.string.ipo_calendar_title_text_month);
			titleTextView.setText(s);
			break;
		case 2:
			s = year
					+ getString(R.string.ipo_calendar_title_text_year)
					+ (month + 1)
					+ getString(R.string.ipo_calendar_title_text_month);
			titleTextView.setText(s);
			break;
		}
	}

	private void updateYearMonth() {
		// Must run after every calendarModel move and before a request is built, or the feed is
		// asked for the old month.
		this.year = calendarModel.getYear();
		this.month = calendarModel.getMonth() + 1;
	}

	@Override
	public List<?> requestData(String appCode, String response) {
		// Only code "39" is parsed here; other codes return null.
		if (appCode.equals("39")) {
			List<Security> securities = new Vector<Security>();
			// A bare "1" or "2" response yields an empty list rather than parsed records.
			if (response.equals("1") || response.equals("2")) {
				return securities;
			}

			String s = response;
			// Drops everything from the last '#' onward before splitting.
			int index = s.lastIndexOf("#");
			if (index != -1) {
				s = s.substring(0, index);
			}

			// Records are split on '|' and fields on ';'. For example "A;B;C|D;E;F" gives two
			// listings, the first with date A, note B and name C.
			Tokenizer2 tokens = Tokenizers.tokenize(s, "|");
			while (tokens.hasMoreTokens()) {
				Tokenizer2 fields = Tokenizers.tokenize(tokens.nextToken(), ";");

				Security security = new Security();
				security.setListDate(fields.nextToken());
				security.setNote(fields.nextToken());
				security.setName(fields.nextToken());

				securities.add(security);
			}

			return securities;
		}

		// Reached for any code other than "39".
		return null;
	}

	@Override
	public void onDataReceived(final String appCode, final List<?> items) {
		if (appCode.equals("39")) {
			// Calendar mode rebuilds the date map, the selected day's list and the event-day marks
			// on the grid.
			if (viewMode == 0) {
				allItems.clear();
				if (items != null && items.size() > 0) {
					allItems.addAll((Collection<? extends Security>) items);
					groupItemsByDate(allItems);

					selectedItems.clear();
					// If selectedDate is "" or has no listings, the day list stays empty.
					if (allItemsByDate.get(selectedDate) != null) {
						selectedItems.addAll(allItemsByDate
								.get(selectedDate));
					} else {
						selectedItems.clear();
					}

					// buildCalendarCells appends, so the shared list is emptied first to avoid
					// duplicate cells.
					calendarCells.clear();
					buildCalendarCells();
					calendarAdapter.notifyDataSetChanged();
				} else {
					selectedItems.clear();
				}

				monthAdapter.notifyDataSetChanged();
			} else if (viewMode == 1) {
				allItems.clear();
				if (items != null && items.size() > 0) {
					allItems.addAll((Collection<? extends Security>) items);
					groupItemsOfMonth((allItems));

					dates = getSortedDateKeys();
					headerAdapter = new SectionedAdapter(
							IPOCalendarActivity.this,
							R.layout.list_item_header);
					dayAdapters = new IpoCalendarAdapter[dates.length];
					listView.setAdapter(headerAdapter);

					for (int i = 0; i < dates.length; i++) {
						dayAdapters[i] = new IpoCalendarAdapter(
								IPOCalendarActivity.this,
								monthItemsByDate.get(dates[i]), settings);

						String[] day_of_week = getResources().getStringArray(
								R.array.day_of_week);

						headerAdapter.addSection(day_of_week[getDayOfWeek(dates[i])-1]
										+ ";" + dates[i], dayAdapters[i]);
					}

					headerAdapter.notifyDataSetChanged();

					// Must follow the rebuild of dates, because findTodayPosition walks that
					// sorted array.
					findTodayPosition();

					listView.setSelection(todayPosition);
				} else {
					headerAdapter.clear();
					headerAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Event goes here.
	 */
	@Override
	public void onClick(View v) {
		String pageId;
		switch (v.getId()) {
		case R.id.checked_textview_month:
			// Switching back to the month view refetches the month and also refills selectedItems
			// at once from the month map.
			viewMode = 0;
			weekLayout.setVisibility(View.VISIBLE);
			monthTextView.setChecked(true);
			monthTextView.setClickable(false);
			listTextView.setChecked(false);
			listTextView.setClickable(true);
			calendarGrid.setVisibility(View.VISIBLE);

			listView.setAdapter(monthAdapter);

			loadingDialog.show();
			requestTask = new RequestTask();
			requestTask.execute(new String[] {
					"39",
					DataFeed.getIPOCalendarListUrl(settings.getLanguage(), year,
							month) });
			listView.setAdapter(monthAdapter);

			selectedItems.clear();
			// monthItemsByDate is only set once list mode or a list-mode response has run.
			if (monthItemsByDate.get(selectedDate) != null) {
				selectedItems
						.addAll(monthItemsByDate.get(selectedDate));
			}

			monthAdapter.notifyDataSetChanged();

			pageId = AppUtils.getLayoutSuffix(
					getApplication(), settings.getLanguage(),
					false, true, true)
					+ "ipocalendar_month";
			AppUtils.noopContext(this, pageId);
			super.setPageName(pageId);

			break;
		case R.id.checked_textview_list:
			viewMode = 1;
			weekLayout.setVisibility(View.GONE);
			listTextView.setChecked(true);
			listTextView.setClickable(false);
			monthTextView.setChecked(false);
			monthTextView.setClickable(true);
			calendarGrid.setVisibility(View.GONE);

			// Regroups from the items already loaded, with no new request.
			groupItemsOfMonth(allItems);

			dates = getSortedDateKeys();
			headerAdapter = new SectionedAdapter(IPOCalendarActivity.this,
					R.layout.list_item_header);
			dayAdapters = new IpoCalendarAdapter[dates.length];
			listView.setAdapter(headerAdapter);

			for (int i = 0; i < dates.length; i++) {
				dayAdapters[i] = new IpoCalendarAdapter(
						IPOCalendarActivity.this,
						monthItemsByDate.get(dates[i]), settings);

				String[] day_of_week = getResources().getStringArray(
						R.array.day_of_week);

				headerAdapter.addSection(day_of_week[getDayOfWeek(dates[i])-1]
						+ ";" + dates[i], dayAdapters[i]);
			}

			headerAdapter.notifyDataSetChanged();

			findTodayPosition();

			listView.setSelection(todayPosition);

			pageId = AppUtils.getLayoutSuffix(
					getApplication(), settings.getLanguage(),
					false, true, true)
					+ "ipocalendar_list";
			AppUtils.noopContext(this, pageId);
			super.setPageName(pageId);

			break;
		case R.id.checked_textview_today:
			// Moves the model back to the current month and selects today before refetching.
			this.calendarModel.resetToToday();
			this.dayGrid = this.calendarModel.getCells();
			this.calendarCells.clear();
			buildCalendarCells();
			this.calendarAdapter.notifyDataSetChanged();

			updateYearMonth();
			updateTitle(calendarModel.getYear(), calendarModel.getMonth());
			selectedDate = formatNow(dateFormat);
			loadingDialog.show();
			requestTask = new RequestTask();
			requestTask.execute(new String[] {
					"39",
					DataFeed.getIPOCalendarListUrl(settings.getLanguage(), year,
							month) });

			break;
		case R.id.image_button_previous:
			this.calendarModel.previousMonth();
			this.dayGrid = this.calendarModel.getCells();
			this.calendarCells.clear();
			buildCalendarCells();
			this.calendarAdapter.notifyDataSetChanged();
			updateTitle(calendarModel.getYear(), calendarModel.getMonth());

			updateYearMonth();

			// Same sequence as the next-month case: move, rebuild cells, retitle, update year and
			// month, reset selection, request.
			selectedMonth = formatYearMonth();
			// Today stays selected only while the shown month is today's month.
			if (todayMonth.equals(selectedMonth)) {
				selectedDate = formatNow(dateFormat);
			} else {
				selectedDate = "";
			}
			loadingDialog.show();
			requestTask = new RequestTask();
			requestTask.execute(new String[] {
					"39",
					DataFeed.getIPOCalendarListUrl(settings.getLanguage(), year,
							month) });

			break;
		case R.id.image_button_next:
			this.calendarModel.nextMonth();
			this.dayGrid = this.calendarModel.getCells();
			this.calendarCells.clear();
			buildCalendarCells();
			this.calendarAdapter.notifyDataSetChanged();

			updateTitle(calendarModel.getYear(), calendarModel.getMonth());

			updateYearMonth();

			selectedMonth = formatYearMonth();
			if (todayMonth.equals(selectedMonth)) {
				selectedDate = formatNow(dateFormat);
			} else {
				selectedDate = "";
			}

			loadingDialog.show();
			requestTask = new RequestTask();
			requestTask.execute(new String[] {
					"39",
					DataFeed.getIPOCalendarListUrl(settings.getLanguage(), year,
							month) });

			break;
		default:
			super.onClick(v);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a server address, the main menu opens and none of the views or requests below
		// are set up.
		if (((MWinner) getApplication()).getServerAddress() == null) {
			AppUtils.openMainMenu(this, 101, false);
		} else {
			setContentView(R.layout.ipo_calendar);
			super.initViews();

			previousButton = (ImageButton) findViewById(R.id.image_button_previous);
			previousButton.setOnClickListener(this);
			nextButton = (ImageButton) findViewById(R.id.image_button_next);
			nextButton.setOnClickListener(this);
			listTextView = (CheckedTextView) findViewById(R.id.checked_textview_list);
			listTextView.setOnClickListener(this);
			todayTextView = (CheckedTextView) findViewById(R.id.checked_textview_today);
			todayTextView.setOnClickListener(this);
			monthTextView = (CheckedTextView) findViewById(R.id.checked_textview_month);
			monthTextView.setOnClickListener(this);
			monthTextView.setChecked(true);
			monthTextView.setClickable(false);
			titleTextView = (TextView) findViewById(R.id.text_view_date);
			weekLayout = findViewById(R.id.layout_week);

			this.calendarModel = new MonthGrid();
			// The cells list is created and filled before the adapter so the adapter wraps the
			// already-filled list. allItemsByDate is still null here, so no event days are marked
			// until the first response.
			this.calendarCells = new ArrayList();
			this.dayGrid = this.calendarModel.getCells();
			buildCalendarCells();
			this.calendarAdapter = new CalendarAdapter(this, this.calendarCells,
					settings.getTheme());
			calendarGrid = (GridView) findViewById(R.id.gridView_calendar);
			calendarGrid.setOnItemClickListener(this);
			calendarGrid.setAdapter(this.calendarAdapter);

			updateTitle(calendarModel.getYear(), calendarModel.getMonth());

			listView = (ListView) findViewById(R.id.list_view_ipo);
			allItems = new Vector<Security>();
			selectedItems = new Vector<Security>();
			monthAdapter = new IpoCalendarAdapter(IPOCalendarActivity.this,
					selectedItems, settings);
			listView.setAdapter(monthAdapter);
			// Starts with today selected, so the first response fills the day list for today.
			selectedDate = formatNow(dateFormat);
			todayMonth = formatNow("yyyy-MM");

			// Sets year and month before building the first request URL.
			updateYearMonth();
			loadingDialog.show();
			requestTask = new RequestTask();
			requestTask.execute(new String[] {
					"39",
					DataFeed.getIPOCalendarListUrl(settings.getLanguage(), year,
							month) });
			String pageId = AppUtils.getLayoutSuffix(
					getApplication(), settings.getLanguage(),
					false, true, true)
					+ "ipocalendar_month";
			AppUtils.noopContext(this, pageId);
			super.setPageName(pageId);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter's item count, used as the loop bound when restyling cells below.
		int childCount = parent.getCount();

		updateYearMonth();

		// The position indexes calendarCells directly because the grid adapter wraps this list.
		ListingOptions cell = calendarCells.get(position);
		if (!cell.isThisMonth()) {
			// A cell outside the shown month with a day above 15 belongs to the previous month
			// (leading row) and one below 15 to the next month (trailing rows). Day 15 itself does
			// nothing.
			if (cell.getDayOfMonth() > 15) {
				this.calendarModel.previousMonth();
				this.dayGrid = this.calendarModel.getCells();
				this.calendarCells.clear();
				buildCalendarCells();
				this.calendarAdapter.notifyDataSetChanged();

				updateTitle(calendarModel.getYear(), calendarModel.getMonth());

				updateYearMonth();

				selectedMonth = formatYearMonth();
				if (todayMonth.equals(selectedMonth)) {
					selectedDate = formatNow(dateFormat);
				} else {
					selectedDate = "";
				}
				loadingDialog.show();
				requestTask = new RequestTask();
				requestTask.execute(new String[] {
						"39",
						DataFeed.getIPOCalendarListUrl(settings.getLanguage(),
								year, month) });
			} else if (cell.getDayOfMonth() < 15) {
				this.calendarModel.nextMonth();
				this.dayGrid = this.calendarModel.getCells();
				this.calendarCells.clear();
				buildCalendarCells();
				this.calendarAdapter.notifyDataSetChanged();

				updateTitle(calendarModel.getYear(), calendarModel.getMonth());

				updateYearMonth();

				selectedMonth = formatYearMonth();
				if (todayMonth.equals(selectedMonth)) {
					selectedDate = formatNow(dateFormat);
				} else {
					selectedDate = "";
				}
				loadingDialog.show();
				requestTask = new RequestTask();
				requestTask.execute(new String[] {
						"39",
						DataFeed.getIPOCalendarListUrl(settings.getLanguage(),
								year, month) });
			}
		} else {
			TextView dateTextView;
			View child;
			// Built from the field year and the model's zero-based month, so it matches the keys
			// in allItemsByDate.
			String date = formatDate(year, calendarModel.getMonth(),
					cell.getDayOfMonth());
			selectedDate = date;

			selectedItems.clear();
			if (allItemsByDate != null && allItemsByDate.get(date) != null) {
				selectedItems.addAll(allItemsByDate.get(date));
			}

			monthAdapter.notifyDataSetChanged();

			// The clicked cell gets the event background, cells flagged today get the today
			// background, and all others the plain date background.
			for (int i = 0; i < childCount; i++) {
				child = parent.getChildAt(i);
				ListingOptions calendar = calendarCells.get(i);
				dateTextView = (TextView) child.findViewById(R.id.text_date);
				if (i == position) {
					dateTextView.setBackgroundResource(ResourceMappings.eventBoxBackgrounds[settings.getTheme()]);
				} else if (calendar.isToday()) {
					dateTextView
							.setBackgroundResource(ResourceMappings.todayBackgrounds[settings.getTheme()]);
				} else {
					dateTextView.setBackgroundResource(ResourceMappings.dateBackgrounds[settings.getTheme()]);
				}
			}
		}
	}
}
