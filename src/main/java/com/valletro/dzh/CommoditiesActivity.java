/*
 * Fetches and shows a list of commodity quotes. Unless the server address is missing, onCreate
 * starts a RequestTask with opcode "29" for the commodities URL. requestData turns the raw reply
 * into SecurityInfo objects, and onDataReceived replaces the adapter-backed list with them.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.valletro.abci.hk.R;

import app.common.AppUtils;
import com.valletro.android.DataFeed;
import app.ui.adapter.CommodityAdapter;
import app.quote.SecurityInfo;
import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

import java.util.List;
import java.util.Vector;

public class CommoditiesActivity extends BaseActivity implements View.OnClickListener {

    private ListView commodityListView;
    private List<SecurityInfo> commodityList;
    private CommodityAdapter commoditiesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (((MWinner) getApplication()).getServerAddress() == null) {
            AppUtils.openMainMenu(this, 101, false);
            return;
        }

        setContentView(R.layout.commodities);

        super.setTitleById(33);

        String title = AppUtils.getLayoutSuffix(getApplication(), settings.getLanguage(), false, true, true) + "commodities";
        AppUtils.noopContext(this, title);
        super.setPageName(title);

        commodityListView = (ListView) findViewById(R.id.list_view_commodities);

        LayoutInflater.from(this);

        ((MWinner) getApplication()).isLoggedIn();

        // Vector shared with commoditiesAdapter, so replies refill it in place.
        commodityList = new Vector<SecurityInfo>();
        commoditiesAdapter = new CommodityAdapter(this, commodityList, settings);
        commodityListView.setAdapter(commoditiesAdapter);

        loadingDialog.show();
        requestTask = new RequestTask();
        requestTask.execute(new String[] { "29", DataFeed.getCommoditiesListUrl(settings.getLanguage()) });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Parses only opcode "29" replies; any other opcode returns null.
     */
    @Override
    public List<?> requestData(String opcode, String response) {
        if (opcode.equals("29")) {
            // Everything from the first "#" on is dropped; for example "A;...|B;...#tail" keeps
            // "A;...|B;...".
            int index = response.indexOf("#");
            if (index != -1) {
                response = response.substring(0, index);
            }

            List<SecurityInfo> list = new Vector<SecurityInfo>();
            // Records are separated by "|". Within a record, ";" separates seven fields in a fixed
            // order: code, description, bid, ask, high, low, last update.
            Tokenizer2 st = Tokenizers.tokenize(response, "|");
            // Each "|" record is read as seven ";" fields in order, so a record needs all seven
            // fields.
            String item = "";
            while (st.hasMoreTokens()) {
                item = st.nextToken();
                Tokenizer2 ss = Tokenizers.tokenize(item, ";");
                String code = ss.nextToken();
                String desp = ss.nextToken();
                String bid = ss.nextToken();
                String ask = ss.nextToken();
                String high = ss.nextToken();
                String low = ss.nextToken();
                String lastUpdate = ss.nextToken();

                SecurityInfo ss1 = new SecurityInfo();
                // The commodity code is kept in the reserved field.
                ss1.setReserved(code);

                // "BRO" records get the BRO unit appended to the description; every other record
                // gets the XAU unit.
                if (code.equals("BRO")) {
                    // The unit text comes from string resources and is appended directly to the
                    // description.
                    ss1.setDesp(desp + getString(R.string.commodities_bro_unit));
                } else {
                    ss1.setDesp(desp + getString(R.string.commodities_xau_unit));
                }

                ss1.setBid(bid);
                ss1.setAsk(ask);
                ss1.setLow(low);

                ss1.setHigh(high);
                ss1.setLastUpdate(lastUpdate);

                list.add(ss1);
            }

            return list;
        }

        return null;
    }

    @Override
    public void onDataReceived(String opcode, List<?> data) {
        if (opcode.equals("29")) {
            // The list is cleared and refilled from requestData's result, so each reply fully
            // replaces the previous rows.
            commodityList.clear();
            commodityList.addAll((List<SecurityInfo>) data);
            commoditiesAdapter.notifyDataSetChanged();
        }
    }
}
