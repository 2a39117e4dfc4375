/*
 * Entry router that stops at two first-run setup screens when the theme or up/down colour is unset
 * (-1), starts the background service, and then opens a screen chosen by the "main_menu" value in
 * the launch bundle, with HomeActivity as the default. Targets are started for a result, so when
 * they finish, onActivityResult stops the service, clears the logged-in state and user data on the
 * application object, and closes this router. Menu value 100 calls that same teardown directly,
 * and the login paths start the login screen and finish at once.
 */
package com.valletro.dzh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.common.ResourceMappings;
import app.common.AppUtils;
import app.common.ChartSettingsStore;
import app.common.EnterpriseConstants;
import app.quote.ViewState;

public class SwitchActivity extends Activity {

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any activity this router started for a result ends up here, as does menu value 100, so
		// each return tears down the session.
		stopService(new Intent(this, MWinnerService.class));
		
		MWinner app = (MWinner) getApplication();
		app.setLoggedIn(false);
		app.setRealtimeEnabled(true);
		app.setUserInfo(null);
		app.setStockList(null);
		app.setLastSyncTime(0L);

		try {
			finish();
		} catch (Exception ex) {

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ViewState viewState = ChartSettingsStore.loadViewState(this);
		// Setup screens are checked in order, theme before up/down colour, and each returns early
		// so only one setup screen opens at a time.
		if (viewState.getTheme() == -1) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("setup", true);
			AppUtils.startActivityForResultWithExtras(this, ThemeActivity.class, false, bundle);
			return;
		}
		
		if (viewState.getUpDownColor() == -1) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("setup", true);
			AppUtils.startActivityForResultWithExtras(this, UpDownColorActivity.class, false, bundle);
			return;
		}
		
		MWinner app = (MWinner) getApplication();

		Intent intent = new Intent(this, MWinnerService.class);

		Bundle extras = getIntent().getBundleExtra("bundle");

		if (extras != null) {
			int dialogId = extras.getInt("dialog_id", -1);
			// Dialog id 9 only adds a flag to the service intent; routing below still follows
			// "main_menu".
			if (dialogId == 9) {
				intent.putExtra("broker_info", true);
			}
		}

		startService(intent);

		Class<?> targetClass = HomeActivity.class;

		extras = getIntent().getBundleExtra("bundle");

		if (extras != null) {
			int menuId = extras.getInt("main_menu", -1);

			// Menu values not listed here, including -1 when the key is absent, fall through to
			// HomeActivity.
			switch (menuId) {
			case 1:
				targetClass = (app.isLoggedIn() ? TeletextActivity.class : QuoteActivity.class);
				break;

			case 2:
				targetClass = HKTopActivity.class;
				break;

			case 3:
				targetClass = IndicesActivity.class;
				break;

			case 4:
				targetClass = NewsActivity.class;
				break;

			case 5:
				targetClass = EnterpriseConstants.tradeActivityClass;
				break;

			case 100:
				onActivityResult(0, 0, null);
				return;

			case 101:
				AppUtils.startActivity(this, EnterpriseConstants.loginActivityClass, false);
				finish();
				return;

			// Dialog 6 opens login with either a logout flag or the given message. Dialog 11
			// forwards the whole bundle to login. Any other dialog id goes to HomeActivity.
			case 0:
				int dialogId = extras.getInt("dialog_id", -1);
				String message = extras.getString("message");
				if (dialogId == 6) {
					Bundle bundle2;
					if (message == null) {
						bundle2 = new Bundle();
						bundle2.putBoolean("is_logout", true);
					} else {
						bundle2 = new Bundle();
						bundle2.putString("message", message);
					}
					AppUtils.startActivityWithExtras(this, EnterpriseConstants.loginActivityClass, false, bundle2);
					finish();
					return;
				}
				if (dialogId == 11) {
					AppUtils.startActivityWithExtras(this, EnterpriseConstants.loginActivityClass, false, extras);
					finish();
					return;
				}
				break;

			case 102:
				String pageTitle = extras.getString("title");

				// For example, title "2" opens the IPO list with page_id 36 and page_no -1. An
				// unlisted title returns without starting anything, which leaves this router open.
				if (pageTitle.equals("1")) {
					targetClass = IPOListActivity.class;
					extras.putInt("page_id", 35);
					extras.putInt("page_no", -1);
				} else if (pageTitle.equals("2")) {
					targetClass = IPOListActivity.class;
					extras.putInt("page_id", 36);
					extras.putInt("page_no", -1);
				} else if (pageTitle.equals("3")) {
					targetClass = IPOListActivity.class;
					extras.putInt("page_id", 37);
					extras.putInt("page_no", -1);
				} else if (pageTitle.equals("4") || pageTitle.equals("5")) {
					targetClass = DividendHistoryActivity.class;
					extras.putInt("page_no", -1);
				} else if (pageTitle.equals("200")) {
					targetClass = NewsContentActivity.class;
					extras.putString("news_id", extras.getString("news_id"));
					extras.putString("source_id", ResourceMappings.brokerCodes[0]);
					extras.putInt("category_id", 71);
					extras.putInt("page_no", -1);
					extras.putBoolean("company_news", false);
					extras.putInt("position", -1);
					extras.putSerializable("headline_list", null);
				} else {
					return;
				}
				break;
			}
		}

		// extras is null when no bundle was passed, so the target then starts without extras.
		AppUtils.startActivityForResultWithExtras(this, targetClass, false, extras);
	}
}
