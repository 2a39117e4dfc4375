/*
 * Static lookup tables read by position: Android resource ids for colors, drawables, strings, view
 * ids and string arrays, literal ARGB colors, language codes and chart parameter strings. Many
 * two-element tables hold a base resource at index 0 and the resource named with _dark at index 1,
 * so a single index picks the matching variant across all of them. Several other tables hold the
 * same pair in reverse order, so the same index yields the opposite member. With no methods,
 * meaning comes only from order, and inserting or reordering an entry shifts what every existing
 * index returns.
 */
package app.common;

public class ResourceMappings {
	
	/**
	 * Three ints falling by one per step, so index 0 holds the largest value; colorRampSecondary
	 * and colorRampTertiary follow the same descending pattern from other starting values.
	 */
	public static final int[] colorRampPrimary = {201, 200, 199};
	
	public static final int[] colorRampSecondary = {204, 203, 202};
	
	public static final int[] colorRampTertiary = {230, 229, 228};
	
	/**
	 * Two rows, each the reverse of the other, so switching the row index swaps which value comes
	 * first: priceColorSchemes[0][0] is 2 while priceColorSchemes[1][0] is 1.
	 */
	public static final int[][] priceColorSchemes = {
		{2, 1},
		{1, 2}};
	
	/**
	 * One row holding a single value, so only defaultSelection[0][0] exists; a second index of 1
	 * throws ArrayIndexOutOfBoundsException, unlike sideSelection below, whose only row holds two
	 * values.
	 */
	public static final int[][] defaultSelection = {
		{1}};
	
	public static final int[][] sideSelection = {
		{1, 2}};
	
	/**
	 * Fixed order: index 0 is "en", 1 is "sc", 2 is "tc"; languageIndexMap and the three-entry
	 * banner zone tables share this length of three.
	 */
	public static final String[] languageCodes = {
		"en", "sc", "tc"};
	
	/**
	 * Keeps 0 and swaps 1 with 2: languageIndexMap[1] is 2 and languageIndexMap[2] is 1. Applying
	 * it twice returns the starting index, so the table is its own inverse and converts in either
	 * direction between the two orderings.
	 */
	public static final int[] languageIndexMap = {0, 2, 1};
	
	/**
	 * Index 0 is white and index 1 black; blackWhiteColors below holds the same pair reversed, so
	 * index 0 yields white here and black there.
	 */
	public static final int[] whiteBlackColors = {
		com.valletro.abci.hk.R.color.white_color,
		com.valletro.abci.hk.R.color.black_color};
	
	public static final int[] blackWhiteColors = {
		com.valletro.abci.hk.R.color.black_color,
		com.valletro.abci.hk.R.color.white_color};	
	
	/**
	 * Base color at index 0 and the _dark color at index 1; the select, corporate events and
	 * corporate events select tables below share this layout.
	 */
	public static final int[] relatedWarrantColors = {
		com.valletro.abci.hk.R.color.basic_fundamentals_related_warrant_color,
		com.valletro.abci.hk.R.color.basic_fundamentals_related_warrant_color_dark};
	
	public static final int[] relatedWarrantSelectColors = {
		com.valletro.abci.hk.R.color.basic_fundamentals_related_warrant_select_color,
		com.valletro.abci.hk.R.color.basic_fundamentals_related_warrant_select_color_dark};	
	
	public static final int[] corporateEventsColors = {
			com.valletro.abci.hk.R.color.corporate_events_color,
			com.valletro.abci.hk.R.color.corporate_events_color_dark};
		
	public static final int[] corporateEventsSelectColors = {
		com.valletro.abci.hk.R.color.corporate_events_select_color,
		com.valletro.abci.hk.R.color.corporate_events_select_color_dark};	
	
	/**
	 * Row 0 holds the base green and red pair and row 1 the dark_theme pair; within a row, index 0
	 * is green and 1 red, while downUpColorSchemes keeps the same rows with the columns swapped,
	 * so the choice of table decides which direction is drawn in green.
	 */
	public static final int[][] upDownColorSchemes = {
		{com.valletro.abci.hk.R.color.green_color, com.valletro.abci.hk.R.color.red_color},
		{com.valletro.abci.hk.R.color.dark_theme_green_color, com.valletro.abci.hk.R.color.dark_theme_red_color}};
	
