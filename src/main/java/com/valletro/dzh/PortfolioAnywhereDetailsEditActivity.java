/*
 * Shows the stocks of one portfolio, passed in through the intent, in a list. From it the user can
 * open the add-stock screen for a new stock or for a tapped stock, or delete the tapped stock on
 * the server. Tapping a row records its position and opens a two-choice menu, and the menu
 * callback reads the item back from the adapter at that position. A delete goes through the
 * inherited request task: requestData turns the raw reply into a one-element list, and
 * onDataReceived then closes the screen. Each path that leaves the list starts the next screen and
 * then finishes this activity.
 */
package com.valletro.dzh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valletro.abci.hk.R;

import app.common.AppUtils;
import com.valletro.android.DataFeed;
import app.ui.adapter.PortfolioDetailAdapter;
import app.quote.Portfolio;
import app.quote.PortfolioItem;

import java.util.List;
import java.util.Vector;

public class PortfolioAnywhereDetailsEditActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        android.content.DialogInterface.OnClickListener {

    /**
     * Identifies the delete request; requestData and onDataReceived compare the incoming request
     * code against its string form "44".
     */
    private static final int ACTION_REQUEST_CODE = 44;

    private Portfolio portfolio;
    private PortfolioDetailAdapter stockAdapter;

    private View addStockLayout;
    private ListView listView;
    /**
     * Set by onItemClick before the menu dialog opens, so the dialog callback can look up the same
     * row.
     */
    private int selectedPosition;

    @Override
    public List<?> requestData(String requestCode, String result) {
        List<Object> list = null;
        if (requestCode.equals("" + ACTION_REQUEST_CODE)) {
            list = new Vector<Object>();
            // A reply counts as success (1) only when its trimmed text parses to a number above
            // zero. A null reply gives 0, and text that is not an integer makes parseInt throw.
            list.add((result != null && Integer.parseInt(result.trim()) > 0) ? 1 : 0);
        }
        return list;
    }

    @Override
    public void onDataReceived(String requestCode, List<?> list) {
        if (requestCode.equals("" + ACTION_REQUEST_CODE)) {
            // The screen closes once the delete reply arrives, whatever value the list holds.
            finish();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        PortfolioItem item = stockAdapter.getItem(selectedPosition);

        // The choice index follows the order of the portfolio_anywhere_menu array. Index 0 opens
        // the add-stock screen with the tapped item under "message", and index 1 sends the delete;
        // any other index only dismisses the dialog.
        if (which == 0) {
            Bundle bundle = new Bundle();
            bundle.putString("portfolio_anywhere_id", portfolio.getTitle());
            bundle.putSerializable("message", item);
            AppUtils.startActivityWithExtras(this, PortfolioAnywhereAddStockActivity.class, true, bundle);
            finish();

        } else if (which == 1) {
            MWinner application = (MWinner) this.getApplication();
            loadingDialog.show();
            requestTask = new RequestTask();
            // The request carries the user info, the portfolio title and the item's code and
            // remark; the loading dialog shown above stays up while the inherited request runs.
            requestTask.execute("" + ACTION_REQUEST_CODE, DataFeed.getPortfolioAnywhereDeletePortfolioStockUrl(application.getUserInfo(),
                    portfolio.getTitle(), item.getCode(), item.getRemark()));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_done:
                finish();
                break;

            case R.id.layout_add_portfolio_stock:
                Bundle bundle = new Bundle();
                bundle.putString("portfolio_anywhere_id", portfolio.getTitle());
                AppUtils.startActivityWithExtras(this, PortfolioAnywhereAddStockActivity.class, true, bundle);
                // Unlike the done button, this path returns, so the superclass click handler is
                // skipped; only the title is passed, with no item.
                finish();
                return;

            default:
                break;
        }
        super.onClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a server address the main menu opens and no views are set up, so the view and
        // adapter fields stay null.
        if (((MWinner) getApplication()).getServerAddress() == null) {
            AppUtils.openMainMenu(this, 101, false);
        } else {
            setContentView(R.layout.portfolio_anywhere_details_edit);
            super.initViews();

            Bundle bundle = getIntent().getBundleExtra("bundle");
            portfolio = (Portfolio) bundle.getSerializable("message");

            addStockLayout = findViewById(R.id.layout_add_portfolio_stock);
            addStockLayout.setOnClickListener(this);

            // The adapter is built over the portfolio's own item list, and the list has no header
            // view, so a click position indexes that list directly.
            stockAdapter = new PortfolioDetailAdapter(this, portfolio.getItems(), settings);
            
            listView = (ListView) findViewById(R.id.list_view_portfolio_anywhere_detail);
            listView.setOnItemClickListener(this);
            listView.setAdapter(stockAdapter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
        selectedPosition = position;
        PortfolioItem item = stockAdapter.getItem(position);
        // The activity itself is the item listener, so a menu choice arrives in
        // onClick(DialogInterface, int).
        currentDialog = new AlertDialog.Builder(this)
                .setTitle(item.getName())
                .setItems(getResources().getStringArray(R.array.portfolio_anywhere_menu), this)
                .create();
        currentDialog.show();
    }
}
