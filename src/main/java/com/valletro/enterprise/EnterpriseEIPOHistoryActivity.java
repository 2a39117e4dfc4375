/*
 * Lists the user's offering applications and lets each one be cancelled. onCreate sends the
 * history request when a server address is set. historyCallback turns the reply rows into Summary
 * objects and swaps them into historyRecords, the list the adapter shows. A row's cancel button
 * asks for confirmation and sends the cancel request. On success, cancelCallback reloads the
 * history with afterCancel set, which changes how an empty reply is handled.
 */
package com.valletro.enterprise;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.valletro.abci.hk.R;
import com.valletro.dzh.MWinner;

import app.common.AppUtils;
import app.common.CallbackAdapter;
import app.common.ResourceMappings;
import app.ui.adapter.IpoHistoryAdapter;
import app.quote.Summary;
import app.trade.BaseRecord;
import app.trade.Flagged;
import app.trade.OrderData;
import app.trade.TradeRequest;

import java.util.List;
import java.util.Vector;

public class EnterpriseEIPOHistoryActivity extends EnterpriseBaseActivity implements View.OnClickListener
{
	/**
	 * The adapter shares this list. Its contents are only replaced on the UI thread, each time
	 * followed by notifyDataSetChanged.
	 */
	private List<Summary>			historyRecords	= new Vector<Summary>();
	private ListView				historyList;
	private IpoHistoryAdapter	historyAdapter;
	/**
	 * This is true while the current load follows a successful cancel. It suppresses the error
	 * dialog and lets a NoRecord reply empty the list.
	 */
	private boolean				afterCancel	= false;

	private void bindViews()
	{
		historyList = (ListView) findViewById(R.id.list_view_eipo);
	}

	/**
	 * Sends request type 609 carrying the id under property 151. The callback is reset before each
	 * use, and the progress dialog stays up until cancelCallback dismisses it.
	 */
	private void cancelApplication(String eipoId)
	{
		cancelCallback.reset();
		
		if (progressDialog != null)
		{
			progressDialog.show();
		}
		
		TradeRequest req = super.getWebServer().createRequest(cancelCallback);
		req.setProperty(0, super.getAccountNo());
		req.setProperty(1, super.getSessionId());
		req.setProperty(151, eipoId);
		req.setProperty(2, ResourceMappings.languageCodes[settings.getLanguage()].toUpperCase());
		super.sendRequest((short) 609, req);
	}

	/**
	 * Sends request type 608 for the account's history. afterCancel is stored before sending, so
	 * historyCallback sees the value for this load.
	 */
	private void loadHistory(boolean afterCancel)
	{
		this.afterCancel = afterCancel;
		historyCallback.reset();

		if (progressDialog != null)
		{
			progressDialog.show();
		}

		TradeRequest req = super.getWebServer().createRequest(historyCallback);
		req.setProperty(0, super.getAccountNo());
		req.setProperty(1, super.getSessionId());
		req.setProperty(2, ResourceMappings.languageCodes[settings.getLanguage()].toUpperCase());
		super.sendRequest((short) 608, req);
	}

	private void setupAdapter()
	{
		// The activity is passed as the click listener, so each row's cancel button reaches
		// onClick(View).
		historyAdapter = new IpoHistoryAdapter(this, historyRecords, this);
		historyList.setAdapter(historyAdapter);
	}

	// //////////////////////////////////////////////////////////////////////////
	// Android Event Handler
	// //////////////////////////////////////////////////////////////////////////

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.button_cancel_ipo:
			// The button's tag is the row position, used to find its Summary. The name passed on
			// is the value read from getClientId for that row.
			final int position = (Integer) view.getTag();
			final Summary summary = historyRecords.get(position);
			
