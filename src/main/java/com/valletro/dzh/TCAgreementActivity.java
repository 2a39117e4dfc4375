/*
 * Terms-and-conditions screen. Agreeing stores the accepted flag and opens the main menu, while
 * disagreeing only shows a message dialog and keeps the user here. The screen turns auto-logout
 * off and suppresses the options menu.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import app.common.AppUtils;
import app.common.ChartSettingsStore;

import com.valletro.abci.hk.R;

import java.util.List;

public class TCAgreementActivity extends BaseActivity implements View.OnClickListener {

	private Button agreeButton;
	private Button disagreeButton;
	
	@Override
	public void onDataReceived(String urlPath, List<?> result) {
		
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_tc_agree:
			// The flag is set on settings before it is saved, so the stored value matches the
			// in-memory one before navigation.
			settings.setFlagged(true);
			ChartSettingsStore.saveFlagged(this, settings);
			AppUtils.openMainMenu(this, 0, false);
			break;

		case R.id.button_tc_disagree:
			// Disagreeing leaves the saved flag unchanged and keeps the screen open.
			currentDialog = AppUtils.createMessageDialog(this, getString(R.string.tc_accept_term), getString(R.string.ok), null);
			currentDialog.show();
			break;

		default:
			super.onClick(view);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (((MWinner) getApplication()).getServerAddress() == null) {
			AppUtils.openMainMenu(this, 101, false);
			return;
		}
		
		setContentView(R.layout.t_c_agreement);
		
		initViews();
		// Set after initViews, so it holds for this screen whatever the base setup did.
		autoLogout = false;
		
		agreeButton = (Button) findViewById(R.id.button_tc_agree);
		disagreeButton = (Button) findViewById(R.id.button_tc_disagree);

		agreeButton.setOnClickListener(this);
		disagreeButton.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false suppresses the options menu on this screen.
		return false;
	}
}