	public static final int[][] downUpColorSchemes = {
		{com.valletro.abci.hk.R.color.red_color, com.valletro.abci.hk.R.color.green_color},
		{com.valletro.abci.hk.R.color.dark_theme_red_color, com.valletro.abci.hk.R.color.dark_theme_green_color}};
	
	/**
	 * Green then red; indicesBarReversedColors holds red then green, so the same index gives
	 * opposite colors from the two tables.
	 */
	public static final int[] indicesBarColors = {
		com.valletro.abci.hk.R.color.indices_bar_green_color,
		com.valletro.abci.hk.R.color.indices_bar_red_color};
	
	public static final int[] indicesBarReversedColors = {
		com.valletro.abci.hk.R.color.indices_bar_red_color,
		com.valletro.abci.hk.R.color.indices_bar_green_color};
	
	/**
	 * Index 0 pairs a green up arrow here with a red down arrow in stockArrowDownIcons, and index
	 * 1 a red up arrow with a green down arrow, so one index keeps up and down in opposite colors;
	 * the watch list arrow tables use the same layout.
	 */
	public static final int[] stockArrowUpIcons = {
		com.valletro.abci.hk.R.drawable.stock_arrow_green_up,
		com.valletro.abci.hk.R.drawable.stock_arrow_red_up};
	
	public static final int[] stockArrowDownIcons = {
		com.valletro.abci.hk.R.drawable.stock_arrow_red_down,
		com.valletro.abci.hk.R.drawable.stock_arrow_green_down};
	
	public static final int[] watchListArrowUpIcons = {
		com.valletro.abci.hk.R.drawable.watch_list_arrow_green_up,
		com.valletro.abci.hk.R.drawable.watch_list_arrow_red_up};
	
	public static final int[] watchListArrowDownIcons = {
		com.valletro.abci.hk.R.drawable.watch_list_arrow_red_down,
		com.valletro.abci.hk.R.drawable.watch_list_arrow_green_down};
	
	/**
	 * Index 0 is black and index 1 yellow; there is no _dark-named entry, so index 1 here is a
	 * plain color resource.
	 */
	public static final int[] blackYellowColors = {
		com.valletro.abci.hk.R.color.black_color,
		com.valletro.abci.hk.R.color.yellow_color};
	
	public static final int[] teletextBrokerQueueBgColors = {
		com.valletro.abci.hk.R.color.teletext_broker_queue_bg_color,
		com.valletro.abci.hk.R.color.teletext_broker_queue_bg_color_dark};
	
	/**
	 * Index 0 is black in both this table and blackAskColors; only index 1 differs, giving the
	 * dark_theme bid color here and the dark_theme ask color there.
	 */
	public static final int[] blackBidColors = {
		com.valletro.abci.hk.R.color.black_color,
		com.valletro.abci.hk.R.color.dark_theme_bid_color};
	
	public static final int[] blackAskColors = {
		com.valletro.abci.hk.R.color.black_color,
		com.valletro.abci.hk.R.color.dark_theme_ask_color};
	
	/**
	 * Bid then ask; teletextAskBidTextColors reverses the pair, so index 0 gives the bid text
	 * color here and the ask text color there.
	 */
	public static final int[] teletextBidAskTextColors = {
		com.valletro.abci.hk.R.color.teletext_bid_text_color,
		com.valletro.abci.hk.R.color.teletext_ask_text_color};
	
	public static final int[] teletextAskBidTextColors = {
		com.valletro.abci.hk.R.color.teletext_ask_text_color,
		com.valletro.abci.hk.R.color.teletext_bid_text_color};
	
	/**
	 * Row 0 pairs a red sell icon with a green buy icon and row 1 a green sell icon with a red buy
	 * icon; in both rows column 0 is sell and column 1 is buy, so only the row changes the colors.
	 */
	public static final int[][] portfolioAnywhereTradeIcons = {
		{com.valletro.abci.hk.R.drawable.portfolio_anywhere_sell_red,
			com.valletro.abci.hk.R.drawable.portfolio_anywhere_buy_green},
		{com.valletro.abci.hk.R.drawable.portfolio_anywhere_sell_green,
			com.valletro.abci.hk.R.drawable.portfolio_anywhere_buy_red}};
	
