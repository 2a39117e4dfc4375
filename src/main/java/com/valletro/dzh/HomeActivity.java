/*
 * Runs the home screen: a four-tab menu list (quotes, market, trading and settings) whose rows
 * start other activities or open dialogs. buildMenuItems fills one Column list and one MenuAdapter
 * per tab, and onTabChanged swaps which adapter the shared ListView shows. The trading tab is
 * rebuilt by addEnterpriseMenus from an XML config, and the parsed records are kept on the
 * application so that onItemClick can map a row back to its record. The dzhAction field records
 * which dialog is open, and the single DialogInterface onClick reads it to decide what a choice
 * means. The change-password dialog sends a trade request whose reply arrives in requestCallback,
 * which then re-enables the confirm button and reports the result.
 */
package com.valletro.dzh;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.abci.hk.R;
import com.valletro.android.view.HomeTabMenuBar;
import com.google.android.gcm.GCMRegistrar;

import app.common.AppUtils;
import app.common.CallbackAdapter;
import app.common.ChartSettingsStore;
import app.common.EnterpriseConstants;
import app.common.ResourceMappings;
import com.valletro.android.DataFeed;
import app.common.SettingsStore;
import app.ui.adapter.MenuAdapter;
import app.quote.ChartSettings;
import app.quote.Column;
import app.quote.BannerAds;
import app.quote.KeyValueRecord;
import app.quote.Schedule;
import app.trade.Flagged;
import app.trade.TradeRequest;
import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

import java.util.List;
import java.util.Vector;

public class HomeActivity extends BaseActivity implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener, HomeTabMenuBar.HomeTabMenuBarEventListener, View.OnClickListener
{
    /** selectedTab */
    private int selectedTab = 0;

    /** home tab menu bar */
    private HomeTabMenuBar homeTabMenuBar;

    /** menu list view */
    private ListView menuListView;

    /** menu row items */
    private List<Column>[] menuItems;

    /** menu adapters */
    private MenuAdapter[] menuAdapters;

    /** portfolio name input */
    private EditText portfolioNameInput;

    /**
     * List header inflated in onCreate; as the list's first row, it shifts every menu row down by
     * one position.
     */
    private View adHeaderView;

    /**
     * Paging and sort values default to 1 and are overwritten by requestData when a "52" reply is
     * parsed; onDataReceived then puts them into the "53" request URL.
     */
    private int requestPageNo = 1;
    private int requestPageSize = 1;
    private int requestSortField = 1;
    private int requestSortOrder = 1;

    /**
     * Created lazily by hasBannerAd, so it stays null until that runs, which is why onPause checks
     * it first.
     */
    private Handler handler;

    /**
     * Built once in onCreate and reused on every open; it stays null when onCreate exits early for
     * a missing server address.
     */
    private Dialog changePasswordDialog;
    private View changePasswordIdContainer;
    private View changePasswordOldPwdContainer;
    private EditText userIdInput;
    private EditText oldPasswordInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private LinearLayout buttonLayout;
    private Button confirmButton;
    private Button cancelButton;
    private boolean introPending;