			currentDialog = AppUtils.createConfirmDialog(this, getString(R.string.enterprise_trading_eipo_cancel, summary.getName()), getString(R.string.confirm), 
					new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					cancelApplication(summary.getName());
				}
			}, 
			getString(R.string.cancel), null);
			currentDialog.show();
			break;
		default:
			super.onClick(view);
			break;
		}
	}

	// //////////////////////////////////////////////////////////////////////////
	// Activity Life Cycle
	// //////////////////////////////////////////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MWinner app = (MWinner) this.getApplication();

		if (app.getServerAddress() == null)
		{
			AppUtils.openMainMenu(this, 101, false);
		}
		else
		{
			setContentView(R.layout.enterprise_eipo_history);

			super.setTitleText(getString(R.string.enterprise_trading_eipo_application_history));

			bindViews();
			setupAdapter();
			
			loadHistory(false);
		}
	}

	// //////////////////////////////////////////////////////////////////////////
	// Callback Listener
	// //////////////////////////////////////////////////////////////////////////

	protected CallbackAdapter	historyCallback	= new CallbackAdapter()
	{
		@Override
		public void onResult(TradeRequest request, Object result)
		{
			// Only OrderData replies are handled. A dirty reply shows an error unless it follows a
			// cancel, and "NoRecord" in the message picks the no-records text.
			if (result instanceof OrderData)
			{
				final OrderData data = (OrderData) result;

				if (data.isDirty())
				{
					if (afterCancel == false)
					{
						String errorMsg;
						if (data.getMessage().contains("NoRecord"))
						{
							errorMsg = EnterpriseEIPOHistoryActivity.this.getString(R.string.error_no_records);
						}
						else
						{
							errorMsg = EnterpriseEIPOHistoryActivity.this.getString(R.string.enterprise_trading_fund_common_error_message);
						}
						EnterpriseEIPOHistoryActivity.super.showResponseError(data.getMessage(), errorMsg);
					}

					EnterpriseEIPOHistoryActivity.this.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{							
							if (progressDialog != null)
							{
								progressDialog.dismiss();
							}

							// After a cancel, NoRecord means no applications remain, so the old
							// rows are cleared instead of an error being shown.
							if (afterCancel && data.getMessage().contains("NoRecord"))
							{
								historyRecords.clear();
								historyAdapter.notifyDataSetChanged();
							}
						}
					});
				}
				else
				{
					// Rows are collected into a local list and only swapped into historyRecords
					// inside runOnUiThread, so the adapter's list changes only on the UI thread.
					final List<Summary> records = new Vector<Summary>();

					// An exception ends the loop silently, and rows read before it are still
					// shown.
					try
					{
						for (int idx = 0; idx < data.getCount(); ++idx)
						{
							Summary summary = new Summary();
							data.setLevel(idx); // need to set to read
							// succeeding columns and rows
							summary.setName(data.getClientId());
							summary.setAppliedQuantity(data.getTimeInForce());
							summary.setSubscriptionAmount(data.getCurrency());
							summary.setLoanAmount(data.getSide());
							summary.setInterestCharged(data.getOrderType());
							summary.setTotalHandlingFee(data.getOrderId());
							summary.setReserved(data.getSecurityId());
							summary.setActualAllottedQuantity(data.getNote());
							summary.setRefundAmount(data.getStatus());
							records.add(summary);
						}
					}
					catch (Exception e)
					{
					}

					EnterpriseEIPOHistoryActivity.this.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (progressDialog != null)
							{
								progressDialog.dismiss();
							}
							
							historyRecords.clear();
							historyRecords.addAll(records);
							historyAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		}

		@Override
		public void onFailure(TradeRequest request, Exception exception)
		{
			// Failures go to the base class handler.
			EnterpriseEIPOHistoryActivity.super.onRequestFailed(request, exception);
		}
	};

	protected CallbackAdapter	cancelCallback	= new CallbackAdapter()
	{
		@Override
		public void onResult(TradeRequest request, Object result)
		{
			// A dirty reply shows the server's message and closes the progress dialog. Success
			// shows a confirmation and reloads with afterCancel true.
			if (result instanceof Flagged)
			{
				final BaseRecord baseRecord = (Flagged) result;

				if (baseRecord.isDirty())
				{
					EnterpriseEIPOHistoryActivity.super.showResponseError(baseRecord.getMessage(), baseRecord.getText());
					
					EnterpriseEIPOHistoryActivity.this.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{				
							if (progressDialog != null)
							{
								progressDialog.dismiss();
							}
						}
					});
				}
				else
				{
					EnterpriseEIPOHistoryActivity.this.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (progressDialog != null)
							{
								progressDialog.dismiss();
							}
							
							EnterpriseEIPOHistoryActivity.this.showMessageDialog(null, getResources().getString(R.string.enterprise_trading_eipo_cancel_success));

							// This starts a new load, which shows the progress dialog again until
							// historyCallback dismisses it.
							loadHistory(true);
						}
					});
					
				}
			}
		}

		@Override
		public void onFailure(TradeRequest request, Exception exception)
		{
			EnterpriseEIPOHistoryActivity.super.onRequestFailed(request, exception);
		}
	};
}
