/*
 * Lists the account's trading orders from the server, filters and sorts them on screen, and lets
 * the user open an order's details, modify it, or cancel it. onResume registers the broadcast
 * receiver and calls requestOrderStatus. The status reply, from orderStatusCallback or a
 * broadcast, rebuilds allOrders; updateOrderList then copies the subset chosen by service.getMax()
 * into filteredOrders, sorts it by service.getMin() and refreshes the adapter. Tapping a row
 * stores selectedOrder and pendingAction and shows a menu, and pendingAction later routes every
 * dialog click. Cancelling runs in steps: an optional password dialog, a cancel request, a confirm
 * dialog, a confirm request, then a notice whose dismissal reloads the list.
 */
package com.valletro.enterprise;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valletro.abci.hk.R;
import com.valletro.dzh.MWinner;

import app.common.AppUtils;
import app.common.CallbackAdapter;
import app.common.EnterpriseConstants;
import app.common.ResourceMappings;
import app.common.SettingsStore;
import app.ui.adapter.OrderStatusAdapter;
import app.quote.Listing;
import app.quote.MarketQuote2;
import app.trade.ClockData;
import app.trade.Flagged;
import app.trade.TradeMarker;
import app.trade.TradeRequest;

import java.text.Collator;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Show order status and let user interact with it.
 * 
 */
public class EnterpriseOrderStatusActivity extends EnterpriseBaseActivity implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener, DialogInterface.OnDismissListener
{
    // Values of pendingAction: the menu or dialog that is showing
    private static final int ACTION_MENU_ALL = 1;
    private static final int ACTION_CANCEL = 2;
    /**
     * Set only by cancelConfirmCallback after the server accepts the cancel; onDismiss checks it
     * to reload the order list once the success notice closes.
     */
    private static final int ACTION_CANCEL_CONFIRMED = 3;
    private static final int ACTION_MENU_DETAILS = 4;
    private static final int ACTION_MENU_CANCEL = 5;
    private static final int ACTION_MENU_MODIFY = 6;
    /**
     * While this value is set, the positive button of the password dialog is read in
     * onClick(DialogInterface, int) as the cancel item, and the typed password is sent with the
     * request.
     */
    private static final int ACTION_SHOW_PASSWORD = 7;

    private ListView orderListView;
    /**
     * Sort toggles; setFilter keeps exactly one of these three checked for sort values 0 to 2.
     */
    private ToggleButton buttonByTime;
    private ToggleButton buttonByStatus;
    private ToggleButton buttonByBuySell;
    /**
     * Filter toggles; setFilter keeps exactly one of these three checked for filter values 3 to 5.
     */
    private ToggleButton buttonAll;
    private ToggleButton buttonQueue;
    private ToggleButton buttonExecuted;

    /**
     * Built over the filteredOrders list object itself, so updateOrderList changes that list in
     * place and then calls notifyDataSetChanged instead of replacing it.
     */
    private OrderStatusAdapter orderAdapter;
    /**
     * dateFormat and timeFormat split each order's Calendar into separate date and time strings
     * and also build the combined "yyyy-MM-dd HH:mm:ss" placeholder text.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * Groups thousands in the confirm dialog, so a quantity of 12500 is shown as "12,500".
     */
    private DecimalFormat quantityFormat = new DecimalFormat("###,###");
    /**
     * One shared instance of each comparator, chosen by updateOrderList from the saved sort value.
     */
    private StatusComparator statusComparator = new StatusComparator();
    private SideComparator sideComparator = new SideComparator();
    private TimeComparator timeComparator = new TimeComparator();
    /**
     * Status code to display text, filled in onCreate from two parallel string arrays. A code
     * missing from this map gets empty text and the unknown-status color when an order is built.
     */
    private HashMap<String, String> statusTextMap = new HashMap<String, String>();
    /**
     * Status code to resolved color int; onCreate gives every code in the symbol array an entry,
     * so a code found in statusTextMap always has a color too.
     */
    private HashMap<String, Integer> statusColorMap = new HashMap<String, Integer>();

    /**
     * filteredOrders is what the list shows; allOrders holds every order from the last status
     * reply and is cleared and refilled on each reply.
     */
    private List<Listing> filteredOrders = new Vector<Listing>();
    private List<Listing> allOrders = new Vector<Listing>();
    /**
     * Set by onItemClick from the tapped row and read by the menu handler, the confirm dialog and
     * both cancel requests.
     */
    private Listing selectedOrder;
    /**
     * Holds one of the ACTION_ constants and decides how onClick, the dialog buttons and onDismiss
     * act.
     */
    private int pendingAction;

    /**
     * Cleared each time the password dialog opens; its text is also read again by the confirm step
     * when the session is valid.
     */
    private EditText passwordInput;
    private Dialog passwordDialog;
    private BroadcastReceiver receiver;

