/*
 * Lets the user turn five push alert kinds on or off for this device and keeps the server in step.
 * onCreate builds the views and may reveal one section chosen by the alert_type extra. It then
 * sends a request tagged "52" with the GCMRegistrar registration id; requestData parses the reply
 * into the five int flags, and onDataReceived copies them onto the check boxes. Each check box
 * click updates its flag and sends a "53" request carrying all five flags, so the flags are the
 * state shared by reading, display and saving.
 */
package com.valletro.dzh;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import app.common.AppUtils;
import com.valletro.android.DataFeed;
import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

import com.valletro.abci.hk.R;
import com.google.android.gcm.GCMRegistrar;

import java.util.List;
import java.util.Vector;

public class AlertActivity extends BaseActivity implements OnClickListener {

	private CheckBox applicationStartBox;
	private CheckBox announcementDateBox;
	private CheckBox listingDateBox;
	private CheckBox dividendBox;
	private CheckBox breakingNewsBox;
	private LinearLayout applicationStartLayout;
	private LinearLayout announcementDateLayout;
	private LinearLayout listingDateLayout;
	private LinearLayout dividendLayout;
	private LinearLayout breakingNewsLayout;
	private Button freeAccountButton;
	
	private LinearLayout ipoLayout, dividendCheckLayout, hkexSuspensionLayout, breakingNewsCheckLayout;
	
	// Flags
	private int applicationStartFlag = 1;
	private int announcementDateFlag = 1;
	private int listingDateFlag = 1;
	private int breakingNewsFlag = 1;
	private int dividendFlag = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MWinner app = (MWinner) getApplication();