	/**
	 * Base drawable at index 0 and _dark drawable at index 1, the same layout as dateBackgrounds,
	 * eventBoxBackgrounds and each icon table from quoteIcons through informationIcons.
	 */
	public static final int[] todayBackgrounds = {
		com.valletro.abci.hk.R.drawable.l_today_bg,
		com.valletro.abci.hk.R.drawable.l_today_bg_dark};
	
	public static final int[] dateBackgrounds = {
		com.valletro.abci.hk.R.drawable.date_bg,
		com.valletro.abci.hk.R.drawable.date_bg_dark};
	
	public static final int[] eventBoxBackgrounds = {
		com.valletro.abci.hk.R.drawable.event_box_bg,
		com.valletro.abci.hk.R.drawable.event_box_bg_dark};
	
	/**
	 * Literal ARGB ints rather than resource ids, so they are colors in themselves and need no
	 * lookup through Resources; the leading 0xFF byte makes each fully opaque, with index 0 black
	 * and index 1 white.
	 */
	public static final int[] blackWhiteArgb = {
		0xFF000000,
		0xFFFFFFFF};
	
	/**
	 * Opaque light gray at index 0 and opaque black at index 1, the reverse position of black
	 * compared with blackWhiteArgb.
	 */
	public static final int[] grayBlackArgb = {
		0xFFCCCCCC,
		0xFF000000};
	
	public static final int[] quoteIcons = {
		com.valletro.abci.hk.R.drawable.ic_quote,
		com.valletro.abci.hk.R.drawable.ic_quote_dark};
	
	public static final int[] teletextIcons = {
		com.valletro.abci.hk.R.drawable.ic_teletext,
		com.valletro.abci.hk.R.drawable.ic_teletext_dark};
	
	public static final int[] chartIcons = {
		com.valletro.abci.hk.R.drawable.ic_chart,
		com.valletro.abci.hk.R.drawable.ic_chart_dark};
	
	public static final int[] latestIcons = {
		com.valletro.abci.hk.R.drawable.ic_latest,
		com.valletro.abci.hk.R.drawable.ic_latest_dark};
	
	public static final int[] myStockIcons = {
		com.valletro.abci.hk.R.drawable.ic_my_stock,
		com.valletro.abci.hk.R.drawable.ic_my_stock_dark};
	
	public static final int[] top20Icons = {
		com.valletro.abci.hk.R.drawable.ic_top20,
		com.valletro.abci.hk.R.drawable.ic_top20_dark};
	
	public static final int[] indicesConstituentsIcons = {
		com.valletro.abci.hk.R.drawable.ic_indices_constituents,
		com.valletro.abci.hk.R.drawable.ic_indices_constituents_dark};
	
	public static final int[] industryIcons = {
		com.valletro.abci.hk.R.drawable.ic_industry,
		com.valletro.abci.hk.R.drawable.ic_industry_dark};
	
	public static final int[] etfIcons = {
		com.valletro.abci.hk.R.drawable.ic_etfs,
		com.valletro.abci.hk.R.drawable.ic_etfs_dark};
	
	public static final int[] forexIcons = {
		com.valletro.abci.hk.R.drawable.ic_forex,
		com.valletro.abci.hk.R.drawable.ic_forex_dark};
	
	public static final int[] searchIcons = {
		com.valletro.abci.hk.R.drawable.ic_search,
		com.valletro.abci.hk.R.drawable.ic_search_dark};
	
	public static final int[] indicesIcons = {
		com.valletro.abci.hk.R.drawable.ic_indices,
		com.valletro.abci.hk.R.drawable.ic_indices_dark};
	
	public static final int[] newsIcons = {
		com.valletro.abci.hk.R.drawable.ic_news,
		com.valletro.abci.hk.R.drawable.ic_news_dark};
	
	public static final int[] dividendHistoryIcons = {
		com.valletro.abci.hk.R.drawable.ic_dividend_history,
		com.valletro.abci.hk.R.drawable.ic_dividend_history_dark};
	
