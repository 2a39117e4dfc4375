/*
 * Lets the user choose between two up/down colour schemes, showing a preview image for the current
 * choice, and on the change button stores the option (0 or 1) in the shared settings, saves them
 * and opens the main menu. Each selection goes through onClick: the row layouts forward their
 * clicks to their radio buttons, and the radio cases keep exactly one checked and swap the
 * preview. onCreate leaves for the main menu before any view is set up when the application has no
 * server address.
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

public class UpDownColorActivity extends BaseActivity implements View.OnClickListener
{
    private View layoutGreenUpRedDown;
    private View layoutRedUpGreenDown;
    private RadioButton radioGreenUpRedDown;
    private RadioButton radioRedUpGreenDown;
    private Button buttonChange;
    private ImageView imageViewDemo;
    /**
     * Read from the boolean "setup" in the intent's "bundle" extra and false when that bundle is
     * absent; when true the screen turns off auto logout and hides the main menu bar.
     */
    private boolean setupMode = false;

    @Override
    public void onDataReceived(String reqType, List<?> result)
    {
    }

    @Override
    public void onClick(View view)
    {
        // The base class sees every click first, before this activity's own handling in the
        // switch.
        super.onClick(view);

        switch (view.getId())
        {
        case R.id.button_change:
        {
            // Option 0 means green up / red down and 1 means red up / green down; if neither radio
            // is checked the value stays 0.
            int upDownColorOption = 0;

            if (radioGreenUpRedDown.isChecked())
            {
                upDownColorOption = 0;
            }
            else if (radioRedUpGreenDown.isChecked())
            {
                upDownColorOption = 1;
            }

            // The code broadcast goes out before the new setting is stored and saved.
            AppUtils.broadcastLatestCode(this, "");
            settings.setUpDownColor(upDownColorOption);
            // The option is written into settings and then persisted, so the main menu opened next
            // sees the saved value.
            ChartSettingsStore.saveSettings(this, settings);
            AppUtils.openMainMenu(this, 0, false);
 
            break;
        }
        case R.id.layout_green_up_red_down:
        {
            // performClick runs the radio button's listener, which is this method with the radio's
            // id, so tapping the row and tapping the radio share one code path.
            radioGreenUpRedDown.performClick();

            break;
        }
        case R.id.radio_button_green_up_red_down:
        {
            // Both radios are set explicitly because they are checked by hand here, which keeps
            // only one checked and the preview in step with it.
            radioGreenUpRedDown.setChecked(true);
            radioRedUpGreenDown.setChecked(false);
            imageViewDemo.setImageResource(R.drawable.demo_color_green_up_red_down);

            break;
        }
        case R.id.layout_red_up_green_down:
        {
            radioRedUpGreenDown.performClick();

            break;
        }
        case R.id.radio_button_red_up_green_down:
        {
            radioGreenUpRedDown.setChecked(false);
            radioRedUpGreenDown.setChecked(true);
            imageViewDemo.setImageResource(R.drawable.demo_color_red_up_green_down);

            break;
        }
        default:
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning false means no options menu is shown for this screen.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without a server address the activity opens the main menu with code 101 and returns
        // before setContentView, so none of the view fields are set.
        if (((MWinner) getApplication()).getServerAddress() == null)
        {
            AppUtils.openMainMenu(this, 101, false);

            return;
        }

        setContentView(R.layout.up_down_color);
        // Base view setup runs only after this screen's layout has been set.
        super.initViews();

        Bundle bundle = this.getIntent().getBundleExtra("bundle");
        if (bundle != null)
        {
            setupMode = bundle.getBoolean("setup");
        }

        if (setupMode)
        {
            // In setup mode the screen disables auto logout and hides the menu bar.
            autoLogout = false;
            mainMenuBar.setVisibility(View.GONE);
        }

        layoutGreenUpRedDown = findViewById(R.id.layout_green_up_red_down);
        layoutGreenUpRedDown.setOnClickListener(this);
        layoutRedUpGreenDown = findViewById(R.id.layout_red_up_green_down);
        layoutRedUpGreenDown.setOnClickListener(this);

        radioGreenUpRedDown = (RadioButton) findViewById(R.id.radio_button_green_up_red_down);
        radioGreenUpRedDown.setOnClickListener(this);
        radioRedUpGreenDown = (RadioButton) findViewById(R.id.radio_button_red_up_green_down);
        radioRedUpGreenDown.setOnClickListener(this);

        buttonChange = (Button) findViewById(R.id.button_change);
        buttonChange.setOnClickListener(this);

        imageViewDemo = (ImageView) findViewById(R.id.image_view_demo);

        // A stored value of -1 is treated like 0, so green up / red down is the default; any value
        // other than -1, 0 or 1 leaves both radios in their layout state and sets no preview
        // image.
        if (settings.getUpDownColor() == 0 
            || settings.getUpDownColor() == -1)
        {
            radioGreenUpRedDown.setChecked(true);
            radioRedUpGreenDown.setChecked(false);
            imageViewDemo.setImageResource(R.drawable.demo_color_green_up_red_down);
        } 
        else if (settings.getUpDownColor() == 1)
        {
            radioGreenUpRedDown.setChecked(false);
            radioRedUpGreenDown.setChecked(true);
            imageViewDemo.setImageResource(R.drawable.demo_color_red_up_green_down);
        } 
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
