/*
 * Shows a demo screen for the indices bar. It closes through its close button, or it finishes with
 * result code 5000 after five minutes without user interaction. The dismiss timer is posted on a
 * Handler. onResume and every onUserInteraction restart it, and onPause cancels it and stores the
 * last sync time on the application.
 */
package com.valletro.dzh;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.valletro.abci.hk.R;

import app.common.AppUtils;
import app.common.ChartSettingsStore;
import app.quote.ViewState;

public class IndicesBarDemoActivity extends Activity implements View.OnClickListener {

	private Handler handler = new Handler();

	private Runnable dismissTask = new Runnable() {
		
		@Override
		public void run() {
			// Result code 5000 lets the caller tell the timeout from the close button, which
			// finishes without setting a result.
			setResult(5000);
			finish();
		}
	};

	// Closes the demo after five minutes without user interaction
	private void restartDismissTimer() {
		// Removing first keeps at most one dismiss pending, so each interaction pushes the
		// deadline back by the full 300000 ms.
		handler.removeCallbacks(dismissTask);
		handler.postDelayed(dismissTask, 300000);
	}

	@Override
	public void onClick( View v ) {
		switch (v.getId()) {
			case R.id.button_close:
				finish();
				break;
			case R.id.view_question:
				v.setBackgroundResource(R.drawable.demo_pointer);
				v.setOnClickListener(null);
				findViewById(R.id.text_view_tip).setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	public void onUserInteraction() {
		restartDismissTimer();
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		// Without a server address only the main menu opens and no layout is set, yet onResume
		// still starts the timer.
		if (((MWinner) this.getApplication()).getServerAddress()==null){
			AppUtils.openMainMenu(IndicesBarDemoActivity.this, 101, false);
		}
		else{
			setContentView(R.layout.indices_bar_demo);
			Button closeButton = (Button)findViewById(R.id.button_close);
			closeButton.setOnClickListener(this);
			
			findViewById(R.id.view_question).setBackgroundResource(R.drawable.demo_pointer);
			findViewById(R.id.text_view_tip).setVisibility(View.VISIBLE);
			
			ViewState viewState = ChartSettingsStore.loadViewState(this);

			// The page name takes its language from the stored view state, because this activity
			// does not extend BaseActivity and so has no settings field.
			AppUtils.noopContext(this, AppUtils.getLayoutSuffix(this.getApplication(), viewState.getLanguage(), false, true, true)  +"indexbardemo");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		restartDismissTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		((MWinner) this.getApplication()).setLastSyncTime(System.currentTimeMillis());
		// Cancelled here so the timer cannot finish the activity while it is paused. onResume
		// posts it again.
		handler.removeCallbacks(dismissTask);
	}
}
