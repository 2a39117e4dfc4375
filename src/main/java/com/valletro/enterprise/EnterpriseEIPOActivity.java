/*
 * Lists IPOs fetched from the trade server and opens an application screen for the chosen one.
 * onCreate binds the list view, attaches an adapter over ipoList and sends request 606 with
 * today's date and the upper-cased language code. The callback refills ipoList in place from the
 * response rows and notifies the adapter on the UI thread. Each row's apply button carries a row
 * index as its tag, which onClick uses to pass that Quote to EnterpriseEIPOApplyActivity.
 */
package com.valletro.enterprise;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.valletro.abci.hk.R;
import com.valletro.dzh.MWinner;

import app.common.AppUtils;
import app.common.CallbackAdapter;
import app.common.ResourceMappings;
import app.ui.adapter.IpoListAdapter;
import app.quote.Quote;
import app.trade.ExecutionData;
import app.trade.TradeRequest;

import java.util.Calendar;
import java.util.List;
import java.util.Vector;

public class EnterpriseEIPOActivity extends EnterpriseBaseActivity implements View.OnClickListener {
    private IpoListAdapter ipoAdapter;
    private ListView ipoListView;
    private Calendar today;
    private List<Quote> ipoList = new Vector<Quote>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MWinner ab = (MWinner) getApplication();

        // Captured once at creation, so the request always carries the date the screen was opened.
        today = Calendar.getInstance();

        if (ab.getServerAddress() == null) {
            AppUtils.openMainMenu(this, 101, false);
        } else {
            setContentView(R.layout.enterprise_eipo);

            super.setTitleText(getString(R.string.enterprise_trading_eipo));

            // The list view must be bound before the adapter is set, and the adapter must exist
            // before the request, because the callback calls ipoAdapter.notifyDataSetChanged.
            initListView();
            setupAdapter();
            requestIpoList();
        }
    }

    private void initListView() {
        ipoListView = (ListView) findViewById(R.id.list_view_eipo);
    }

    private void requestIpoList() {
        // The callback is reset before reuse; the progress dialog shown here is dismissed by
        // responseCallback in both of its result branches.
        responseCallback.reset();
        if (progressDialog != null) {
            progressDialog.show();
        }

        TradeRequest request = super.getWebServer().createRequest(responseCallback);

        // Key 608 carries today formatted with dateTimePattern, and key 2 carries the language
        // code chosen by the language setting.
        request.setProperty(608, AppUtils.formatCalendar(today, AppUtils.dateTimePattern));
        // Language code is upper-cased before sending. The index comes from
        // the language setting.
        request.setProperty(2, ResourceMappings.languageCodes[settings
                .getLanguage()].toUpperCase());

        sendRequest((short) 606, request);
    }

    private void setupAdapter() {
        // This activity is passed as the click listener, so the rows' apply buttons reach onClick
        // below.
        ipoAdapter = new IpoListAdapter(this, ipoList, this);
        ipoListView.setAdapter(ipoAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.button_apply_ipo:
            // The tag is read as an Integer row index into ipoList.
            int ipoIndex = (Integer) view.getTag();
            Bundle bundle = new Bundle();
            bundle.putSerializable("message", ipoList.get(ipoIndex));
            // The selected Quote is handed over as a serializable extra under "message".
            AppUtils.startActivityWithExtras(this, EnterpriseEIPOApplyActivity.class, true, bundle);
            break;
        default:
            super.onClick(view);
        }
    }

    protected CallbackAdapter responseCallback = new CallbackAdapter() {
        @Override
        public void onResult(TradeRequest tradeRequest, Object object) {
            // Only ExecutionData results are processed; isDirty marks an error, shown with a
            // common fallback message, and in that case the current list is left unchanged.
            if (object instanceof ExecutionData) {
                final ExecutionData v = (ExecutionData) object;
                if (v.isDirty()) {
                    EnterpriseEIPOActivity.super.showResponseError(v.getMessage(),
                            getString(R.string.enterprise_trading_fund_common_error_message));
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                } else {
                    // Cleared before refilling, so the list holds only this response's rows.
                    ipoList.clear();

                    try {
                        // setLevel(i) moves v to row i before its getters are read, so it must
                        // come before the field copies in each pass.
                        for (int i = 0; i < v.getCount(); i++) {
                            Quote ipo = new Quote();
                            v.setLevel(i);
                            ipo.setCode(v.getBroker());
                            ipo.setId(v.getAlias());
                            ipo.setReserved(v.getCode());
                            ipo.setExchange(v.getQualifier());
                            ipo.setPrice(v.getJournal());
                            ipo.setOpen(v.getKind());
                            ipo.setHigh(v.getUnit());
                            ipo.setLow(v.getVenue());
                            ipo.setVolume(v.getAccountNo());
                            ipo.setDate(v.getExchangeCode());
                            ipo.setTime(v.getJournalRef());
                            ipo.setPreviousClose(v.getRoute());
                            ipo.setMarketCap(v.getHandler());
                            ipo.setSector(v.getGroup());
                            ipo.setIndustry(v.getSource());
                            ipo.setDescription(v.getYield());
                            ipo.setNotes(v.getReference());
                            ipo.setUrl(v.getRemark());
                            ipo.setCurrency(v.getSettleDate());
                            ipo.setWebsite(v.getDestination());

                            ipoList.add(ipo);
                        }
                    } catch (Exception e) {
                    }

                    // If a row throws partway through the loop, the rows added before it stay in
                    // ipoList and are still shown after this notify.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            ipoAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }

        @Override
        public void onFailure(TradeRequest tradeRequest, Exception e) {
            // Failures are handed to the base class handling.
            EnterpriseEIPOActivity.super.onRequestFailed(tradeRequest, e);
        }
    };

}
