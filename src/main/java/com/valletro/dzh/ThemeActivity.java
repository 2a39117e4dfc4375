/*
 * Theme picker with a default and a dark option. Each option row forwards its click to its radio
 * button, and the radio handlers keep exactly one option checked and swap the preview image. The
 * change button saves 0 for default or 1 for dark. In setup mode it then chains to the up/down
 * colour screen, and otherwise it opens the main menu.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;

import app.common.AppUtils;
import app.common.ChartSettingsStore;

import com.valletro.abci.hk.R;

import java.util.List;

public class ThemeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * True when launched with the "setup" flag, the same flag SwitchActivity sends on first run.
	 */
	private boolean setupMode = false;
	
	private View defaultLayout;
	private View darkLayout;
	
	private RadioButton defaultRadio;
	private RadioButton darkRadio;
	
	private Button changeButton;
	
	private ImageView demoImage;
	
	@Override
	public void onDataReceived(String urlPath, List<?> result) {
		
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.layout_default:
			// performClick sends the click back into this method under the radio button's id, so
			// the row and the radio share one handler.
			defaultRadio.performClick();
			break;

		case R.id.layout_dark:
			darkRadio.performClick();
			break;

		case R.id.radio_button_default:
			// Both radios are set by hand, so checking one always unchecks the other.
			defaultRadio.setChecked(true);
			darkRadio.setChecked(false);
			demoImage.setImageResource(R.drawable.demo_theme_default);
			break;

		case R.id.radio_button_dark:
			defaultRadio.setChecked(false);
			darkRadio.setChecked(true);
			demoImage.setImageResource(R.drawable.demo_theme_dark);
			break;
			
		case R.id.button_change:
			// If neither radio is checked, the saved theme stays 0.
			int theme = 0;
			
			if (defaultRadio.isChecked()) {
				theme = 0;
			} else if (darkRadio.isChecked()) {
				theme = 1;
			}
			
			settings.setTheme(theme);
			ChartSettingsStore.saveTheme(this, settings);

			if (setupMode) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("setup", true);
				// In setup mode the up/down colour screen comes next, with the same setup flag.
				AppUtils.startActivityWithExtras(this, UpDownColorActivity.class, false, bundle);
			} else {
				AppUtils.openMainMenu(this, 0, false);
			}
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
		
		setContentView(R.layout.theme);
		
		initViews();
		
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			setupMode = bundle.getBoolean("setup");
		}

		// Setup mode turns auto logout off and hides the main menu bar.
		if (setupMode) {
			autoLogout = false;
			this.mainMenuBar.setVisibility(View.GONE);
		}

		defaultLayout = findViewById(R.id.layout_default);
		defaultLayout.setOnClickListener(this);
		
		darkLayout = findViewById(R.id.layout_dark);
		darkLayout.setOnClickListener(this);
		
		defaultRadio = (RadioButton) findViewById(R.id.radio_button_default);
		defaultRadio.setOnClickListener(this);
		
		darkRadio = (RadioButton) findViewById(R.id.radio_button_dark);
		darkRadio.setOnClickListener(this);

		changeButton = (Button) findViewById(R.id.button_change);
		changeButton.setOnClickListener(this);
		
		demoImage = (ImageView) findViewById(R.id.image_view_demo);
		
		switch (settings.getTheme()) {
		case 0:
		// An unset theme (-1) preselects the default option. Any other value leaves the radios as
		// the layout set them.
		case -1:
			defaultRadio.setChecked(true);
			darkRadio.setChecked(false);
			demoImage.setImageResource(R.drawable.demo_theme_default);
			break;

		case 1:
			defaultRadio.setChecked(false);
			darkRadio.setChecked(true);
			demoImage.setImageResource(R.drawable.demo_theme_dark);
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
