/*
 * Shows the stocks in one of three groupings chosen by the "page_id" extra: 8 for index
 * constituents, 9 for industry constituents, 10 for ETFs. onCreate sends a type-list request ("6",
 * "5" or "7" respectively) whose reply fills the spinner. onDataReceived selects the previously
 * saved spinner position, and onItemSelected stores the new position and requests that type's
 * stock list under code "8". The "8" reply fills the stock adapter, and tapping a row opens a
 * quote screen for that stock.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.common.AppUtils;
import com.valletro.android.DataFeed;
import app.common.ChartSettingsStore;
import app.common.ResourceMappings;
import app.quote.CodeLabel;
import app.quote.MarketQuote2;
import app.ui.adapter.StockAdapter;

import com.valletro.abci.hk.R;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

public class ConstituentsActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Selects the grouping and also indexes ResourceMappings.pageTitles for the spinner prompt.
     */
    private int pageId;

    /**
     * Both lists are handed to their adapters in onCreate and are only changed in place
     * afterwards.
     */
    private List<CodeLabel> spinnerItems;
    private List<MarketQuote2> stockItems;

    private View typeLayout;

    private TextView typeTextView;

    private TextView methodTextView;

    private TextView lastUpdateTextView;

    private Spinner typeSpinner;

    private ArrayAdapter<CodeLabel> spinnerAdapter;

    private StockAdapter adapter;

    private ListView listView;

    @Override
    public void onDataReceived(String requestCode, List<?> result) {
        // Codes "5", "6" and "7" carry spinner type lists, "8" carries the stock list, and any
        // other code is ignored.
        if (!requestCode.equals("5") && !requestCode.equals("6") && !requestCode.equals("7")) {
            if (requestCode.equals("8")) {
                this.stockItems.clear();
                // The list is cleared even for a null or empty reply, so the table empties while
                // the delay and update labels keep their previous text.
                if (result != null && result.size() > 0) {
                    this.stockItems.addAll((Collection<? extends MarketQuote2>) result);
                }

                if (this.stockItems.size() > 0) {
                    // The first row's message sets the delay label for the whole list: "D" shows
                    // the 15-minute-delay text, anything else the real-time text.
                    if (this.stockItems.get(0).getMessage().equals("D")) {
                        this.methodTextView.setText(R.string.delay_15_mins);
                    } else {
                        this.methodTextView.setText(R.string.real_time_by_request);
                    }
                    // The last-update label shows whatever AppUtils.findLargestValue picks from
                    // the rows.
                    this.lastUpdateTextView.setText(AppUtils.findLargestValue(this.stockItems));
                }

                this.adapter.notifyDataSetChanged();
            }
        } else {
            this.spinnerItems.clear();
            this.spinnerItems.addAll((Collection<? extends CodeLabel>) result);

            if (this.spinnerItems.size() > 0) {
                int selectedIndex = 0;

                // Each page restores its spinner position from the settings field that
                // onItemSelected writes: code "5" (page 9) uses getColumnWidth, "6" (page 8)
                // getSizeHint, "7" (page 10) getLastIndex. A saved position past the end falls
                // back to 0; for example, saved 4 with 3 items gives 4 > 2, so index 0.
                if (requestCode.equals("5")) {
                    selectedIndex = this.settings.getColumnWidth();
                    if (selectedIndex > this.spinnerItems.size() - 1) {
                        selectedIndex = 0;
                    }
                } else if (requestCode.equals("6")) {
                    selectedIndex = this.settings.getSizeHint();
                    if (selectedIndex > this.spinnerItems.size() - 1) {
                        selectedIndex = 0;
                    }
                } else if (requestCode.equals("7")) {
                    selectedIndex = this.settings.getLastIndex();
                    if (selectedIndex > this.spinnerItems.size() - 1) {
                        selectedIndex = 0;
                    }
                }

                this.typeTextView.setText(this.spinnerItems.get(selectedIndex).getLabel());
                this.spinnerAdapter.notifyDataSetChanged();
                // The spinner reports selections to onItemSelected, where the stock list for the
                // chosen type is requested.
                this.typeSpinner.setSelection(selectedIndex);
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The visible type row opens the spinner's dropdown; other clicks go to the base class
        // first.
        if (view.getId() == R.id.layout_type) {
            this.typeSpinner.performClick();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (((MWinner)this.getApplication()).getServerAddress() == null) {
            AppUtils.openMainMenu(this, 101, false);
            return;
        }

        this.setContentView(R.layout.constituent);

        Bundle bundle = this.getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            // The default of 9 applies only when a bundle exists without "page_id"; with no bundle
            // pageId keeps its field default of 0.
            this.pageId = bundle.getInt("page_id", 9);
        }
        super.setTitleById(this.pageId);

        this.spinnerItems = new Vector<>();
        this.stockItems = new Vector<>();
        this.adapter = new StockAdapter(this, this.stockItems, this.settings);
        this.listView = (ListView) this.findViewById(R.id.list_view_stock);
        ((MWinner) this.getApplication()).isLoggedIn();
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);

        this.typeSpinner = (Spinner) this.findViewById(R.id.spinner_type);
        this.typeSpinner.setPromptId(ResourceMappings.pageTitles[this.pageId]);
        this.spinnerAdapter = new ArrayAdapter<CodeLabel>(this, android.R.layout.simple_spinner_item, spinnerItems);
        this.spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.typeSpinner.setAdapter(this.spinnerAdapter);
        this.typeSpinner.setOnItemSelectedListener(this);
        this.typeLayout = this.findViewById(R.id.layout_type);
        this.typeLayout.setOnClickListener(this);
        
        this.typeTextView = (TextView) this.findViewById(R.id.text_view_type);
        this.methodTextView = (TextView) this.findViewById(R.id.text_view_method);
        this.lastUpdateTextView = (TextView) this.findViewById(R.id.text_view_last_update);
        
        this.loadingDialog.show();

        String layoutSuffix;
        this.requestTask = new RequestTask();
        // Only pages 8, 9 and 10 send a type-list request and set a page name; any other value
        // returns here.
        switch (this.pageId) {
            default: {
                return;
            }
            case 10: {
                this.requestTask.execute(new String[]{"7", DataFeed.getETFTypeListUrl(this.settings.getLanguage())});
                layoutSuffix = AppUtils.getLayoutSuffix(this.getApplication(), this.settings.getLanguage(), false, true, true) + "etfs";
                break;
            }
            case 8: {
                this.requestTask.execute(new String[]{"6", null});
                layoutSuffix = AppUtils.getLayoutSuffix(this.getApplication(), this.settings.getLanguage(), false, true, true) + "indexconstituents";
                break;
            }
            case 9: {
                this.requestTask.execute(new String[]{"5", DataFeed.getIndustryConstituentTypeListUrl(this.settings.getLanguage())});
                layoutSuffix = AppUtils.getLayoutSuffix(this.getApplication(), this.settings.getLanguage(), false, true, true) + "industryconstituents";
                break;
            }
        }
        AppUtils.noopContext(this, layoutSuffix);
        super.setPageName(layoutSuffix);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int index, final long i) {
        ((MWinner)this.getApplication()).isLoggedIn();

        if (index < 0) {
            return;
        }

        MarketQuote2 marketQuote = adapter.getItem(index);

        Bundle bundle = new Bundle();
        bundle.putString("symbol", marketQuote.getKey());
        // Logged-in users get TeletextActivity and others QuoteActivity; either receives the row's
        // key as "symbol".
        AppUtils.startActivityWithExtras(this,
            ((MWinner)this.getApplication()).isLoggedIn() ? TeletextActivity.class : QuoteActivity.class,
            false, bundle);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
        // index is a position in the spinner's adapter, which is backed by spinnerItems.
        this.typeTextView.setText(this.spinnerItems.get(index).getLabel());

        super.applyAdSettings(2, false);
        String layoutSuffix;
        this.loadingDialog.show();
        this.requestTask = new RequestTask();
        // Each page saves the chosen position to the settings field its type-list reply reads back
        // (page 10 lastIndex, page 8 sizeHint, page 9 columnWidth) and persists it through
        // ChartSettingsStore. It then requests the stocks for the selected item's code under "8".
        switch (this.pageId) {
            default: {
                return;
            }
            case 10: {
                this.settings.setLastIndex(index);
                ChartSettingsStore.saveEtfIndex(this, this.settings);
                this.requestTask.execute(new String[]{"8", DataFeed.getETFListUrl((MWinner) super.getApplication(), this.settings.getLanguage(), this.spinnerItems.get(index).getCode())});
                layoutSuffix = AppUtils.getLayoutSuffix(this.getApplication(), this.settings.getLanguage(), false, true, true) + "etfs";
                break;
            }
            case 8: {
                this.settings.setSizeHint(index);
                ChartSettingsStore.saveIndexConstituentIndex(this, this.settings);
                this.requestTask.execute(new String[]{"8", DataFeed.getIndexConstituentListUrl((MWinner) super.getApplication(), this.settings.getLanguage(), spinnerItems.get(index).getCode())});
                layoutSuffix = AppUtils.getLayoutSuffix(this.getApplication(), this.settings.getLanguage(), false, true, true) + "indexconstituents";
                break;
            }
            case 9: {
                this.settings.setColumnWidth(index);
                ChartSettingsStore.saveIndustryIndex(this, this.settings);
                this.requestTask.execute(new String[]{"8", DataFeed.getIndustryConstituentListUrl((MWinner) super.getApplication(), this.settings.getLanguage(), spinnerItems.get(index).getCode())});
                layoutSuffix = AppUtils.getLayoutSuffix(this.getApplication(), this.settings.getLanguage(), false, true, true) + "industryconstituents";
                break;
            }
        }
        AppUtils.noopContext(this, layoutSuffix);
        super.setPageName(layoutSuffix);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

}