    /** menu item click */
    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id)
    {
        // Row 0 is the ad header, so subtracting one turns the list position into an index into
        // the tab's list; a header tap gives -1.
        position -= 1;
        Column item;

        try
        {
            // Any bad index, such as the header's -1 or a stale position, throws here and the
            // click is ignored.
            item = menuItems[selectedTab].get(position);
        }
        catch (Exception e)
        {
            return;
        }

        switch (selectedTab)
        {
            // Quote and market rows carrying a level other than -1 pass it as "page_id"; the
            // others fall through to the plain start at the end of the method.
            case 0:
            case 1:
            {
                if (item.getType() == null)
                {
                    return;
                }

                if (item.getLevel() != -1)
                {
                    Bundle extras = new Bundle();
                    extras.putInt("page_id", item.getLevel());
                    AppUtils.startActivityWithExtras(this, item.getType(), true, extras);
                    return;
                }
                break;
            }
            case 2:
            {
                if (item.getType() == null)
                {
                    return;
                }

                // Trading rows always return from this case, so the plain start below is never
                // reached for this tab.
                MWinner mWinner = (MWinner)getApplication();
                Bundle extras = new Bundle();

                // Class identity is compared by reference; only the config-driven info rows carry
                // this class.
                if (item.getType() == EnterpriseConstants.infoActivityClass)
                {
                    // The trading tab always begins with three fixed rows (trading, order status,
                    // portfolio), so list position 3 maps to stock list index 0, position 4 to
                    // index 1, and so on.
                    KeyValueRecord record = (KeyValueRecord) mWinner.getStockList().get(position - 3);

                    extras.putString("title", record.getKey());
                    extras.putString("url", record.getValue());
                }

                AppUtils.startActivityWithExtras(this, item.getType(), true, extras);
                return;
            }
            case 3:
            {
                // Settings rows without an activity class are dialogs chosen by their string id;
                // each one first sets dzhAction so that the shared dialog click handler knows
                // which choice it is getting.
                if (item.getType() == null)
                {
                    switch (item.getId())
                    {
                        case R.string.home_menu_language:
                        {
                            dzhAction = 0;
                            int selectedIndex = settings.getLanguage();

                            currentDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.language)).setSingleChoiceItems(getResources().getStringArray(R.array.attributes_settings_language), selectedIndex, HomeActivity.this).create();
                            currentDialog.show();
                            break;
                        }

                        case R.string.home_menu_data_update:
                        {
                            dzhAction = 2;
                            int selectedIndex = settings.getTabIndex();

                            currentDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.data_change_flash)).setSingleChoiceItems(getResources().getStringArray(R.array.attributes_settings_data_update_mode), selectedIndex, HomeActivity.this).create();
                            currentDialog.show();
                            break;
                        }
                        
                        case R.string.home_menu_change_password:
                        {
                            dzhAction = 19;

                            // The dialog exists only if onCreate got past its server-address
                            // check.
                            if (changePasswordDialog == null)
                            {
                                return;
                            }

                            // This menu path asks for the old password, not a user id, so the id
                            // row is hidden before the dialog is shown.
                            changePasswordIdContainer.setVisibility(View.GONE);
                            changePasswordOldPwdContainer.setVisibility(View.VISIBLE);
                            changePasswordDialog.show();
                            break;
                        }
                    }

                    return;
                }

                break;
            }
            // Any tab index above 3 is ignored.
            default:
            {
                return;
            }
        }

        // Reached only by tabs 0, 1 and 3 when the row has a class and, for tabs 0 and 1, its
        // level is -1.
        AppUtils.startActivity(this, item.getType(), true);
    }

    /** build menu items */
    @SuppressWarnings("unchecked")
    private void buildMenuItems()
    {
        // One list per tab: 0 quotes, 1 market, 2 trading, 3 settings; tab 2 is left empty here
        // and filled by addEnterpriseMenus.
        menuItems = new List[4];

        for (int i = 0; i < 4; i++)
        {
            menuItems[i] = new Vector<Column>();
        }

        MWinner mWinner = (MWinner)getApplication();
        mWinner.isLoggedIn();

        // Quote
        if (mWinner.isLoggedIn())
        {
        	// The first quote row depends on login state: teletext when logged in, the HK quote
        	// screen otherwise.
        	menuItems[0].add(new Column(R.string.home_menu_teletext, ResourceMappings.teletextIcons[settings.getTheme()], false, TeletextActivity.class));
        }
        else
            menuItems[0].add(new Column(R.string.home_menu_hk_quote, ResourceMappings.quoteIcons[settings.getTheme()], false, QuoteActivity.class));

        // Each icon array is indexed by the theme setting, so every mapping array needs an entry
        // for each theme value.
        menuItems[0].add(new Column(R.string.home_menu_stock_chart, ResourceMappings.chartIcons[settings.getTheme()], false, StockChartActivity.class));
        menuItems[0].add(new Column(R.string.home_menu_hk_lastest_search, ResourceMappings.latestIcons[settings.getTheme()], false, LatestSearchActivity.class));
        settings.getLastQuery();
        menuItems[0].add(new Column(R.string.home_menu_my_portfolio, ResourceMappings.myStockIcons[settings.getTheme()], false, MyPortfolioActivity.class));
        menuItems[0].add(new Column(R.string.home_menu_hk_top_20, ResourceMappings.top20Icons[settings.getTheme()], false, HKTopActivity.class));
        menuItems[0].add(new Column(R.string.home_menu_index_constituents, ResourceMappings.indicesConstituentsIcons[settings.getTheme()], false, ConstituentsActivity.class, 8));
        menuItems[0].add(new Column(R.string.home_menu_industry_constituents, ResourceMappings.industryIcons[settings.getTheme()], false, ConstituentsActivity.class, 9));
        menuItems[0].add(new Column(R.string.home_menu_etfs, ResourceMappings.etfIcons[settings.getTheme()], false, ConstituentsActivity.class, 10));
        menuItems[0].add(new Column(R.string.home_menu_forex, ResourceMappings.forexIcons[settings.getTheme()], false, ForexActivity.class));
        menuItems[0].add(new Column(R.string.home_menu_hk_stocks_finder, ResourceMappings.searchIcons[settings.getTheme()], false, StocksFinderActivity.class));

        // Market
        menuItems[1].add(new Column(R.string.home_menu_indices, ResourceMappings.indicesIcons[settings.getTheme()], false, IndicesActivity.class));
        // The news row takes an extra flag that is false in demo mode.
        menuItems[1].add(new Column(R.string.home_menu_news, ResourceMappings.newsIcons[settings.getTheme()], false, !mWinner.isDemoMode(), NewsActivity.class));
        settings.getLanguage();
        
        menuItems[1].add(new Column(R.string.home_menu_dividend_history, ResourceMappings.dividendHistoryIcons[settings.getTheme()], false, DividendHistoryActivity.class));
        menuItems[1].add(new Column(R.string.home_menu_basic_fundamentals, ResourceMappings.bfIcons[settings.getTheme()], false, BasicFundamentalsActivity.class));
        menuItems[1].add(new Column(R.string.home_menu_52_week_high_low, ResourceMappings.week52Icons[settings.getTheme()], false, WeekHighLowActivity.class));
        menuItems[1].add(new Column(R.string.home_menu_industry_top_10, ResourceMappings.industryTop10Icons[settings.getTheme()], false, IndustryTopTenActivity.class));

        // Settings
        menuItems[3].add(new Column(R.string.home_menu_language, ResourceMappings.languageIcons[settings.getTheme()], false, null));
        // The language and change-password rows around this one carry a null class; onItemClick
        // handles them through dialogs instead.
        menuItems[3].add(new Column(R.string.home_menu_disclaimer, ResourceMappings.informationIcons[settings.getTheme()], false, DisclaimerActivity.class));
        menuItems[3].add(new Column(R.string.home_menu_change_password, ResourceMappings.informationIcons[settings.getTheme()], false, null));

        // Each adapter wraps the same list object stored in menuItems, so later edits to those
        // lists show after notifyDataSetChanged.
        menuAdapters = new MenuAdapter[4];

        menuAdapters[0] = new MenuAdapter(this, menuItems[0], R.layout.list_item_home_menu);
        menuAdapters[1] = new MenuAdapter(this, menuItems[1], R.layout.list_item_home_menu);
        menuAdapters[2] = new MenuAdapter(this, menuItems[2], R.layout.list_item_home_menu);
        menuAdapters[3] = new MenuAdapter(this, menuItems[3], R.layout.list_item_home_menu);
    }
    
    @Override
    protected void onResume()
    {
        // The locale is applied before super.onResume so that the resumed screen uses the saved
        // language.
        AppUtils.setLanguage(getBaseContext(), settings.getLanguage());
        super.onResume();
        settings.getLastQuery();
    }

    /** on create */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        MWinner mWinner = (MWinner)getApplication();

        // Without a server address the main menu is opened instead, and none of the views, menus
        // or dialogs below are set up.
        if (mWinner.getServerAddress() == null)
        {
            AppUtils.openMainMenu(this, 101, false);
        }
        else
        {
            setContentView(R.layout.home);
            initViews();

            homeTabMenuBar = (HomeTabMenuBar)findViewById(R.id.layout_home_menu_bar);
            homeTabMenuBar.setHomeTabMenuBarEventListener(this);

            // Must run before addEnterpriseMenus, which writes menuItems[2] and notifies
            // menuAdapters[2].
            buildMenuItems();

            menuListView = (ListView)findViewById(R.id.list_view_home_menu);
            final LayoutInflater inflater = LayoutInflater.from(this);

            // The header layout's ad area starts hidden, but the header itself still takes list
            // position 0.
            adHeaderView = inflater.inflate(R.layout.ad, null);
            menuListView.addHeaderView(adHeaderView);
            adHeaderView.findViewById(R.id.layout_ad).setVisibility(View.GONE);

            menuListView.setOnItemClickListener(this);

            // Restores the tab last saved by onTabChanged.
            homeTabMenuBar.setChecked(settings.getScrollPos());

            mWinner.getStockList();
            addEnterpriseMenus(mWinner.getStockList());

            // The existing comment notes the flag is cleared first; login then runs only when the
            // stored user info also reports isAnimated.
            if (mWinner.isRealtimeEnabled())
            {
                // The flag is cleared first, so auto login runs once each time the flag is set.
                mWinner.setRealtimeEnabled(false);
                ChartSettings userInfo = mWinner.getUserInfo();
                if ((userInfo != null) && (userInfo.isAnimated()))
                {
                    introPending = false;
                    login();
                }
            }
            
            // Enterprise change password dialog
            View changePasswordView = inflater.inflate(R.layout.enterprise_edit_text_password, null);
        	changePasswordIdContainer = changePasswordView.findViewById(R.id.layout_change_password_id_container);
        	changePasswordOldPwdContainer = changePasswordView.findViewById(R.id.layout_change_password_old_pwd_container);
            userIdInput = (EditText) changePasswordView.findViewById(R.id.edit_text_user_id);
        	oldPasswordInput = (EditText) changePasswordView.findViewById(R.id.edit_text_old_password);
        	passwordInput = (EditText) changePasswordView.findViewById(R.id.edit_text_password);
        	confirmPasswordInput = (EditText) changePasswordView.findViewById(R.id.edit_text_confirm_password);
            buttonLayout = (LinearLayout) changePasswordView.findViewById(R.id.linear_layout_button);
            confirmButton = (Button) changePasswordView.findViewById(R.id.button_confirm);
            cancelButton = (Button) changePasswordView.findViewById(R.id.button_cancel);
            TextView hintsView = (TextView) changePasswordView.findViewById(R.id.text_view_hints);
            changePasswordDialog = new AlertDialog.Builder(this)
    		.setTitle(getString(R.string.enterprise_change_password))
    		.setView(changePasswordView)
    		.create();
            // Clearing all four inputs on dismiss means that a reopened dialog never shows earlier
            // entries, passwords included.
            changePasswordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					userIdInput.setText("");
					oldPasswordInput.setText("");
					passwordInput.setText("");
					confirmPasswordInput.setText("");
				}
			});
            // The dialog uses the layout's own confirm and cancel buttons, handled in
            // onClick(View), rather than builder buttons.
            buttonLayout.setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /** dzh action */
    private int dzhAction;

    /** dialog onClick */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    	String text;
    	
        // dzhAction holds the value set just before the dialog opened; 0 is language, 2 is data
        // update mode, 14 is portfolio name and 17 is login, and any other value does nothing.
        switch (dzhAction)
        {
            case 0:
            {
                dialog.dismiss();

                // which is the chosen index in the language list; picking the current language
                // only closes the dialog.
                if (which != settings.getLanguage())
                {
                    settings.setLanguage(which);
                    ChartSettingsStore.savePageSize(this, settings);
                    // After a language change the update timestamp is reset to 0 and the stock
                    // list cleared before page 9 is reloaded, so that data is fetched again for
                    // the new language.
                    settings.setTimestamp(0L);
                    ChartSettingsStore.saveUpdateTime(this, settings);
                    ((MWinner)getApplication()).setStockList(null);
                    AppUtils.goToPage(this, 9, false);
                }
                break;
            }
            case 2:
            {
                dialog.dismiss();
                settings.setTabIndex(which);
                ChartSettingsStore.saveDataUpdateMode(this, settings);
                break;
            }
            case 14:
            {
            	// These two cases close currentDialog rather than the dialog passed in.
            	currentDialog.dismiss();
                text = portfolioNameInput.getText().toString().trim();
                // The trimmed name is cut to 10 characters; for example " Growth Stocks Asia "
                // becomes "Growth Stocks Asia", 18 characters, then "Growth Sto".
                if (text.length() > 10)
                {
                	text = text.substring(0, 10);
                }

                // An empty or all-space name leaves the saved name and the menu title unchanged.
                if (!text.equals(""))
                {
                    settings.setLastQuery(text);
                    ChartSettingsStore.savePortfolioName(this, settings);
                    updatePortfolioMenuTitle();
                }
                break;
            }
            case 17:
            {
            	currentDialog.dismiss();
            	AppUtils.startActivity(this, LoginActivity.class, true);
            	break;
            }
        }
    }

    /** home menu bar items selected */
    @Override
    public void onTabChanged(int tabPosition)
    {
        selectedTab = tabPosition;
        // The tab is saved so that onCreate can restore it with setChecked.
        settings.setScrollPos(tabPosition);
        ChartSettingsStore.saveState(this, settings);
        ((MWinner)getApplication()).isLoggedIn();
        
        // One ListView is shared by all tabs; switching tabs only swaps its adapter.
        menuListView.setAdapter(menuAdapters[selectedTab]);
        menuAdapters[selectedTab].notifyDataSetChanged();
        // Tabs 0 to 2 report a page view named by a language-dependent prefix plus a tab name.
        // The settings tab has none.
        switch (selectedTab)
        {
        	case 0:
        		AppUtils.noopContext(this, AppUtils.getLayoutSuffix(getApplication(), settings.getLanguage(), false, false, true) + "quotemenu");
        		break;
        	case 1:
        		AppUtils.noopContext(this, AppUtils.getLayoutSuffix(getApplication(), settings.getLanguage(), false, false, true) + "marketmenu");
        		break;
        	case 2:
        		AppUtils.noopContext(this, AppUtils.getLayoutSuffix(getApplication(), settings.getLanguage(), false, true, true) + "hometrade");
        		break;
        }
        
    }
    
    /** parse server settings */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<?> requestData(String requestedStockCode, String responseMessage)
    {
        // A "1" reply to "52" leaves the paging fields at their current values.
        if (requestedStockCode.equals("52"))
        {
            if ("1".equals(responseMessage))
            {
            	return new Vector();
            }
            
            // Expected shape is "x#a;n;page;size;sort;m;order": the part after the first "#" is
            // split on ";", and its first token and first number are skipped; for
            // "x#a;0;2;20;3;9;1" this gives page 2, size 20, sort field 3 and sort order 1.
            Tokenizer2 tk = Tokenizers.tokenize(responseMessage, "#");
            tk.nextToken();
            tk = Tokenizers.tokenize(tk.nextToken(), ";");
            tk.nextToken();
            tk.nextInt();
            requestPageNo = tk.nextInt();
            requestPageSize = tk.nextInt();
            requestSortField = tk.nextInt();
            tk.nextInt();
            requestSortOrder = tk.nextInt();

            // Every path returns an empty list; a "52" reply only updates the paging fields.
            return new Vector();
        }
        else if (requestedStockCode.equals("53"))
        {
        }
        return new Vector();
    }

    @Override
    protected void onPause()
    {
    	super.onPause();
    	// Drops any pending banner run so it cannot fire while the screen is paused.
    	if (handler != null)
    	{
    		handler.removeCallbacks(bannerRunnable);
    	}
    }
        
    private boolean hasBannerAd()
    {
    	// Without a connection there is no banner and the handler is not created.
    	BannerAds conn = ((MWinner)getApplication()).getConnection();
    	if (conn == null)
    	{
    		return false;
    	}
        
        if (handler == null)
        {
        	handler = new Handler();
        }
        
        conn.isBannerEnabled();
        throw null;
    }
        
    private void showInnerBanner()
    {
    	try {
    		((MWinner) getApplication()).getConnection().getBannerUrl(BannerAds.BannerType.InnerBanner);
    	}
    	catch (Exception e)
    	{
    		return;
    	}
    	throw null;
    }
    
    /**
     * Shared by hasBannerAd's caller and onPause, which removes it from the handler's queue by
     * this same reference.
     */
    private Runnable bannerRunnable = new Runnable() {
		@Override
		public void run() {
			if (hasBannerAd())
			{
				showInnerBanner();
			}
		}
	};
	
	/**
	 * Renames the first "my portfolio" row of the quote tab to the saved name plus a fixed suffix,
	 * and sets its id to -1.
	 */
	private void updatePortfolioMenuTitle()
	{
		// menuItems is null when onCreate exited before buildMenuItems.
		if (menuItems == null)
			return;
		
		for (int i = 0; i < menuItems[0].size(); i++)
		{
			Column item = menuItems[0].get(i);
			if (item.getType() == MyPortfolioActivity.class)
			{
				String portfolioTitle = settings.getLastQuery();
				item.setTitle(portfolioTitle + getString(R.string.home_menu_named_portfolio));
				item.setId(-1);
				break;
			}
		}
		menuAdapters[0].notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
			case R.id.button_confirm:
			{
				// The keyboard is hidden before any error dialog or progress is shown.
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(confirmPasswordInput.getWindowToken(), 0);
				
				final String password = passwordInput.getText().toString();
				// The validator returns -1 when the two passwords are acceptable, or otherwise a
				// string resource id for the error shown.
				final int errorHint = AppUtils.validatePasswordInput(password, confirmPasswordInput.getText().toString());
				if (errorHint != -1)
				{
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showErrorDialog(getString(errorHint));
						}
					});

					return;
				}
				
				String userName = "";
				Schedule account = ((MWinner) getApplication()).getAccount();
				if (account != null)
				{
					userName = account.getName();
				}
				
				// Property keys: 2 is the upper-cased language code, 0 is the account prefix or
				// "", 26 is the trimmed old password, 27 is the new password as typed, and 54 is
				// the account name or "".
				TradeRequest request = getWebServer().createRequest(requestCallback);
				request.setProperty(2, ResourceMappings.languageCodes[settings.getLanguage()].toUpperCase());
				request.setProperty(0, account != null ? account.getPrefix() : "");
				request.setProperty(26, oldPasswordInput.getText().toString().trim());
				request.setProperty(27, password);
				request.setProperty(54, userName);
				// The reply arrives in requestCallback, which re-enables confirm on both success
				// and failure.
				sendRequest((short) 513, request);
				// Confirm stays disabled while the request is pending so the same change cannot be
				// sent twice.
				confirmButton.setEnabled(false);
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showProgress(R.string.loading);
					}
				});
				break;
			}
			
			case R.id.button_cancel:
			{
				if (changePasswordDialog != null)
				{
					changePasswordDialog.dismiss();
				}
				// Cancelling the callback, not just the dialog, lets a pending request be
				// abandoned; confirm is enabled again for the next attempt.
				requestCallback.cancel();
				confirmButton.setEnabled(true);
				break;
			}
			
			default:
			{
				super.onClick(v);
				break;
			}
		}
	}
	
	/**
	 * Receives the change-password reply and may run off the UI thread, so every view change
	 * inside it goes through runOnUiThread.
	 */
	protected CallbackAdapter requestCallback = new CallbackAdapter() {
		
		@Override
		public void onResult(TradeRequest request, final Object result) 
		{
			if (loadingDialog != null)
			{
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dismissProgress();
					}
				});
			}
			// The result must be a Flagged; a dirty flag means the change was refused.
			final Flagged tmpFlag = (Flagged) result;
			if (tmpFlag.isDirty())
			{
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						confirmButton.setEnabled(true);
						String errorMessage;
						// Text on the flag wins; otherwise the value is searched for ERR001
						// through ERR010 in that order, the first code found picks the message,
						// and the flag's own message is the fallback.
						if (tmpFlag.getText() != null)
						{
							errorMessage = tmpFlag.getText();
						}
						else if (tmpFlag.getValue().toString().contains("ERR001"))
						{
							errorMessage = getString(R.string.enterprise_error_change_password_error_err_001);
						}
						else if (tmpFlag.getValue().toString().contains("ERR002"))
						{
							errorMessage = getString(R.string.enterprise_error_change_password_error_err_002);
						}
						else if (tmpFlag.getValue().toString().contains("ERR003"))
						{
							errorMessage = getString(R.string.enterprise_error_change_password_error_err_003);
						}
						else if (tmpFlag.getValue().toString().contains("ERR004"))
						{
							errorMessage = getString(R.string.enterprise_error_change_password_error_err_004);
						}
						else if (tmpFlag.getValue().toString().contains("ERR005"))
						{
							errorMessage = getString(R.string.enterprise_error_change_password_error_err_005);
						}
						else if (tmpFlag.getValue().toString().contains("ERR006"))
						{
							errorMessage = getString(R.string.enterprise_error_change_password_error_err_006);
						}
						else if (tmpFlag.getValue().toString().contains("ERR007"))
						{
							errorMessage = getString(R.string.enterprise_error_change_password_error_err_007);
						}
						else if (tmpFlag.getValue().toString().contains("ERR008"))
						{
							errorMessage = getString(R.string.enterprise_error_change_password_error_err_008);
						}
						else if (tmpFlag.getValue().toString().contains("ERR009"))
						{
							errorMessage = getString(R.string.enterprise_error_change_password_error_err_009);
						}
						else if (tmpFlag.getValue().toString().contains("ERR010"))
						{
							errorMessage = getString(R.string.enterprise_error_change_password_error_err_010);
						}
						else
						{
							errorMessage = tmpFlag.getMessage();
						}
						
						showErrorDialog(errorMessage);
					}
				});
			}
			else
			{
				MWinner mWinner = (MWinner)getApplication();
                Schedule acc = mWinner.getAccount();
                // On success the account's second field is cleared, saved and set back on the
                // application before the success dialog is shown.
                acc.setSecond("");
                SettingsStore.saveEnterpriseAccount(HomeActivity.this, acc);
                mWinner.setAccount(acc);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						confirmButton.setEnabled(true);
						if (changePasswordDialog != null)
						{
							changePasswordDialog.dismiss();
						}
						currentDialog = AppUtils.createAlertDialog(HomeActivity.this, getString(R.string.enterprise_change_password), getString(R.string.enterprise_change_password_success), getString(R.string.ok), null);
						currentDialog.show();
					}
				});
			}
		}
		
		@Override
		public void onFailure(TradeRequest request, Exception e) 
		{
			// A transport failure always shows the generic failure message; no server text is
			// available here.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (loadingDialog != null)
					{
						dismissProgress();
					}
					confirmButton.setEnabled(true);
					showErrorDialog(getString(R.string.enterprise_change_password_failed));
				}
			});
		}
	};
	
	private void addEnterpriseMenus(List<KeyValueRecord> stocklist)
	{
		
		// Tab 2 is rebuilt from scratch: three fixed rows first, which is the offset onItemClick
		// subtracts for info rows.
		menuItems[2].clear();
		menuItems[2].add(new Column(R.string.home_menu_enterprise_trading, R.drawable.ic_trade, false, EnterpriseConstants.tradingActivityClass));
		menuItems[2].add(new Column(R.string.home_menu_enterprise_order_status, R.drawable.ic_order_status, false, EnterpriseConstants.orderStatusActivityClass));
		menuItems[2].add(new Column(R.string.home_menu_enterprise_portfolio, R.drawable.ic_portfolio, false, EnterpriseConstants.portfolioActivityClass));
		
		//load enterprise config
		if (stocklist == null)
		{
			stocklist = new Vector<KeyValueRecord>();
		}
		else
		{
			// A list that is passed in is cleared and refilled in place, so it is the same object
			// that ends up on the application.
			stocklist.clear();
		}
		// Each Menu element becomes one record; text inside the tag named by the upper-cased
		// language code becomes its key, and text inside that tag name followed by "URL" becomes
		// its value.
		XmlResourceParser parser = getResources().getXml(R.xml.enterprise_config);
		try {
			parser.next();
			int status;
			String tagName = "";
			KeyValueRecord temp = null;
			// tagName also takes the name at each end tag, so a text event matches by the last tag
			// seen, open or close.
			while ((status = parser.getEventType()) != XmlResourceParser.END_DOCUMENT)
			{
				// A new record starts at each Menu start tag and is added at its end tag; a Menu
				// with neither language tag yields a record with null key and value.
				if (status == XmlResourceParser.START_TAG)
				{
					tagName = parser.getName();
					if (tagName.equals("Menu"))
					{
						temp = new KeyValueRecord();
					}
				}
				else if (status == XmlResourceParser.END_TAG)
				{
					tagName = parser.getName();
					if (tagName.equals("Menu"))
					{
						stocklist.add(temp);
					}
				}
				else if (status == XmlResourceParser.TEXT)
				{
					// Text events before the first Menu start tag would hit a null record; any
					// exception stops parsing, and records added before it are kept.
					if (tagName.equals(ResourceMappings.languageCodes[settings.getLanguage()].toUpperCase() + "URL"))
					{
						temp.setValue(parser.getText());
					}
					else if (tagName.equals(ResourceMappings.languageCodes[settings.getLanguage()].toUpperCase()))
					{
						temp.setKey(parser.getText());
					}
				}
				
				parser.next();
			}
		}
		catch (Exception e)
		{
			
		}
		
		// The list is never null by this point; each record adds one info row titled by its key.
		if (stocklist != null)
		{
            for(KeyValueRecord kvPair: stocklist)
			{
				// The info rows keep the order of the config, which is the order onItemClick
				// relies on when it indexes the stock list.
				menuItems[2].add(new Column(kvPair.getKey(), R.drawable.ic_information, false, EnterpriseConstants.infoActivityClass));
			}
			menuAdapters[2].notifyDataSetChanged();
		}
		
		((MWinner)getApplication()).setStockList(stocklist);
	}
	
	@Override
	@SuppressWarnings("unchecked")
    public void onDataReceived(String itemID, List<?> result)
    {
    	// For "17", a non-empty result is stored as the stock list and that same list object is
    	// passed to addEnterpriseMenus to rebuild the trading tab.
    	if (itemID.equals("17"))
    	{
    		if (result != null && result.size() > 0)
    		{
    			MWinner mWinner = (MWinner) getApplicationContext();
    			mWinner.setStockList((List<KeyValueRecord>) result);
    			addEnterpriseMenus(mWinner.getStockList());
    		}
    	}
    	else if (itemID.equals("52"))
        {
            MWinner mWinner = (MWinner)getApplication();
            // The device's push registration id is part of the "53" request.
            String regId = GCMRegistrar.getRegistrationId(HomeActivity.this);
            loadingDialog.show();
            requestTask = new RequestTask();
            // The request uses the paging and sort fields that requestData parsed from the "52"
            // reply.
            requestTask.execute(new String[] {"53", DataFeed.getSetDeviceAlertUrl(regId, mWinner.getErrorMessage(), settings.getLanguage(), requestPageNo, requestPageSize, requestSortField, requestSortOrder, requestSortField)});
        }
        else if (itemID.equals("53"))
        {
            // A "53" reply reloads page 9, the same page opened after a language change.
            AppUtils.goToPage(this, 9, false);
        }
    }
}