    /**
     * The receiver is built here but reads statusTextMap, statusColorMap and resources only when a
     * broadcast arrives, by which time onCreate has filled them.
     */
    public EnterpriseOrderStatusActivity()
    {
        // Receiver for order status and order responses sent by broadcast; onResume registers it.
        receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                if (action != null)
                {
                    if (action.equals("com.valletro.abci.hk.action.EBROKER_ORDER_STATUS_RESPONSE") || action.equals("com.valletro.abci.hk.action.TOPTRADER_ORDER_STATUS_RESPONSE"))
                    {
                        // The extra is cast without a check to a list of Listing. Each entry is
                        // copied field by field into a new Listing; category and tag are not set
                        // on this path.
                        ArrayList<Listing> orderList = (ArrayList<Listing>) intent.getSerializableExtra("stock_list");
                        allOrders.clear();
                        for (int i = 0; i < orderList.size(); i++)
                        {
                            Listing quote = orderList.get(i);
                            Listing order = new Listing();
                            order.setOrderId(quote.getOrderId());
                            order.setSymbol(quote.getSymbol());
                            order.setName(quote.getName());
                            order.setPrice(quote.getPrice());
                            order.setQuantity(quote.getQuantity());
                            order.setExecutedQuantity(quote.getExecutedQuantity());
                            order.setBuy(quote.isBuy());
                            order.setComment(quote.getComment());
                            // The order's comment holds its status code, so that code keys both
                            // the text and the color lookup.
                            String statusText = statusTextMap.get(quote.getComment());
                            if (statusText == null)
                            {
                                order.setStatusColor(getResources().getColor(R.color.enterprise_order_status_unknown));
                                statusText = "";
                            }
                            else
                            {
                                order.setStatusColor(statusColorMap.get(quote.getComment()));
                            }
                            order.setStatusMessage(statusText);
                            order.setDate(quote.getDate());
                            order.setTime(quote.getTime());
                            order.setTimestamp(quote.getTimestamp());

                            allOrders.add(order);
                            // Rebuilds filteredOrders from the orders added so far, so the screen
                            // shows the list as it grows.
                            updateOrderList();
                        }
                        // Closes the progress dialog that requestOrderStatus opened.
                        progressDialog.dismiss();
                    }
                    else if (action.equals("com.valletro.abci.hk.action.EBROKER_ORDER_RESPONSE") || action.equals("com.valletro.abci.hk.action.TOPTRADER_ORDER_RESPONSE"))
                    {
                        // A plain order reply only shows a request-sent notice; its dismissal goes
                        // to the base class listener, not this activity's onDismiss, so the list
                        // is not reloaded here.
                        currentDialog = AppUtils.createIconDialog(EnterpriseOrderStatusActivity.this, getString(R.string.enterprise_order_status_cancel_order),
                                getString(R.string.enterprise_order_status_request_sent), android.R.drawable.ic_dialog_info, getString(R.string.ok), null);
                        currentDialog.setOnDismissListener(EnterpriseOrderStatusActivity.super.getDismissListener());
                        currentDialog.show();
                    }
                }
            }
        };
    }

    /**
     * Create the password input dialog.
     */
    private Dialog createPasswordDialog(View dialogView)
    {
        // The positive button calls back into onClick(DialogInterface, int) on this activity,
        // where pendingAction equal to ACTION_SHOW_PASSWORD turns it into the cancel step; the
        // negative button only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.enterprise_please_input_trading_password));
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.ok, this);
        builder.setNegativeButton(R.string.cancel, null);

        return builder.create();
    }

    /**
     * Request order status.
     */
    private void requestOrderStatus()
    {
        // The progress dialog stays up until the status reply, the failure handler or the status
        // broadcast dismisses it.
        progressDialog.show();
        TradeRequest r = getWebServer().createRequest(this.orderStatusCallback);
        // Language code comes from the shared languageCodes table indexed by the saved language
        // setting and is sent in upper case.
        r.setProperty(2, ResourceMappings.languageCodes[settings.getLanguage()].toUpperCase());
        r.setProperty(0, super.getAccountNo());
        r.setProperty(1, super.getSessionId());
        r.setProperty(200, "");
        r.setProperty(54, super.getLoginId());
        r.setProperty(201, Boolean.TRUE);
        r.setProperty(202, "ALL");
        r.setProperty(25, super.getAccountType());
        r.setProperty(20, "MB");
        // The reply arrives in orderStatusCallback.
        super.sendPacket((short) 504, r, false);
    }

    /**
     * Show the dialog to confirm cancelling the selected order.
     */
    private void showCancelConfirmDialog()
    {
        // Reached only from cancelRequestCallback once the first cancel step succeeds.
        // pendingAction is set to ACTION_CANCEL so that the right button, handled in
        // onClick(View), sends the confirm request.
        String side = getString(selectedOrder.isBuy() ? R.string.enterprise_trading_buy : R.string.enterprise_trading_sell);
        pendingAction = ACTION_CANCEL;
        if (currentDialog != null)
        {
            // Closes whatever dialog is still up, such as the item menu, before replacing
            // currentDialog.
            currentDialog.cancel();
        }
        currentDialog = new Dialog(this);
        currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentDialog.setContentView(R.layout.enterprise_trading_dialog);
        // Buy and sell orders get different background colors, chosen from isBuy().
        if (selectedOrder.isBuy())
        {
            currentDialog.findViewById(R.id.layout_background).setBackgroundResource(R.color.enterprise_bid_bg_color);
        }
        else
        {
            currentDialog.findViewById(R.id.layout_background).setBackgroundResource(R.color.enterprise_ask_bg_color);
        }
        ((TextView) currentDialog.findViewById(R.id.text_view_title)).setText(getString(R.string.enterprise_order_status_confirm_cancel_order_title) + " - " + side);

        LinearLayout layout = (LinearLayout) currentDialog.findViewById(R.id.layout_list);
        LayoutInflater inflater = LayoutInflater.from(this);

        TextView symbolText = (TextView) inflater.inflate(R.layout.enterprise_trading_dialog_text_view, null);
        symbolText.setText(getString(R.string.enterprise_trading_symbol) + " : " + selectedOrder.getSymbol());
        layout.addView(symbolText);

        // The name row is added only when the order's tag equals this exact string; other tags
        // show symbol, price, quantity and order number only.
        if ("HKEX".equals(selectedOrder.getTag()))
        {
            TextView nameText = (TextView) inflater.inflate(R.layout.enterprise_trading_dialog_text_view, null);
            nameText.setText(getString(R.string.enterprise_trading_name) + " : " + selectedOrder.getName());
            layout.addView(nameText);
        }

        TextView priceText = (TextView) inflater.inflate(R.layout.enterprise_trading_dialog_text_view, null);
        // Price always shows three decimals, so 12.5 appears as "12.500".
        priceText.setText(getString(R.string.enterprise_trading_price) + " : " + AppUtils.formatDouble(selectedOrder.getPrice(), "0.000"));
        layout.addView(priceText);

        TextView quantityText = (TextView) inflater.inflate(R.layout.enterprise_trading_dialog_text_view, null);
        quantityText.setText(getString(R.string.enterprise_trading_quantity) + " : " + quantityFormat.format(selectedOrder.getQuantity()));
        layout.addView(quantityText);

        TextView orderNoText = (TextView) inflater.inflate(R.layout.enterprise_trading_dialog_text_view, null);
        orderNoText.setText(getString(R.string.enterprise_order_status_order_no) + " : " + selectedOrder.getOrderId());
        layout.addView(orderNoText);

        // Both buttons go to onClick(View): the left one only closes the dialog, the right one
        // sends the confirm request while pendingAction is ACTION_CANCEL.
        currentDialog.findViewById(R.id.button_left).setOnClickListener(this);
        currentDialog.findViewById(R.id.button_right).setOnClickListener(this);
        currentDialog.show();
    }

    /**
     * Order status response.
     */
    protected CallbackAdapter orderStatusCallback = new CallbackAdapter()
    {
        @Override
        public void onResult(TradeRequest r, final Object p)
        {
            // Handles the reply to requestOrderStatus. An error record closes the progress dialog
            // and shows the server message; any other record is parsed on the UI thread because it
            // changes the order lists and views.
            if (p instanceof ClockData)
            {
                ClockData record = (ClockData) p;
                if (record.isDirty())
                {
                    progressDialog.dismiss();
                    EnterpriseOrderStatusActivity.super.showResponseError(record.getMessage(), record.getText());

                }
                else
                {
                    // Skips the update when the activity is already finishing, so no views of a
                    // closing screen are touched.
                    if (isFinishing())
                        return;
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The record is cast again inside the Runnable from the final
                            // parameter p.
                            ClockData record = (ClockData) p;
                            int lCount = record.getCount();
                            allOrders.clear();
                            new ArrayList<Listing>();
                            for (int i = 0; i < lCount; i++)
                            {
                                // setLevel(i) selects row i of the record before the getters below
                                // read that row's fields, so it has to come first.
                                record.setLevel(i);
                                Listing order = new Listing();
                                order.setOrderId(record.getTo());
                                order.setName(record.getEnd());
                                order.setSymbol(record.getStart());
                                order.setPrice(record.getRatio());
                                order.setQuantity(record.getSize());
                                order.setExecutedQuantity(record.getItemCount());
                                // 'B' marks a buy and is stored as buy; any other flag counts
                                // as a sell. showCancelConfirmDialog, the cancel requests and
                                // SideComparator all read isBuy() this way.
                                order.setBuy(record.getFlag() == 'B' ? true : false);
                                // The status code is stored as the comment, and the filters, the
                                // status sort and the item menu all read it from there.
                                order.setComment(record.getFrom());
                                order.setCategory(record.getTitle());
                                // The tag picks the exchange in the cancel requests and decides
                                // which menu onItemClick offers.
                                order.setTag(record.getSuffix());
                                String statusCode = record.getFrom();
                                String statusText = statusTextMap.get(statusCode);
                                if (statusText == null)
                                {
                                    order.setStatusColor(getResources().getColor(R.color.enterprise_order_status_unknown));
                                    statusText = "";
                                }
                                else
                                {
                                    order.setStatusColor(statusColorMap.get(statusCode));
                                }
                                order.setStatusMessage(statusText);
                                // The timestamp in milliseconds is what TimeComparator and
                                // SideComparator order by.
                                Calendar calendar = record.getMoment();
                                order.setDate(dateFormat.format(calendar.getTime()));
                                order.setTime(timeFormat.format(calendar.getTime()));
                                order.setTimestamp(calendar.getTimeInMillis());
                                order.setPlaceholder(dateFormat.format(calendar.getTime()) + " " + timeFormat.format(calendar.getTime()));

                                allOrders.add(order);
                                updateOrderList();
                            }
                            // Closes the progress dialog after the last row, and also when the
                            // reply has no rows.
                            progressDialog.dismiss();
                        }
                    });
                }
            }
        }

        @Override
        public void onFailure(TradeRequest r, Exception ex)
        {
            // Checked for null because the failure can arrive before or after the dialog was
            // created.
            if (progressDialog != null)
            {
                progressDialog.dismiss();
            }
            EnterpriseOrderStatusActivity.super.onRequestFailed(r, ex);

        }
    };

    /**
     * Cancel order request response.
     */
    protected CallbackAdapter cancelRequestCallback = new CallbackAdapter()
    {
        @Override
        public void onResult(TradeRequest r, Object p)
        {
            // First step of a cancel. A clean reply opens the confirm dialog on the UI thread; an
            // error record only shows the server message.
            if (p instanceof TradeMarker)
            {
                TradeMarker record = (TradeMarker) p;
                if (record.isDirty())
                {
                    EnterpriseOrderStatusActivity.super.showResponseError(record.getMessage(), record.getText());
                }
                else
                {
                    if (isFinishing())
                        return;
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showCancelConfirmDialog();
                        }
                    });
                }
            }
        }

        @Override
        public void onFailure(TradeRequest r, Exception ex)
        {
            EnterpriseOrderStatusActivity.super.onRequestFailed(r, ex);

        }
    };

    /**
     * Cancel order confirm response.
     */
    protected CallbackAdapter cancelConfirmCallback = new CallbackAdapter()
    {
        @Override
        public void onResult(final TradeRequest r, final Object p)
        {
            // Second step of a cancel. An error record shows its message, and the isFlagged check
            // below still runs afterwards.
            if (p instanceof Flagged)
            {
                Flagged record = (Flagged) p;
                if (record.isDirty())
                {
                    EnterpriseOrderStatusActivity.super.showResponseError(record.getMessage(), record.getText());
                }
                if (isFinishing())
                    return;
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Flagged record = (Flagged) p;
                        // A flagged record means the cancel was accepted: the success notice is
                        // shown with this activity as dismiss listener, so onDismiss reloads the
                        // list. Otherwise the record's text is shown as an error.
                        if (record.isFlagged())
                        {
                            if (currentDialog != null)
                            {
                                currentDialog.cancel();
                            }
                            pendingAction = ACTION_CANCEL_CONFIRMED;
                            currentDialog = AppUtils.createIconDialog(EnterpriseOrderStatusActivity.this, getString(R.string.enterprise_order_status_cancel_order), getString(R.string.enterprise_order_status_request_received),
                                    android.R.drawable.ic_dialog_info, getString(R.string.ok), null);
                            currentDialog.setOnDismissListener(EnterpriseOrderStatusActivity.this);
                            currentDialog.show();
                        }
                        else
                        {
                            EnterpriseOrderStatusActivity.super.showErrorMessage(record.getText());
                        }
                        // The progress dialog opened by the right button is closed on both
                        // outcomes.
                        progressDialog.dismiss();
                    }
                });

            }

        }

        @Override
        public void onFailure(TradeRequest r, Exception ex)
        {
            EnterpriseOrderStatusActivity.super.onRequestFailed(r, ex);
        }
    };

    @Override
    public void onDataReceived(String exchange, List<?> list)
    {
        // Only data for exchange "2" is used; any other exchange value is ignored.
        if (exchange.equals("2"))
        {
            HashMap<String, String> companyNameMap = new HashMap<String, String>();
            if (list != null && list.size() > 0)
            {
                for (int i = 0; i < list.size(); i++)
                {
                    // Keys starting with "0" lose one leading zero, so "0700" is stored as "700"
                    // to match order symbols; a null key is kept as a null key, and each key maps
                    // to its issuer text.
                    companyNameMap.put(((MarketQuote2) list.get(i)).getKey() == null || !((MarketQuote2) list.get(i)).getKey().startsWith("0") ? ((MarketQuote2) list.get(i)).getKey() : ((MarketQuote2) list.get(i))
                            .getKey().substring(1), ((MarketQuote2) list.get(i)).getIssuer());
                }
            }
            // Every order's name is replaced from the map by symbol; an order with a null symbol
            // has its name cleared.
            for (int i = 0; i < allOrders.size(); i++)
            {
                // An order with no match in the map has its name cleared rather than keeping the
                // name from the status response.
                if (allOrders.get(i).getSymbol() != null && companyNameMap.get(allOrders.get(i).getSymbol()) != null)
                {
                    allOrders.get(i).setName(companyNameMap.get(allOrders.get(i).getSymbol()));
                }
                else
                {
                    allOrders.get(i).setName(null);
                }
            }
            // Refreshes the list so the new names show.
            updateOrderList();

        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // requestPassword is read before which is remapped, because it marks the password dialog's
        // positive button rather than a menu item.
        boolean requestPassword = (pendingAction == ACTION_SHOW_PASSWORD);
        // Map the chosen item to 0 = modify, 1 = cancel, 2 = details
        if (pendingAction == ACTION_MENU_DETAILS)
        {
            if (which == 0)
                which = 2;
        }
        else if (pendingAction == ACTION_MENU_CANCEL)
        {
            if (which == 0)
                which = 1;
            else if (which == 1)
                which = 2;
        }
        else if (requestPassword)
        {
            // Positive button of the password dialog
            which = 1;
        }
        // For an ACTION_MENU_ALL menu the items are already modify, cancel and details, so which
        // is used as is; for an ACTION_MENU_MODIFY menu the only item, 0, is already modify.
        Bundle extras = null;
        Class<?> target;

        switch (which)
        {
            // Modify opens the edit screen for the selected order, identified by order id, type,
            // symbol and tag.
            case 0:
            {
                extras = new Bundle();
                extras.putString("source_id", selectedOrder.getOrderId());
                extras.putString("trade_type", selectedOrder.getCategory());
                extras.putString("symbol", selectedOrder.getSymbol());
                extras.putString("exchange_code", selectedOrder.getTag());
                target = EnterpriseOrderStatusEditActivity.class;
                break;
            }
            case 1:
            {
                // With a valid session the first pass only opens the password dialog and returns;
                // its positive button comes back here with requestPassword true. With no valid
                // session the request goes out at once.
                if (super.isSessionValid() && !requestPassword)
                {
                    pendingAction = ACTION_SHOW_PASSWORD;
                    passwordInput.setText("");
                    passwordDialog.show();
                    return;
                }
                TradeRequest r = getWebServer().createRequest(this.cancelRequestCallback);
                r.setProperty(2, ResourceMappings.languageCodes[settings.getLanguage()].toUpperCase());
                r.setProperty(0, super.getAccountNo());
                // Sends the typed password when it came from the password dialog, otherwise the
                // session id.
                r.setProperty(155, (super.isSessionValid() && requestPassword) ? passwordInput.getText().toString() : super.getSessionId());
                r.setProperty(150, selectedOrder.isBuy() ? "B" : "S");
                r.setProperty(101, "" + selectedOrder.getPrice());
                r.setProperty(102, "" + selectedOrder.getQuantity());
                String exchangeCode;
                // A tag equal to "US", in any case, sends the tag itself; every other tag, null
                // included, sends "HK" with the other exchange string.
                if ("US".equalsIgnoreCase(selectedOrder.getTag()))
                {
                    r.setProperty(28, selectedOrder.getTag());
                    exchangeCode = "NYSE";
                }
                else
                {
                    r.setProperty(28, "HK");
                    exchangeCode = "HKEx";
                }
                r.setProperty(3, exchangeCode);
                r.setProperty(151, selectedOrder.getSymbol());
                r.setProperty(152, selectedOrder.getCategory());
                r.setProperty(54, super.getLoginId());
                r.setProperty(501, selectedOrder.getOrderId());
                r.setProperty(500, "Cancel");
                // The reply goes to cancelRequestCallback, which opens the confirm dialog on
                // success.
                super.sendPacket((short) 519, r, false);
                return;
            }
            case 2:
            {
                // Details opens the details screen for the selected order, identified by order id,
                // type and tag.
                extras = new Bundle();
                extras.putString("source_id", selectedOrder.getOrderId());
                extras.putString("trade_type", selectedOrder.getCategory());
                extras.putString("exchange_code", selectedOrder.getTag());
                target = EnterpriseOrderStatusDetailsActivity.class;
                break;
            }
            default:
                return;
        }
        AppUtils.startActivityWithExtras(this, target, true, extras);

    }

    @Override
    public void onClick(View widget)
    {
        // The six toggles change the saved sort or filter and fall through to updateOrderList
        // below; the dialog buttons and refresh return early without rebuilding the list.
        switch (widget.getId())
        {
            case R.id.button_by_time:
                setFilter(0);
                break;
            case R.id.button_by_status:
                setFilter(1);
                break;
            case R.id.button_by_buy_sell:
                setFilter(2);
                break;
            case R.id.button_all:
                setFilter(3);
                break;
            case R.id.button_queue:
                setFilter(4);
                break;
            case R.id.button_executed:
                setFilter(5);
                break;
            case R.id.button_left:
                if (currentDialog != null)
                {
                    currentDialog.cancel();
                }
                return;
            case R.id.button_right:
                // The right button sends the confirm request only while the cancel confirm dialog
                // is the pending action; otherwise it does nothing.
                if (pendingAction == ACTION_CANCEL)
                {
                    if (currentDialog != null)
                    {
                        currentDialog.cancel();
                    }
                    TradeRequest r = getWebServer().createRequest(this.cancelConfirmCallback);
                    r.setProperty(2, ResourceMappings.languageCodes[settings.getLanguage()].toUpperCase());
                    r.setProperty(0, super.getAccountNo());
                    r.setProperty(1, super.getSessionId());
                    r.setProperty(100, selectedOrder.getOrderId());
                    // With a valid session this reuses the password typed in the earlier password
                    // step, since passwordInput is only cleared when that dialog reopens.
                    r.setProperty(155, super.isSessionValid() ? passwordInput.getText().toString() : super.getSessionId());
                    r.setProperty(151, selectedOrder.getSymbol());
                    r.setProperty(150, selectedOrder.isBuy() ? "B" : "S");
                    // Price and quantity are sent as their own values here, while the first cancel
                    // step sends them as strings.
                    r.setProperty(101, selectedOrder.getPrice());
                    r.setProperty(102, selectedOrder.getQuantity());
                    r.setProperty(152, selectedOrder.getCategory());
                    r.setProperty(54, super.getLoginId());
                    r.setProperty(62, AppUtils.getLocalIpAddress());
                    r.setProperty(25, super.getAccountType());
                    r.setProperty(20, "MB");
                    String exchangeCode;
                    if ("US".equalsIgnoreCase(selectedOrder.getTag()))
                    {
                        r.setProperty(28, selectedOrder.getTag());
                        exchangeCode = "NYSE";
                    }
                    else
                    {
                        r.setProperty(28, "HK");
                        exchangeCode = "HKEx";
                    }
                    r.setProperty(3, exchangeCode);
                    // The progress dialog is dismissed by cancelConfirmCallback once the reply is
                    // handled.
                    progressDialog.show();
                    super.sendPacket((short) 503, r, false);
                }
                return;

            case R.id.button_refresh:
                requestOrderStatus();
                return;
            default:
                // Ids not handled here, such as other title bar buttons, go to the base activity.
                super.onClick(widget);
                return;
        }
        // Reached only after a toggle changed the sort or filter.
        updateOrderList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without a server address the main menu is opened instead, and no layout, maps or dialogs
        // are set up.
        String addr = ((MWinner) getApplication()).getServerAddress();
        if (addr == null)
        {
            AppUtils.openMainMenu(this, 101, false);
        }
        else
        {
            setContentView(R.layout.enterprise_order_status);

            super.setTitleText(getString(R.string.home_menu_enterprise_order_status));

            titleBar.showButton(R.id.button_refresh);

            // The two arrays are parallel: index i of the symbol array is paired with index i of
            // the text array, so the text array must be at least as long.
            String[] orderStatus = getResources().getStringArray(R.array.enterprise_iasia_order_status);
            String[] orderStatusSymbol = getResources().getStringArray(R.array.enterprise_iasia_order_status_symbol);
            for (int i = 0; i < orderStatusSymbol.length; i++)
            {
                statusTextMap.put(orderStatusSymbol[i], orderStatus[i]);
                // Each known code gets its own color; any other code in the array is given the
                // unknown-status color.
                if (orderStatusSymbol[i].equals("NEW"))
                {
                    statusColorMap.put(orderStatusSymbol[i], getResources().getColor(R.color.enterprise_order_status_new));
                }
                else if (orderStatusSymbol[i].equals("WA"))
                {
                    statusColorMap.put(orderStatusSymbol[i], getResources().getColor(R.color.enterprise_order_status_wait_for_approve));
                }
                else if (orderStatusSymbol[i].equals("PRO"))
                {
                    statusColorMap.put(orderStatusSymbol[i], getResources().getColor(R.color.enterprise_order_status_processing));
                }
                else if (orderStatusSymbol[i].equals("Q"))
                {
                    statusColorMap.put(orderStatusSymbol[i], getResources().getColor(R.color.enterprise_order_status_queued));
                }
                else if (orderStatusSymbol[i].equals("REJ"))
                {
                    statusColorMap.put(orderStatusSymbol[i], getResources().getColor(R.color.enterprise_order_status_rejected));
                }
                else if (orderStatusSymbol[i].equals("PEX"))
                {
                    statusColorMap.put(orderStatusSymbol[i], getResources().getColor(R.color.enterprise_order_status_partial_exec));
                }
                else if (orderStatusSymbol[i].equals("FEX"))
                {
                    statusColorMap.put(orderStatusSymbol[i], getResources().getColor(R.color.enterprise_order_status_fully_exec));
                }
                else if (orderStatusSymbol[i].equals("CAN"))
                {
                    statusColorMap.put(orderStatusSymbol[i], getResources().getColor(R.color.enterprise_order_status_cancelled));
                }
                else
                {
                    statusColorMap.put(orderStatusSymbol[i], getResources().getColor(R.color.enterprise_order_status_unknown));
                }
            }

            buttonByTime = (ToggleButton) findViewById(R.id.button_by_time);
            buttonByStatus = (ToggleButton) findViewById(R.id.button_by_status);
            buttonByBuySell = (ToggleButton) findViewById(R.id.button_by_buy_sell);
            buttonAll = (ToggleButton) findViewById(R.id.button_all);
            buttonQueue = (ToggleButton) findViewById(R.id.button_queue);
            buttonExecuted = (ToggleButton) findViewById(R.id.button_executed);

            buttonByTime.setOnClickListener(this);
            buttonByStatus.setOnClickListener(this);
            buttonByBuySell.setOnClickListener(this);
            buttonAll.setOnClickListener(this);
            buttonQueue.setOnClickListener(this);
            buttonExecuted.setOnClickListener(this);

            // The adapter and the list view share filteredOrders, so every rebuild of that list
            // shows up after notifyDataSetChanged.
            orderAdapter = new OrderStatusAdapter(this, filteredOrders);

            orderListView = (ListView) findViewById(R.id.list_view_order_status);
            orderListView.setAdapter(orderAdapter);
            orderListView.setOnItemClickListener(this);

            // Restores the saved choices: getMin holds the sort value from 0 to 2 and getMax the
            // filter value from 3 to 5. setFilter checks the matching toggles and saves the values
            // again; a value outside 0 to 5 matches no case.
            setFilter(service.getMin());
            setFilter(service.getMax());

            // Inflate password input dialog
            LayoutInflater factory = LayoutInflater.from(this);
            // The password dialog is inflated once here and reused for every cancel.
            View dialogView_showPassword = factory.inflate(R.layout.enterprise_edit_text_trading_password_input_dialog, null);

            passwordInput = (EditText) dialogView_showPassword.findViewById(R.id.edit_text_trading_password);
            passwordDialog = createPasswordDialog(dialogView_showPassword);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Acts only after a successful cancel: reloads the order list and passes the event on to
        // the base class dismiss listener with a null dialog.
        if (pendingAction == ACTION_CANCEL_CONFIRMED)
        {
            requestOrderStatus();
            if (super.getDismissListener() != null)
            {
                super.getDismissListener().onDismiss(null);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // position indexes filteredOrders, the same list the adapter shows.
        selectedOrder = filteredOrders.get(position);
        if (currentDialog != null)
        {
            currentDialog.cancel();
        }

        // The menu and pendingAction chosen below decide how onClick(DialogInterface, int) reads
        // the picked item.
        CharSequence menuItems[] = null;
        String orderStatus = selectedOrder.getComment();
        String status[] = EnterpriseConstants.orderStatusCodes;
        String inactiveCode[] = EnterpriseConstants.inactiveStatusCodes;
        String executedCode[] = EnterpriseConstants.filledCodes;
        String waitingApproveCode[] = EnterpriseConstants.orderStatusCodes;
        String rejectCode[] = EnterpriseConstants.rejectedCodes;
        String expiredCode[] = EnterpriseConstants.expiredCodes;
        String exchangeCode = orderAdapter.getItem(position).getTag();

        // Orders tagged "US", in any case, only get the details item whatever their status.
        if (exchangeCode != null && exchangeCode.equalsIgnoreCase("US"))
        {
            if (Arrays.asList(waitingApproveCode).contains(orderStatus))
            {
                menuItems = new CharSequence[]
                { getString(R.string.enterprise_order_status_menu_order_details) };
                pendingAction = ACTION_MENU_DETAILS;
            }
            else
            {
                menuItems = new CharSequence[]
                { getString(R.string.enterprise_order_status_menu_order_details) };
                pendingAction = ACTION_MENU_DETAILS;
            }
        }
        else
        {
            // Status lists are checked in order and the first match wins: orderStatusCodes gives
            // modify, cancel and details; rejectedCodes gives cancel and details; expiredCodes
            // gives modify only; anything else gives details.
            if (Arrays.asList(waitingApproveCode).contains(orderStatus))
            {
                menuItems = new CharSequence[]
                { getString(R.string.enterprise_order_status_menu_modify_order), getString(R.string.enterprise_order_status_menu_cancel_order), getString(R.string.enterprise_order_status_menu_order_details) };
                pendingAction = ACTION_MENU_ALL;
            }
            else if (Arrays.asList(rejectCode).contains(orderStatus))
            {
                menuItems = new CharSequence[]
                { getString(R.string.enterprise_order_status_menu_cancel_order), getString(R.string.enterprise_order_status_menu_order_details) };
                pendingAction = ACTION_MENU_CANCEL;
            }
            else if (Arrays.asList(expiredCode).contains(orderStatus))
            {
                menuItems = new CharSequence[]
                { getString(R.string.enterprise_order_status_menu_modify_order) };
                pendingAction = ACTION_MENU_MODIFY;
            }
            else
            {
                menuItems = new CharSequence[]
                { getString(R.string.enterprise_order_status_menu_order_details) };
                pendingAction = ACTION_MENU_DETAILS;
            }
        }

        // Any non-null tag other than "HK", in any case, is cut back to details only, so the
        // larger menus appear only for tag "HK" or no tag.
        if (exchangeCode != null && !exchangeCode.equalsIgnoreCase("HK"))
        {
            menuItems = new CharSequence[]
            { getString(R.string.enterprise_order_status_menu_order_details) };
            pendingAction = ACTION_MENU_DETAILS;
        }

        // Picking an item calls onClick(DialogInterface, int); the positive button has no listener
        // and only closes the menu.
        currentDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.enterprise_order_status_order_no) + " : " + selectedOrder.getOrderId()).setItems(menuItems, this)
                .setPositiveButton(R.string.cancel, null).create();
        currentDialog.show();

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The password dialog is closed when the activity pauses, so it is not left showing.
        if (passwordDialog != null && passwordDialog.isShowing())
            passwordDialog.dismiss();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Listens for both status and order reply broadcasts while the activity is in front.
        listen(receiver, "com.valletro.abci.hk.action.EBROKER_ORDER_STATUS_RESPONSE", "com.valletro.abci.hk.action.TOPTRADER_ORDER_STATUS_RESPONSE",
                "com.valletro.abci.hk.action.EBROKER_ORDER_RESPONSE", "com.valletro.abci.hk.action.TOPTRADER_ORDER_RESPONSE");
        // The list is reloaded each time the activity comes back to the front.
        requestOrderStatus();
    }

    /**
     * Set the sort order (0 = by time, 1 = by status, 2 = by buy/sell) or the
     * filter (3 = all, 4 = in market, 5 = executed) of the order list and save it.
     */
    public void setFilter(int filter)
    {
        // Only updates the toggles, the service value and the saved setting; the list itself is
        // rebuilt by the caller, as onClick(View) does.
        switch (filter)
        {
            // Values 0 to 2 change the sort through setMin and saveOrderBy.
            case 0:
                buttonByTime.setChecked(true);
                buttonByStatus.setChecked(false);
                buttonByBuySell.setChecked(false);
                service.setMin(filter);
                SettingsStore.saveOrderBy(this, service);
                break;
            case 1:
                buttonByTime.setChecked(false);
                buttonByStatus.setChecked(true);
                buttonByBuySell.setChecked(false);
                service.setMin(filter);
                SettingsStore.saveOrderBy(this, service);
                break;
            case 2:
                buttonByTime.setChecked(false);
                buttonByStatus.setChecked(false);
                buttonByBuySell.setChecked(true);
                service.setMin(filter);
                SettingsStore.saveOrderBy(this, service);
                break;
            // Values 3 to 5 change the filter through setMax and saveOrderShow.
            case 3:
                buttonAll.setChecked(true);
                buttonQueue.setChecked(false);
                buttonExecuted.setChecked(false);
                service.setMax(filter);
                SettingsStore.saveOrderShow(this, service);
                break;
            case 4:
                buttonAll.setChecked(false);
                buttonQueue.setChecked(true);
                buttonExecuted.setChecked(false);
                service.setMax(filter);
                SettingsStore.saveOrderShow(this, service);
                break;
            case 5:
                buttonAll.setChecked(false);
                buttonQueue.setChecked(false);
                buttonExecuted.setChecked(true);
                service.setMax(filter);
                SettingsStore.saveOrderShow(this, service);
                break;
        }

    }

    public void updateOrderList()
    {
        // For orders with status Q and 0 executed, PEX with 300 executed and FEX with 1000
        // executed, filter 4 keeps the Q and PEX orders and filter 5 keeps the PEX and FEX orders.
        filteredOrders.clear();
        for (int i = 0; i < allOrders.size(); i++)
        {
            // A filter value other than 3, 4 or 5 adds nothing, which leaves the list empty.
            switch (service.getMax())
            {
                case 3:
                    filteredOrders.add(allOrders.get(i));
                    break;
                // Filter 4 keeps only orders whose status code is one of these five.
                case 4:
                    if (allOrders.get(i).getComment().equals("PEX") || allOrders.get(i).getComment().equals("Q") || allOrders.get(i).getComment().equals("NEW")
                            || allOrders.get(i).getComment().equals("IAT") || allOrders.get(i).getComment().equals("WA"))
                    {
                        filteredOrders.add(allOrders.get(i));
                    }
                    break;
                // Filter 5 keeps any order with some executed quantity, whatever its status.
                case 5:
                    if (allOrders.get(i).getExecutedQuantity() > 0)
                    {
                        filteredOrders.add(allOrders.get(i));
                    }
                    break;
            }
        }
        // A sort value other than 0, 1 or 2 leaves the orders in the order they were received.
        switch (service.getMin())
        {
            case 0:
                Collections.<Listing> sort(filteredOrders, timeComparator);
                break;
            case 1:
                Collections.<Listing> sort(filteredOrders, statusComparator);
                break;
            case 2:
                Collections.<Listing> sort(filteredOrders, sideComparator);
                break;
        }

        // Must follow the rebuild so the list view shows the new contents of filteredOrders.
        orderAdapter.notifyDataSetChanged();
    }

    /**
     * Orders newest first: a timestamp of 2000 sorts before 1000.
     */
    public static class TimeComparator implements Comparator<Listing>
    {
        @Override
        public final int compare(Listing o1, Listing o2)
        {
            // Compares with less-than and greater-than instead of subtracting, so large
            // millisecond values cannot overflow the int result.
            if (o1.getTimestamp() < o2.getTimestamp())
                return 1;
            else if (o1.getTimestamp() > o2.getTimestamp())
                return -1;
            else
                return 0;

        }
    }

    /**
     * Puts buy orders before sell orders and, within each side, newer timestamps first.
     */
    public static class SideComparator implements Comparator<Listing>
    {
        @Override
        public final int compare(Listing o1, Listing o2)
        {

            // Only a mixed pair is ordered by side; two buys or two sells fall through to the time
            // comparison.
            if (o1.isBuy() && !o2.isBuy())
                return -1;
            else if (!o1.isBuy() && o2.isBuy())
                return 1;
            else
            {
                if (o1.getTimestamp() < o2.getTimestamp())
                    return 1;
                else if (o1.getTimestamp() > o2.getTimestamp())
                    return -1;
                else
                    return 0;
            }
        }
    }

    /**
     * Sorts by the raw status code, not the display text, so "CAN" comes before "FEX" and "FEX"
     * before "Q".
     */
    public static class StatusComparator implements Comparator<Listing>
    {
        /**
         * Collator for the default locale at construction time, so the order follows that locale's
         * rules for strings.
         */
        private final Collator collator = Collator.getInstance();

        @Override
        public final int compare(Listing o1, Listing o2)
        {
            int status = collator.compare(o1.getComment(), o2.getComment());
            return status;
        }
    }

}
