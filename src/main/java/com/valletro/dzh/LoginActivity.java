/*
 * Lets the user log in or out, keeping the login details in the ChartSettings held by MWinner.
 * onCreate fills the form from that stored info and picks which of the login, logout and
 * registration buttons to show. onClick writes the entered id, the password hash and the
 * auto-login flag back through ChartSettingsStore and MWinner.setUserInfo before calling login.
 * Focusing the password field wipes the stored value.
 */
package com.valletro.dzh;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valletro.abci.hk.R;

import app.common.AppUtils;
import app.common.ChartSettingsStore;
import com.valletro.android.DataFeed;
import app.quote.ChartSettings;

import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnFocusChangeListener {

	private EditText userIdInput, passwordInput;
	private Button loginButton, logoutButton, registrationButton;
	private CheckBox autoLoginCheckBox;
	private View autoLoginLayout;

	@Override
	public void onClick(View view) {
		super.onClick(view);

		MWinner mWinner = (MWinner) this.getApplication();
		ChartSettings userInfo = mWinner.getUserInfo();
		switch (view.getId()) {

		// Authenticate
		case R.id.button_login:
			// setAnimated stores the auto-login checkbox state.
			userInfo.setAnimated(autoLoginCheckBox.isChecked());
			userInfo.setPrefix(this.userIdInput.getText().toString().trim());
			String passwordInputTxt = this.passwordInput.getText().toString().trim();
			// A field still holding the stored getSuffix value, as prefilled by onCreate, is kept
			// as is; other text is hashed. For example, typing "abc" stores md5Hex("abc").
			if (!passwordInputTxt.equals(userInfo.getSuffix())) {
				userInfo.setSuffix(AppUtils.md5Hex(passwordInputTxt));
			}
			// Persisted and pushed to the application object before login() runs.
			ChartSettingsStore.saveChartSettings(this, userInfo);
			mWinner.setUserInfo(userInfo);
			this.login();
			break;
		case R.id.button_logout:
			super.logout();
			break;
		case R.id.button_registration:
			super.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DataFeed.getRegUrl(this.settings.getLanguage()))));
			break;
		case R.id.layout_auto_login:
			// Tapping the row clicks the checkbox, whose own click case below saves the new flag.
			autoLoginCheckBox.performClick();
			break;
		case R.id.check_box_auto_login:
			userInfo.setAnimated(autoLoginCheckBox.isChecked());
			ChartSettingsStore.saveChartSettings(this, userInfo);
			mWinner.setUserInfo(userInfo);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MWinner mWinner = (MWinner) this.getApplication();
		if (mWinner.getServerAddress() == null) {
			AppUtils.openMainMenu(this, 101, false);
			return;
		}

		setContentView(R.layout.login);
		super.initViews();

		ChartSettings userInfo = mWinner.getUserInfo();

		this.userIdInput = (EditText) super.findViewById(R.id.edit_text_user_id);
		this.passwordInput = (EditText) super.findViewById(R.id.edit_text_password);
		this.passwordInput.setOnFocusChangeListener(this);
		this.loginButton = (Button) super.findViewById(R.id.button_login);
		this.loginButton.setOnClickListener(this);
		this.logoutButton = (Button) super.findViewById(R.id.button_logout);
		this.logoutButton.setOnClickListener(this);
		this.autoLoginLayout = super.findViewById(R.id.layout_auto_login);
		this.autoLoginLayout.setOnClickListener(this);
		this.autoLoginCheckBox = (CheckBox) super.findViewById(R.id.check_box_auto_login);
		this.autoLoginCheckBox.setOnClickListener(this);
		this.registrationButton = (Button) super.findViewById(R.id.button_registration);
		this.registrationButton.setOnClickListener(this);

		this.userIdInput.setText(userInfo.getPrefix());
		this.autoLoginCheckBox.setChecked(userInfo.isAnimated());
		// The stored suffix is prefilled only when the auto-login flag is set, which is what lets
		// the unchanged-value check above keep it.
		if (userInfo.isAnimated()) {
			this.passwordInput.setText(userInfo.getSuffix());
		}

		// When logged in, only logout shows. With selected index 0, login hides and logout shows,
		// while registration stays visible. Otherwise logout is hidden.
		if (mWinner.isLoggedIn()) {
			this.loginButton.setVisibility(View.GONE);
			this.registrationButton.setVisibility(View.GONE);
			this.logoutButton.setVisibility(View.VISIBLE);
		} else if (
				mWinner.getUserInfo() != null && mWinner.getUserInfo().getSelectedIndex() == 0) {
			this.loginButton.setVisibility(View.GONE);
			this.logoutButton.setVisibility(View.VISIBLE);
		} else {
			this.logoutButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDataReceived(String identifier, List<?> data) {
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Focusing the password clears the field and the stored suffix and saves both, so a
		// remembered password must be typed again.
		if (view.getId() == R.id.edit_text_password && hasFocus) {
			MWinner mWinner = (MWinner) this.getApplication();
			ChartSettings userInfo = mWinner.getUserInfo();
			this.passwordInput.setText("");
			userInfo.setSuffix("");
			ChartSettingsStore.saveChartSettings(this, userInfo);
			mWinner.setUserInfo(userInfo);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The login menu item is consumed without doing anything.
		case R.id.menu_login:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