	public static final int[] bfIcons = {
		com.valletro.abci.hk.R.drawable.ic_bf,
		com.valletro.abci.hk.R.drawable.ic_bf_dark};
	
	public static final int[] week52Icons = {
		com.valletro.abci.hk.R.drawable.ic_52_weekhighlow,
		com.valletro.abci.hk.R.drawable.ic_52_weekhighlow_dark};
	
	public static final int[] industryTop10Icons = {
		com.valletro.abci.hk.R.drawable.ic_industry_top10,
		com.valletro.abci.hk.R.drawable.ic_industry_top10_dark};
	
	public static final int[] languageIcons = {
		com.valletro.abci.hk.R.drawable.ic_language,
		com.valletro.abci.hk.R.drawable.ic_language_dark};
	
	public static final int[] informationIcons = {
		com.valletro.abci.hk.R.drawable.ic_information,
		com.valletro.abci.hk.R.drawable.ic_information_dark};
	
	/**
	 * Six lowercase keys in fixed order; matching against them with String.equals is
	 * case-sensitive, so "Start" does not match "start".
	 */
	public static final String[] ipoStatusKeys = {"start", "end", "fixed", "listing", "offer", "result"};
	
	/**
	 * Five string ids in the same order as teletextButtonIds (quote, bid/ask, dual quote,
	 * teletext, brokers), so entry i of each table refers to the same view by name.
	 */
	public static final int[] teletextPageTitles = {
		com.valletro.abci.hk.R.string.page_title_teletext_quote,
		com.valletro.abci.hk.R.string.page_title_teletext_bid_ask,
		com.valletro.abci.hk.R.string.page_title_teletext_dual_quote,
		com.valletro.abci.hk.R.string.page_title_teletext_teletext,
		com.valletro.abci.hk.R.string.page_title_teletext_brokers};
	