		if (app.getServerAddress() == null) {
			AppUtils.openMainMenu(this, 101, false);
		} else {
			setContentView(R.layout.alert);
			super.initViews();

			ipoLayout = (LinearLayout) findViewById(R.id.linear_layout_alert_ipo);
			dividendLayout = (LinearLayout) findViewById(R.id.linear_layout_alert_dividend);
			LinearLayout hkexSuspensionAlertLayout = (LinearLayout) findViewById(R.id.linear_layout_alert_hkex_suspension);
			breakingNewsLayout = (LinearLayout) findViewById(R.id.linear_layout_alert_breaking_news);
			
			applicationStartLayout = (LinearLayout) findViewById(R.id.linear_layout_application_start);
			announcementDateLayout = (LinearLayout) findViewById(R.id.linear_layout_announcement_date);
			listingDateLayout = (LinearLayout) findViewById(R.id.linear_layout_listing_date);
			dividendCheckLayout = (LinearLayout) findViewById(R.id.layout_layout_dividend);
			hkexSuspensionLayout = (LinearLayout) findViewById(R.id.linear_layout_hkex_suspension);
			breakingNewsCheckLayout = (LinearLayout) findViewById(R.id.layout_layout_breaking_news);
			applicationStartLayout.setOnClickListener(this);
			announcementDateLayout.setOnClickListener(this);
			listingDateLayout.setOnClickListener(this);
			dividendCheckLayout.setOnClickListener(this);
			hkexSuspensionLayout.setOnClickListener(this);
			breakingNewsCheckLayout.setOnClickListener(this);

			applicationStartBox = (CheckBox) findViewById(R.id.check_box_alert_application_start);
			announcementDateBox = (CheckBox) findViewById(R.id.check_box_alert_announcement_date);
			listingDateBox = (CheckBox) findViewById(R.id.check_box_alert_listing_date);
			dividendBox = (CheckBox) findViewById(R.id.check_box_alert_dividend);
			breakingNewsBox = (CheckBox) findViewById(R.id.check_box_alert_breaking_bews);
			applicationStartBox.setOnClickListener(this);
			announcementDateBox.setOnClickListener(this);
			listingDateBox.setOnClickListener(this);
			dividendBox.setOnClickListener(this);
			breakingNewsBox.setOnClickListener(this);

			freeAccountButton = (Button) findViewById(R.id.button_alert_free_account);
			freeAccountButton.setOnClickListener(this);
			
			// A bundle with no alert_type key gives 0 from getInt, which reveals the IPO section;
			// only an explicit -1 skips showLayoutForType.
			Bundle b = getIntent().getBundleExtra("bundle");
			if (b != null && b.getInt("alert_type") != -1) {
				showLayoutForType(b.getInt("alert_type"));
			}

			// Service
			String registrationId = GCMRegistrar.getRegistrationId(AlertActivity.this);
			// The "52" code passed with the URL is the same string that requestData and
			// onDataReceived test for.
			loadingDialog.show();
			requestTask = new RequestTask();
			requestTask.execute(new String[] { "52",
							   DataFeed.getGetDeviceAlertUrl(registrationId, app.getErrorMessage())});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDataReceived(String type, List<?> results) {

		// The flags were filled by requestData, so each box shows the value just read: 1 checks it
		// and anything else unchecks it.
		if (type.equals("52")) {
			applicationStartBox.setChecked(applicationStartFlag == 1);
			announcementDateBox.setChecked(announcementDateFlag == 1);
			listingDateBox.setChecked(listingDateFlag == 1);
			dividendBox.setChecked(dividendFlag == 1);
			breakingNewsBox.setChecked(breakingNewsFlag == 1);
		}
	}
	
	/**
	 * Maps a position in AlertSettingActivity's list to a section: 0 is IPO, 1 is dividend and 2
	 * is breaking news. Any other value returns early and leaves every section as the layout
	 * defines it.
	 */
	private void showLayoutForType(int type) {
		LinearLayout layoutToDisplay = null;
		switch (type) {
			case 0:
				layoutToDisplay = ipoLayout;
				break;
			case 1:
				layoutToDisplay = dividendLayout;
				break;
			case 2:
				layoutToDisplay = breakingNewsLayout;
				break;
			default:
				return;
		}
		
		layoutToDisplay.setVisibility(View.VISIBLE);
	}

	@Override
	public List<?> requestData(String requestCode, String result) {
		if (requestCode.equals("52")) {
			// A reply of exactly "1" leaves the flags unchanged.
			if (!"1".equals(result)) {
				// The reply is split on '#', its first part dropped and the second split on ';';
				// after one more skipped token, six ints follow in a fixed order. For example
				// "a#b;1;0;1;1;0;1" gives dividend 1, application start 0, announcement date 1,
				// listing date 1, an ignored 0 and breaking news 1.
				Tokenizer2 st2 = Tokenizers.tokenize(result, "#");
				st2.nextToken();
				st2 = Tokenizers.tokenize(st2.nextToken(), ";");
				st2.nextToken();
				dividendFlag = st2.nextInt();
				applicationStartFlag = st2.nextInt();
				announcementDateFlag = st2.nextInt();
				listingDateFlag = st2.nextInt();
				// this value is not used
				st2.nextInt();
				breakingNewsFlag = st2.nextInt();
			}
		} else if (requestCode.equals("53")) {
			
		}
		
		// Always returns an empty list, because the parsed values travel through the flag fields
		// rather than through the result.
		return new Vector<Object>();
	}

	@Override
	public void onClick(View view) {
		MWinner app = (MWinner) getApplication();
		// The registration id is read on every click because each save request needs it along with
		// the current flags.
		String registrationId = GCMRegistrar.getRegistrationId(AlertActivity.this);
		
		switch (view.getId()) {
		case R.id.check_box_alert_application_start:
			// The box has already toggled when the listener runs, so isChecked gives the new
			// state. The request sends all five flags in the order application start, announcement
			// date, listing date, breaking news, dividend, which differs from the order in which
			// requestData reads them.
			applicationStartFlag = applicationStartBox.isChecked() ? 1 : 0;
			loadingDialog.show();
			requestTask = new RequestTask();
			requestTask.execute(new String[] { "53",
							   DataFeed.getSetDeviceAlertUrl(registrationId, app.getErrorMessage(), settings.getLanguage(), applicationStartFlag, announcementDateFlag, listingDateFlag, breakingNewsFlag, dividendFlag)});
			
			break;
		case R.id.check_box_alert_announcement_date:
			announcementDateFlag = announcementDateBox.isChecked() ? 1 : 0;
			loadingDialog.show();
			requestTask = new RequestTask();
			requestTask.execute(new String[] { "53",
							   DataFeed.getSetDeviceAlertUrl(registrationId, app.getErrorMessage(), settings.getLanguage(), applicationStartFlag, announcementDateFlag, listingDateFlag, breakingNewsFlag, dividendFlag)});
			
			break;
		case R.id.check_box_alert_listing_date:
			listingDateFlag = listingDateBox.isChecked() ? 1 : 0;
			loadingDialog.show();
			requestTask = new RequestTask();
			requestTask.execute(new String[] { "53",
							   DataFeed.getSetDeviceAlertUrl(registrationId, app.getErrorMessage(), settings.getLanguage(), applicationStartFlag, announcementDateFlag, listingDateFlag, breakingNewsFlag, dividendFlag)});
			
			break;
		// Tapping a row calls performClick on its box, which toggles the box and runs that box's
		// case, so the row and the box save the same way.
		case R.id.linear_layout_application_start:
			applicationStartBox.performClick();
			break;
		case R.id.linear_layout_announcement_date:
			announcementDateBox.performClick();
			break;
		case R.id.linear_layout_listing_date:
			listingDateBox.performClick();
			break;
		case R.id.check_box_alert_breaking_bews:
			breakingNewsFlag = breakingNewsBox.isChecked() ? 1 : 0;
			loadingDialog.show();
			requestTask = new RequestTask();
			requestTask.execute(new String[] { "53",
							   DataFeed.getSetDeviceAlertUrl(registrationId, app.getErrorMessage(), settings.getLanguage(), applicationStartFlag, announcementDateFlag, listingDateFlag, breakingNewsFlag, dividendFlag)});
			
			break;
		case R.id.layout_layout_breaking_news:
			breakingNewsBox.performClick();
			break;
		case R.id.check_box_alert_dividend:
			dividendFlag = dividendBox.isChecked() ? 1 : 0;
			loadingDialog.show();
			requestTask = new RequestTask();
			requestTask.execute(new String[] { "53",
							   DataFeed.getSetDeviceAlertUrl(registrationId, app.getErrorMessage(), settings.getLanguage(), applicationStartFlag, announcementDateFlag, listingDateFlag, breakingNewsFlag, dividendFlag)});
			
			break;

		case R.id.layout_layout_dividend:
			dividendBox.performClick();
			break;			
		case R.id.button_alert_free_account:
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DataFeed.getFreeAccountUrl(settings.getLanguage())));
			startActivity(intent);
			break;
		// Ids with no case here, including the HKEX suspension row, go to BaseActivity's handler.
		default:
			super.onClick(view);
		}
	}

}
