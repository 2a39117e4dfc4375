/*
 * Shows a disclaimer and reports the user's answer to the calling activity as result code 100 with
 * a boolean "flag" extra. The agree button returns true and the back key returns false, and both
 * finish the screen. The disagree button only shows an error dialog and leaves the screen open.
 * Without a server address the main menu opens instead and no buttons are wired.
 */
package com.valletro.enterprise;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.valletro.abci.hk.R;
import com.valletro.dzh.MWinner;

import app.common.AppUtils;

import java.util.List;

public class EnterpriseDisclaimerActivity extends EnterpriseBaseActivity {
    private Button agreeButton;
    private Button disagreeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MWinner ab = (MWinner) getApplication();

        if (ab.getServerAddress() == null) {
            AppUtils.openMainMenu(this, 101, false);
        } else {
            setContentView(R.layout.enterprise_disclaimer);

            super.initViews();

            agreeButton = (Button) findViewById(R.id.button_i_agree);
            // Both buttons route to onClick in this class.
            agreeButton.setOnClickListener(this);
            disagreeButton = (Button) findViewById(R.id.button_i_disagree);
            disagreeButton.setOnClickListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDataReceived(String block, List<?> data) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.button_i_agree:
            Intent intent = new Intent();
            intent.putExtra("flag", true);
            // The same result code is used on the back-key path, so the caller tells the two
            // answers apart only by the flag extra.
            setResult(100, intent);
            finish();
            break;
        case R.id.button_i_disagree:
            showErrorDialog(getString(R.string.enterprise_disclaimer_disagree_message));
            break;
        default:
            super.onClick(view);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back counts as not agreeing; returning true consumes the key, so the base handling does
        // not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("flag", false);
            setResult(100, intent);
            finish();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

}