	/**
	 * Titles repeat, for example page_title_news at indices 4 and 14 and page_title_teletext_quote
	 * at 16 and 24, so a title does not identify a single position and a search by title stops at
	 * the first one; the trailing comma after the last entry adds no element.
	 */
	public static final int[] pageTitles = {
		com.valletro.abci.hk.R.string.page_title_home,
		com.valletro.abci.hk.R.string.page_title_hk_quote,
		com.valletro.abci.hk.R.string.page_title_hk_top_20,
		com.valletro.abci.hk.R.string.page_title_indices,
		com.valletro.abci.hk.R.string.page_title_news,
		com.valletro.abci.hk.R.string.page_title_hk_latest_search,
		com.valletro.abci.hk.R.string.page_title_my_portfolio,
		com.valletro.abci.hk.R.string.page_title_hk_stocks_finder,
		com.valletro.abci.hk.R.string.page_title_index_constituents,
		com.valletro.abci.hk.R.string.page_title_industry_constituents,
		com.valletro.abci.hk.R.string.page_title_etfs,
		com.valletro.abci.hk.R.string.page_title_news_content,
		com.valletro.abci.hk.R.string.page_title_a_h,
		com.valletro.abci.hk.R.string.page_title_login,
		com.valletro.abci.hk.R.string.page_title_news,
		com.valletro.abci.hk.R.string.page_title_industry_top_ten,
		com.valletro.abci.hk.R.string.page_title_teletext_quote,
		com.valletro.abci.hk.R.string.page_title_about_us,
		com.valletro.abci.hk.R.string.page_title_disclaimer,
		com.valletro.abci.hk.R.string.page_title_trade,
		com.valletro.abci.hk.R.string.page_title_financial_article_special,
		com.valletro.abci.hk.R.string.page_title_financial_article_people,
		com.valletro.abci.hk.R.string.page_title_financial_article_special,
		com.valletro.abci.hk.R.string.page_title_my_portfolio,
		com.valletro.abci.hk.R.string.page_title_teletext_quote,
		com.valletro.abci.hk.R.string.page_title_dividend_history,
		com.valletro.abci.hk.R.string.page_title_dividend_history,
		com.valletro.abci.hk.R.string.page_title_theme_and_up_down_color,
		com.valletro.abci.hk.R.string.page_title_theme,
		com.valletro.abci.hk.R.string.page_title_up_down_color,
		com.valletro.abci.hk.R.string.page_title_stock_chart,
		com.valletro.abci.hk.R.string.page_title_adr,
		com.valletro.abci.hk.R.string.page_title_forex,
		com.valletro.abci.hk.R.string.page_title_commodities,
		com.valletro.abci.hk.R.string.page_title_week_high_low,
		com.valletro.abci.hk.R.string.page_title_current_ipos,
		com.valletro.abci.hk.R.string.page_title_upcoming_ipos,
		com.valletro.abci.hk.R.string.page_title_listed_ipos,
		com.valletro.abci.hk.R.string.page_title_basic_fundamentals,
		com.valletro.abci.hk.R.string.page_title_corporate_events,
		com.valletro.abci.hk.R.string.page_title_investment_advise,
		com.valletro.abci.hk.R.string.page_title_investment_advise,
		com.valletro.abci.hk.R.string.page_title_power_saving_mode,
		com.valletro.abci.hk.R.string.page_title_ipo_calendar,
		com.valletro.abci.hk.R.string.page_title_portfolio_anywhere,
		com.valletro.abci.hk.R.string.portfolio_anywhere_add_portfolio,
		com.valletro.abci.hk.R.string.portfolio_anywhere_add_stock,
		com.valletro.abci.hk.R.string.page_title_portfolio_anywhere_detail,
		com.valletro.abci.hk.R.string.portfolio_anywhere_add_portfolio,
		com.valletro.abci.hk.R.string.page_title_sponsor_performance,
		com.valletro.abci.hk.R.string.page_title_us_quote,
		com.valletro.abci.hk.R.string.page_title_alert_setting,
		com.valletro.abci.hk.R.string.page_title_alert_setting,
		com.valletro.abci.hk.R.string.page_title_tc_agreement,
		com.valletro.abci.hk.R.string.page_title_stock_chart,
		com.valletro.abci.hk.R.string.page_title_us_quote,
		com.valletro.abci.hk.R.string.page_title_a_share_quote,
		com.valletro.abci.hk.R.string.page_title_stock_chart,
		com.valletro.abci.hk.R.string.page_title_sz_a_share_quote,
		com.valletro.abci.hk.R.string.page_title_stock_chart,
		com.valletro.abci.hk.R.string.enterprise_trading_deposit,
		com.valletro.abci.hk.R.string.enterprise_trading_withdraw,
		};
	
	/**
	 * Six drawables with main_menu_btn_ic_quote_hl at both index 1 and index 5; mainMenuDarkIcons
	 * holds the _dark versions in the same order, so one index picks matching icons from either
	 * table.
	 */
	public static final int[] mainMenuIcons = {
		com.valletro.abci.hk.R.drawable.main_menu_btn_ic_home_hl,
		com.valletro.abci.hk.R.drawable.main_menu_btn_ic_quote_hl,
		com.valletro.abci.hk.R.drawable.main_menu_btn_ic_top20_hl,
		com.valletro.abci.hk.R.drawable.main_menu_btn_ic_indices_hl,
		com.valletro.abci.hk.R.drawable.main_menu_btn_ic_news_hl,
		com.valletro.abci.hk.R.drawable.main_menu_btn_ic_quote_hl};
	
	public static final int[] mainMenuDarkIcons = {
		com.valletro.abci.hk.R.drawable.main_menu_btn_ic_home_hl_dark,
		com.valletro.abci.hk.R.drawable.main_menu_btn_ic_quote_hl_dark,
		com.valletro.abci.hk.R.drawable.main_menu_btn_ic_top20_hl_dark,
		com.valletro.abci.hk.R.drawable.main_menu_btn_ic_indices_hl_dark,
		com.valletro.abci.hk.R.drawable.main_menu_btn_ic_news_hl_dark,
		com.valletro.abci.hk.R.drawable.main_menu_btn_ic_quote_hl_dark};	
	
