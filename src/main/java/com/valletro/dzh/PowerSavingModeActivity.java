/*
 * Lets the user toggle a setting stored as auto refresh in the saved view state, either through a
 * checkbox or through the row around it. The checkbox starts from the stored value, and each
 * checkbox click writes the new state back along with a matching tab index.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.valletro.abci.hk.R;

import app.common.AppUtils;
import app.common.ChartSettingsStore;
import app.quote.ViewState;

import java.util.List;

public class PowerSavingModeActivity extends BaseActivity {

    private View layoutPowerSaving;
    private CheckBox powerSavingCheckBox;

    @Override
    public void onDataReceived(String requestCode, List<?> list) {
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Loaded afresh on each click so the saves below start from the stored state.
        ViewState settings = ChartSettingsStore.loadViewState(this);
        switch (view.getId()) {
            case R.id.layout_power_saving_mode:
                // Clicking the row forwards to the checkbox, which toggles it and calls this
                // handler again with the checkbox id, where the save happens.
                powerSavingCheckBox.performClick();
                break;

            case R.id.check_box_power_saving_mode:
                settings.setAutoRefresh(powerSavingCheckBox.isChecked());
                ChartSettingsStore.save(this, settings);
                // Checked gives tab index 0 and unchecked gives 1; the index is saved separately
                // through saveDataUpdateMode.
                settings.setTabIndex(settings.isAutoRefresh() ? 0 : 1);
                ChartSettingsStore.saveDataUpdateMode(this, settings);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (((MWinner) getApplication()).getServerAddress() == null) {
            AppUtils.openMainMenu(this, 101, false);
        } else {
            setContentView(R.layout.power_saving_mode);
            super.initViews();
            ViewState settings = ChartSettingsStore.loadViewState(this);
            layoutPowerSaving = findViewById(R.id.layout_power_saving_mode);
            layoutPowerSaving.setOnClickListener(this);
            powerSavingCheckBox = (CheckBox) findViewById(R.id.check_box_power_saving_mode);
            powerSavingCheckBox.setOnClickListener(this);
            powerSavingCheckBox.setChecked(settings.isAutoRefresh());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
