/*
 * Teletext demo screen that places a TeletextDemoView in the container and hides the menu bar, the
 * info and news buttons and the drawer button. Left and right buttons page through the demo. The
 * index each step returns is mapped through ResourceMappings.teletextPageTitles to a string
 * resource, which becomes the title. A register button opens the registration URL for the current
 * language in an external viewer.
 */
package com.valletro.dzh;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.valletro.android.DataFeed;
import app.common.ResourceMappings;
import app.common.AppUtils;

import com.valletro.abci.hk.R;
import com.valletro.android.view.TeletextDemoView;

import java.util.List;

public class TeletextDemoActivity extends BaseActivity implements View.OnClickListener {

	private FrameLayout containerLayout;
	private TeletextDemoView demoView;
	
	@Override
	public void onDataReceived(String urlPath, List<?> result) {
		
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		// -1 means no title change, so clicks that only the base class handles leave the title as
		// it is.
		int subPageIndex = -1;
		switch (view.getId()) {
		case R.id.button_demo_left:
			subPageIndex = demoView.showPrevious();
			// A negative index from showPrevious means there is no earlier page, so the title is
			// left unchanged.
			if (subPageIndex < 0) {
				return;
			}
			// The page index becomes a string resource id; for example, index 0 takes
			// teletextPageTitles[0].
			subPageIndex = ResourceMappings.teletextPageTitles[subPageIndex];
			break;

		case R.id.button_demo_right:
			subPageIndex = demoView.showNext();
			// An index equal to or above the child count means there is no later page.
			if (subPageIndex >= demoView.getChildTotal()) {
				return;
			}
			subPageIndex = ResourceMappings.teletextPageTitles[subPageIndex];
			break;

		case R.id.button_demo_reg:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DataFeed.getRegUrl(settings.getLanguage()))));
			return;
		}
		
		if (subPageIndex >= 0) {
			setTitleText(getString(subPageIndex));
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (((MWinner) getApplication()).getServerAddress() == null) {
			AppUtils.openMainMenu(this, 101, false);
			return;
		}
		
		setContentView(R.layout.teletext);
		
		initViews();
		
		mainMenuBar.setVisibility(View.GONE);

		titleBar.hideButton(R.id.button_info);
		titleBar.hideButton(R.id.button_news);
		findViewById(R.id.button_teletext_drawer).setVisibility(View.GONE);

		containerLayout = (FrameLayout) findViewById(R.id.layout_teletext_container);

		demoView = new TeletextDemoView(this);
		demoView.setOnClickListener(this);
		containerLayout.addView(demoView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