	/**
	 * Seven string ids in fixed order; as in pageTitles, the trailing comma is legal in an array
	 * initializer and adds no element.
	 */
	public static final int[] basicFundamentalsTitles = {
		com.valletro.abci.hk.R.string.basic_fundamentals_profile,
		com.valletro.abci.hk.R.string.basic_fundamentals_earnings,
		com.valletro.abci.hk.R.string.basic_fundamentals_statistics,
		com.valletro.abci.hk.R.string.basic_fundamentals_profit_loss,
		com.valletro.abci.hk.R.string.basic_fundamentals_balance_sheet,
		com.valletro.abci.hk.R.string.basic_fundamentals_related_securities,
		com.valletro.abci.hk.R.string.basic_fundamentals_related_warrants_cbbcs,
		};
	
	/**
	 * View ids from R.id rather than string ids; position i matches position i of
	 * teletextPageTitles, so both tables must change together.
	 */
	public static final int[] teletextButtonIds = {
		com.valletro.abci.hk.R.id.button_quote,
		com.valletro.abci.hk.R.id.button_bid_ask,
		com.valletro.abci.hk.R.id.button_dual_quote,
		com.valletro.abci.hk.R.id.button_teletext,
		com.valletro.abci.hk.R.id.button_brokers};
	
	public static final String[] brokerCodes = {"AAFN", "AAMM"};	
	
	/**
	 * Five string-array resource ids running from the minute list to the monthly list, as many as
	 * the rows of periodOptionsA and periodOptionsB.
	 */
	public static final int[] periodListArrays = {
		com.valletro.abci.hk.R.array.period_min_list,
		com.valletro.abci.hk.R.array.period_hourly_list,
		com.valletro.abci.hk.R.array.period_daily_list,
		com.valletro.abci.hk.R.array.period_weekly_list,
		com.valletro.abci.hk.R.array.period_monthly_list};
	
	/**
	 * Five rows with lengths 6, 2, 6, 5 and 3; periodOptionsB has the same shape row by row, so an
	 * index pair valid in one is valid in the other, while periodOptionsA[1][2] throws because row
	 * 1 holds only two values.
	 */
	public static final int[][] periodOptionsA = {
		{5007, 0, 5012, 1, 2, 3},
		{4, 5023},
		{5, 7, 6, 9, 15, 16},
		{8, 10, 11, 13, 17},
		{12, 14, 18}
	};
	public static final int[][] periodOptionsB = {
		{5107, 20, 5112, 21, 22, 23},
		{24, 5123},
		{45, 47, 46, 49, 55, 56},
		{48, 50, 51, 53, 57},
		{52, 54, 58}
	};
	
	/**
	 * Six ascending values that skip 4 and 6 through 8; valid positions here run from 0 to 5,
	 * matching the six entries of intervalOptions.
	 */
	public static final int[] periodIndexes = {0, 1, 2, 3, 5, 9};	
	
	/**
	 * The integers 1 to 14 in order, as many values as indicatorParams has entries.
	 */
	public static final int[] numberSequence = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};
	
	/**
	 * Each non-null entry is a ';'-separated list: splitting "10;20;50;100;150" on ";" yields five
	 * strings. Index 0 is null, and calling split on it throws NullPointerException, so a null
	 * check has to come first.
	 */
	public static final String[] intervalOptions = {null, "10;20;50;100;150", "10;20;50;100;150", "10;20;50;100;150", "0.02;0.2", "20;2"};
	
	/**
	 * Uses the same ';' format as intervalOptions: "12;26;9" splits into three values and "14"
	 * into one. Null entries hold no list and sit at indices 0, 8, 9, 11, 12 and 13.
	 */
	public static final String[] indicatorParams = {null, "14", "12;26;9", "9", "12", "20;5", "20;5", "14", null, null, "14", null, null, null};
	
	/**
	 * Banner zone ids by language index (0 to 2): bannerZoneIds for ad mode 1, the other for the
	 * rest. The real ids are not in the source tree; these zeros stand in until they are supplied.
	 */
	public static final int[] bannerZoneIds = {0, 0, 0};
	/**
	 * Same length of three as bannerZoneIds, so any language index valid in one table is valid in
	 * the other.
	 */
	public static final int[] alternateBannerZoneIds = {0, 0, 0};
}
