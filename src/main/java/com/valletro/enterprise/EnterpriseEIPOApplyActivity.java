/*
 * Lets the user apply for one offering passed in through the launching intent. onCreate parses the
 * item's encoded share tiers and loan ratios into parallel lists, then, if a server address is
 * set, binds the views and fills them. The indexes shareIndex and loanRatioIndex each select one
 * entry in those lists. The stepper buttons, the two single-choice dialogs and the margin check
 * box move them, and each change recomputes the displayed amounts. The apply button sends one
 * request built from the current selection, and applyCallback reports the outcome in a dialog.
 */
package com.valletro.enterprise;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valletro.abci.hk.R;
import com.valletro.dzh.MWinner;

import app.common.AppUtils;
import app.common.CallbackAdapter;
import app.common.EnterpriseConstants;
import app.common.ResourceMappings;
import app.quote.Quote;
import app.trade.BaseRecord;
import app.trade.Flagged;
import app.trade.TradeRequest;

import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class EnterpriseEIPOApplyActivity extends EnterpriseBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DialogInterface.OnClickListener {
	
	/**
	 * These values tell onClick(DialogInterface, int) which picker produced the selection, since
	 * both dialogs share that one listener.
	 */
	private static final int DIALOG_TYPE_SHARE_PICKUP = 1;
	private static final int DIALOG_TYPE_LOAN_PICKUP = 2;
	
	private Quote				eipoItem;
	/**
	 * shareCounts, shareLabels and sharePrices are parallel: one index gives a tier's share count,
	 * its formatted label and its application amount.
	 */
	private List<Integer>		shareCounts;
	private List<String>		shareLabels;
	private List<Double>		sharePrices;
	/**
	 * loanRatios and loanRatioLabels are parallel and end up in ascending order, so the last index
	 * holds the highest ratio.
	 */
	private List<Double>		loanRatios;
	private List<String>		loanRatioLabels;
	/**
	 * The adapters wrap the label lists themselves, so the row a dialog reports is also an index
	 * into the matching parallel lists.
	 */
	private ArrayAdapter<String>	shareAdapter;
	private ArrayAdapter<String>	loanRatioAdapter;
	private int				shareIndex = 0;
	private int				loanRatioIndex = 0;
	private int				dialogType;
	private TextView			nameView;
	private TextView			shareView;
	private TextView			applicationAmountView;
	private TextView			chargeView;
	private TextView			loanRatioView;
	private TextView			loanAmountView;
	private TextView			interestRateView;
	private TextView			interestDayView;
	private TextView			loanChargeView;
	private TextView			loanHandlingFeeView;
	private ImageView			shareDecreaseButton;
	private ImageView			shareIncreaseButton;
	private ImageView			loanRatioDecreaseButton;
	private ImageView			loanRatioIncreaseButton;
	private LinearLayout		marginLayout;
	private RelativeLayout		marginTitleLayout;
	private CheckBox			marginCheckBox;
	private Button			applyButton;
	private DecimalFormat		priceFormat	= new DecimalFormat("#0.00");

	/**
	 * Only Flagged results are handled. A dirty record shows the server's message and text through
	 * showResponseError; otherwise the success dialog is posted to the UI thread.
	 */
	protected CallbackAdapter	applyCallback	= new CallbackAdapter()
	{
		@Override
		public void onResult(TradeRequest request, Object result)
		{
			if (result instanceof Flagged)
			{
				final BaseRecord baseRecord = (Flagged) result;

				if (baseRecord.isDirty())
				{
					EnterpriseEIPOApplyActivity.super.showResponseError(baseRecord.getMessage(), baseRecord.getText());
				}
				else
				{
					EnterpriseEIPOApplyActivity.this.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							EnterpriseEIPOApplyActivity.this.showMessageDialog(null, getResources().getString(R.string.enterprise_trading_eipo_apply_success));
						}
					});
				}
			}
		}

		@Override
		public void onFailure(TradeRequest request, Exception exception)
		{
			// failures are not reported on this screen
		}
	};

	/**
	 * The loan is the selected tier's application amount times the ratio as a percentage. Interest
	 * is that loan at the item's description rate, a percentage, over getVolume days of a 365-day
	 * year. Example: amount 10000 at ratio 90 gives 9000; at rate 3.65 for 10 days, 9000 × 0.0365
	 * × 10 / 365 = 9.00. The result depends on both indexes, so every change to either one ends
	 * with this call.
	 */
	private void updateLoanAmounts()
	{
		double ratio = loanRatios.get(loanRatioIndex);
		double amount = sharePrices.get(shareIndex) * ratio / 100;
		loanRatioView.setText(loanRatioLabels.get(loanRatioIndex));
		loanAmountView.setText("$" + AppUtils.formatWithDefaultFormat(String.valueOf(priceFormat.format(amount))));
		double interest = amount * (Double.parseDouble(eipoItem.getDescription()) / 100) * Double.parseDouble(eipoItem.getVolume()) / 365;
		loanChargeView.setText("$" + AppUtils.formatWithDefaultFormat(String.valueOf(priceFormat.format(interest))));
	}

	/**
	 * Shows only the tier's label and amount; callers follow it with updateLoanAmounts, because
	 * the loan is derived from this amount.
	 */
	private void updateShareAmount()
	{
		shareView.setText(String.valueOf(shareLabels.get(shareIndex)));
		applicationAmountView.setText("$" + AppUtils.formatWithDefaultFormat(String.valueOf(priceFormat.format(sharePrices.get(shareIndex)))));
	}

	private void bindViews()
	{
		nameView = (TextView) findViewById(R.id.text_view_eipo_name);
		shareView = (TextView) findViewById(R.id.text_view_eipo_share);
		applicationAmountView = (TextView) findViewById(R.id.text_view_eipo_application_amount);
		chargeView = (TextView) findViewById(R.id.text_view_eipo_charge);
		loanRatioView = (TextView) findViewById(R.id.text_view_eipo_loan_ratio);
		loanAmountView = (TextView) findViewById(R.id.text_view_eipo_loan_amount);
		interestRateView = (TextView) findViewById(R.id.text_view_eipo_interest_rate);
		interestDayView = (TextView) findViewById(R.id.text_view_eipo_interest_day);
		loanChargeView = (TextView) findViewById(R.id.text_view_eipo_loan_charge);
		loanHandlingFeeView = (TextView) findViewById(R.id.text_view_eipo_loan_handling_fee);
		shareDecreaseButton = (ImageView) findViewById(R.id.image_button_share_decrease);
		shareIncreaseButton = (ImageView) findViewById(R.id.image_button_share_increase);
		loanRatioDecreaseButton = (ImageView) findViewById(R.id.image_button_eipo_loan_ratio_decrease);
		loanRatioIncreaseButton = (ImageView) findViewById(R.id.image_button_eipo_loan_ratio_increase);
		marginLayout = (LinearLayout) findViewById(R.id.linear_layout_margin);
		marginTitleLayout = (RelativeLayout) findViewById(R.id.relative_layout_margin_title);
		marginCheckBox = (CheckBox) findViewById(R.id.check_box_margin);
		applyButton = (Button) findViewById(R.id.button_apply_ipo);
	}

	/**
	 * Sends request type 607 with the account, session, item id and selected share count. Property
	 * 609 carries the selected ratio as a Double when margin is checked, or Integer 0 otherwise.
	 * The reply arrives in applyCallback.
	 */
	private void submitApplication()
	{
		TradeRequest req = super.getWebServer().createRequest(applyCallback);
		req.setProperty(0, super.getAccountNo());
		req.setProperty(1, super.getSessionId());
		req.setProperty(151, eipoItem.getId());
		req.setProperty(102, shareCounts.get(shareIndex));
		req.setProperty(609, marginCheckBox.isChecked() ? (Object) loanRatios.get(loanRatioIndex) : Integer.valueOf(0));
		req.setProperty(2, ResourceMappings.languageCodes[settings.getLanguage()].toUpperCase());
		super.sendRequest((short) 607, req);
	}

	/**
	 * The fees come straight from the item's date and notes fields and do not depend on the tier
	 * or ratio. The null check covers an intent that arrived without the bundle.
	 */
	private void updateCharges()
	{
		if (eipoItem != null)
		{
			chargeView.setText("$" + AppUtils.formatWithDefaultFormat(eipoItem.getDate()));
			loanHandlingFeeView.setText("$" + AppUtils.formatWithDefaultFormat(eipoItem.getNotes()));
		}
	}

	private void setupControls()
	{
		shareView.setOnClickListener(this);
		loanRatioView.setOnClickListener(this);
		shareDecreaseButton.setOnClickListener(this);
		shareIncreaseButton.setOnClickListener(this);
		loanRatioDecreaseButton.setOnClickListener(this);
		loanRatioIncreaseButton.setOnClickListener(this);
		marginCheckBox.setOnCheckedChangeListener(this);
		applyButton.setOnClickListener(this);
		// disable fields due to margin uncheck at first time
		marginCheckBox.setChecked(false);
		// CompoundButton only notifies on an actual change, so an already unchecked box fires no
		// onCheckedChanged. The faded, disabled state is therefore set here by hand.
		marginLayout.setAlpha(0.2f);
		loanRatioDecreaseButton.setEnabled(false);
		loanRatioIncreaseButton.setEnabled(false);

		if (eipoItem != null)
		{
			if (loanRatios.size() > 0)
			{
				// Defaults the selection to the last, highest ratio.
				loanRatioIndex = loanRatios.size() - 1;
			}

			nameView.setText(String.valueOf(eipoItem.getId() + " " + eipoItem.getCode()));
			updateShareAmount();
			updateCharges();
			// A currency field of "Y", in any case, disables the check box. The box then stays
			// unchecked, and the request carries ratio 0.
			if ( eipoItem.getCurrency().equalsIgnoreCase("Y"))
			{	
				marginCheckBox.setEnabled(false);
				marginTitleLayout.setAlpha(0.2f);	
			}
			
			// The loan figures are filled even while margin is off; the section is only faded.
			updateLoanAmounts();
			interestDayView.setText(eipoItem.getVolume());
			interestRateView.setText(eipoItem.getDescription() + "%");
			
		}
	}

	// //////////////////////////////////////////////////////////////////////////
	// Android Event Handler
	// //////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Checking margin brightens the loan section and enables the ratio steppers; unchecking
		// fades and disables them. The ratio dialog is guarded separately in onClick(View).
		if (marginCheckBox.isChecked())
		{
			marginLayout.setAlpha(1f);
			loanRatioDecreaseButton.setEnabled(true);
			loanRatioIncreaseButton.setEnabled(true);
		}
		else
		{
			marginLayout.setAlpha(0.2f);
			loanRatioDecreaseButton.setEnabled(false);
			loanRatioIncreaseButton.setEnabled(false);
		}
		
		updateCharges();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		// which is the chosen row, an index into the list behind the open dialog's adapter. Any
		// other dialogType returns before recalculating.
		if (dialogType == DIALOG_TYPE_SHARE_PICKUP)
		{
			shareIndex = which;
			updateShareAmount();
		}
		else if (dialogType == DIALOG_TYPE_LOAN_PICKUP)
		{
			loanRatioIndex = which;
		}
		else
		{
			return;
		}

		// This runs for both pickers because the loan depends on both the share amount and the
		// ratio.
		updateLoanAmounts();
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.button_apply_ipo:
			submitApplication();
			break;
		case R.id.text_view_eipo_share:
			// Only one picker is kept in currentDialog; an earlier one is cancelled before it is
			// replaced.
			if (currentDialog != null)
			{
				currentDialog.cancel();
			}
			dialogType = DIALOG_TYPE_SHARE_PICKUP;
			currentDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.enterprise_trading_eipo_no_of_applied_shares))
					.setSingleChoiceItems(shareAdapter, shareIndex, this).create();
			currentDialog.setOnDismissListener(super.getDismissListener());
			currentDialog.show();
			break;
		case R.id.text_view_eipo_loan_ratio:
			if (currentDialog != null)
			{
				currentDialog.cancel();
			}
			// The ratio picker opens only with margin checked; otherwise the tap just cancels any
			// open dialog.
			if (marginCheckBox.isChecked())
			{
				dialogType = DIALOG_TYPE_LOAN_PICKUP;
				currentDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.enterprise_trading_eipo_loan_ratio))
						.setSingleChoiceItems(loanRatioAdapter, loanRatioIndex, this).create();
				currentDialog.setOnDismissListener(super.getDismissListener());
				currentDialog.show();
			}
			break;
		case R.id.image_button_share_decrease:
			// The steppers clamp to the list bounds. At either end, the break skips the
			// recalculation and leaves the display unchanged.
			if (shareIndex > 0)
			{
				--shareIndex;
				updateShareAmount();
			}
			else
			{
				break;
			}
			updateLoanAmounts();
			break;
		case R.id.image_button_share_increase:
			if (shareIndex < (shareCounts.size() - 1))
			{
				++shareIndex;
				updateShareAmount();
			}
			else
			{
				break;
			}
			updateLoanAmounts();
			break;
		case R.id.image_button_eipo_loan_ratio_decrease:
			if (loanRatioIndex > 0)
			{
				--loanRatioIndex;
			}
			else
			{
				break;
			}
			updateLoanAmounts();
			break;
		case R.id.image_button_eipo_loan_ratio_increase:
			if (loanRatioIndex < (loanRatios.size() - 1))
			{
				++loanRatioIndex;
			}
			else
			{
				break;
			}
			updateLoanAmounts();
			break;
		default:
			super.onClick(view);
			break;
		}
	}

	// //////////////////////////////////////////////////////////////////////////
	// Activity Life Cycle
	// //////////////////////////////////////////////////////////////////////////

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		MWinner app = (MWinner) this.getApplication();

		Intent intent = getIntent();
		// Without the bundle, eipoItem and the lists stay null, and setupControls skips filling
		// the views.
		Bundle bd = intent.getBundleExtra("bundle");
		if (bd != null)
		{
			eipoItem = (Quote) bd.getSerializable("message");
			shareCounts = new Vector<Integer>();
			shareLabels = new Vector<String>();
			sharePrices = new Vector<Double>();
			loanRatios = new Vector<Double>();
			loanRatioLabels = new Vector<String>();
			shareAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, shareLabels);
			loanRatioAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, loanRatioLabels);

			// getTime holds tiers separated by "#", each a share count and amount joined by "~".
			// For example, "1000~5050.50#2000~10101.00" gives counts 1000 and 2000 with amounts
			// 5050.50 and 10101.00. The do-while reads the first tier before testing for more.
			Tokenizer2 t2 = Tokenizers.tokenize(eipoItem.getTime(), "#");
			do
			{
				Tokenizer2 t3 = Tokenizers.tokenize(t2.nextToken(), "~");
				String ss = t3.nextToken();
				String pp = t3.nextToken();
				shareCounts.add(Integer.parseInt(ss));
				shareLabels.add(AppUtils.formatWith(EnterpriseConstants.integerFormat, ss));
				sharePrices.add(Double.parseDouble(pp));
			}
			while (t2.hasMoreTokens());

			String industry = eipoItem.getIndustry();
			// With an empty industry field, ratios are multiples of 10 up to the low field: 55
			// gives 10..50. Anything below 10 gives a single 0% entry.
			if (industry.equals(""))
			{
				int lowInt = Integer.parseInt(eipoItem.getLow());
				if (lowInt >= 10)
					for (int i = 1; i < (lowInt / 10) + 1; ++i)
					{
						loanRatios.add(Double.valueOf(i * 10));
						loanRatioLabels.add(String.valueOf(loanRatios.get(i - 1)) + "%");
					}
				else
				{
					loanRatios.add(Double.valueOf(0));
					loanRatioLabels.add(String.valueOf(Double.valueOf(0)) + "%");
				}
			}
			else
			{
				// A non-empty industry field is a comma list of whole-number percentages, for
				// example "50,90,70".
				t2 = Tokenizers.tokenize(industry, ",");
				do
				{
					String pp = t2.nextToken();
					loanRatios.add(Double.parseDouble(pp));
					loanRatioLabels.add(Integer.parseInt(pp) + "%");
				}
				while (t2.hasMoreTokens());
				// Sorting reorders loanRatios only, so the labels built in the loop are discarded
				// and rebuilt from the sorted values to keep both lists aligned. "50,90,70" ends
				// as 50.0, 70.0, 90.0 with labels 50%, 70%, 90%.
				Collections.sort(loanRatios);
				loanRatioLabels.clear();
				for (Double ratio : loanRatios)
				{
					loanRatioLabels.add(ratio.intValue() + "%");
				}
			}
		}
		// Parsing runs first either way, but with no server address the layout is never set and
		// the main menu opens instead.
		if (app.getServerAddress() == null)
		{
			AppUtils.openMainMenu(this, 101, false);
		}
		else
		{
			setContentView(R.layout.enterprise_eipo_apply);

			super.setTitleText(getString(R.string.enterprise_trading_eipo_apply_eipo));

			bindViews();
			setupControls();
		}
	}
}
