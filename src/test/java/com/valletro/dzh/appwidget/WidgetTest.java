/*
 * Drives the home-screen widget from start to finish under Robolectric with a paused main looper.
 * The configure activity gets a widget id and stores the dialog choice through
 * WidgetDatabaseHelper. A broadcast then makes the AAWidget provider ask for AAWidgetService,
 * whose fetch goes through the StandInServer proxy and ends in the widget's views. Because the
 * looper is paused, each step that posts work needs an explicit idle. runService turns the
 * provider's start request into a real service and waits until the static
 * AAWidgetService.updatingWidgetIds set is empty.
 */
package com.valletro.dzh.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valletro.abci.hk.R;

import app.common.ChartSettingsStore;
import app.quote.ViewState;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import stubs.Market;
import stubs.StandInServer;
import stubs.WidgetPages;

/** The home-screen widget: the configure screen stores the type, the provider asks the service, the service shows the quote. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WidgetTest {

    /**
     * WidgetPages responses are registered on it in setUp, and it is closed after every test; its
     * log holds one string per request, which is how the tests count fetches and read their query
     * strings.
     */
    private StandInServer server;
    private Application app;
    /**
     * Shadow of the platform AppWidgetManager: it creates widget ids bound to AAWidget and renders
     * the views last pushed for an id.
     */
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        // The instance useAsProxy returns is the one kept, so building it and pointing the app's
        // requests at it happen before any widget code runs.
        server = new StandInServer().useAsProxy();
        WidgetPages.register(server);
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * setup runs the activity through its lifecycle up to resumed, which is when its type dialog
     * is already showing for ShadowAlertDialog to find.
     */
    private ActivityController<AAWidgetNewConfigure> configure(int widgetId) {
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return Robolectric.buildActivity(AAWidgetNewConfigure.class, intent).setup();
    }

    /** Runs the service for the next start request the app made, until its fetch thread is done. */
    private AAWidgetService runService() throws InterruptedException {
        // The broadcast from the configure screen waits on the paused main looper; without this
        // idle the provider never records its start request and getNextStartedService returns
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        // Robolectric only records start requests, so the recorded intent is handed by hand to a
        // fresh service that is created and started once.
        AAWidgetService service = Robolectric.buildService(AAWidgetService.class, start).create().startCommand(0, 1).get();
        // The fetch runs on its own thread, so the loop polls every 20 ms for up to 10 s; on
        // timeout it simply carries on and the asserts below fail instead.
        long end = System.currentTimeMillis() + 10000;
        while (!AAWidgetService.updatingWidgetIds.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // A second idle runs whatever the fetch thread posted to the main looper before the widget
        // views are read.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /**
     * The cast fails if the id names a view that is not a TextView.
     */
    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void chosenTypeIsStoredAndWidgetShowsStandInQuote() throws Exception {
        // Recent code 5 is saved first; the log check below expects Symbol=5, so the widget's code
        // comes from these saved recent codes.
        ViewState settings = ChartSettingsStore.loadViewState(app);
        settings.addRecentCode(5);
        ChartSettingsStore.saveRecentCodes(app, settings);
        int id = widgets.createWidget(AAWidget.class, R.layout.widget_common);
        // Any start request recorded so far is cleared, so runService picks up only the one that
        // follows the configure screen.
        shadowOf(app).clearStartedServices();

        ActivityController<AAWidgetNewConfigure> screen = configure(id);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the type dialog is stored as FALSE, while the provider test below stores true
        // for a widget and expects ISHSI true for it.
        shadowOf(dialog).clickOnItem(1);
        assertEquals(Boolean.FALSE, new WidgetDatabaseHelper(app).loadWidgetSettings().get(id));
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        assertTrue(screen.get().isFinishing());

        // The configure screen's PASS_LATEST_CODE broadcast reaches the provider, which asks the service.
        runService();
        // Exactly one request means the service fetched once, for code 5 in English with DataType
        // 2.
        assertEquals(1, server.log.size());
        assertTrue(server.log.get(0), server.log.get(0).contains("GetRTQuoteCDF.ashx?Symbol=5&Language=en&DataType=2"));
        Market.Security hsbc = server.market.get("5");
        View view = widgets.getViewFor(id);
        // The code shows padded to five digits (5 becomes 00005), and the nominal price shows with
        // three decimals, formatted in Locale.US as the widget shows it.
        assertEquals("00005", text(view, R.id.widget_common_textview_code));
        assertEquals("HSBC Holdings", text(view, R.id.widget_common_textview_name));
        assertEquals(String.format(Locale.US, "%.3f", hsbc.price), text(view, R.id.widget_common_textview_nominal));
        // Only the two-digit hh:mm shape is checked, since the time depends on when the test runs.
        assertTrue(text(view, R.id.widget_common_textview_last_update_time).matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void cancelledChoiceAddsNoWidget() {
        // Id 7 was never created through the shadow manager; the cancel path needs no real widget.
        ActivityController<AAWidgetNewConfigure> screen = configure(7);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // The cancel listener runs through the paused looper, so it is idled before the result
        // code is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen.get()).getResultCode());
        assertTrue(screen.get().isFinishing());
        // Null rather than FALSE: a cancelled choice writes no row at all.
        assertNull(new WidgetDatabaseHelper(app).loadWidgetSettings().get(7));
    }

    @Test
    public void providerPassesStoredTypeAndDropsDeletedWidgets() {
        // Only the first widget gets a stored true; the second has no row and is expected to be
        // passed false.
        int hsi = widgets.createWidget(AAWidget.class, R.layout.widget_common);
        int stock = widgets.createWidget(AAWidget.class, R.layout.widget_common);
        new WidgetDatabaseHelper(app).saveWidgetSetting(hsi, true);
        shadowOf(app).clearStartedServices();

        // An empty code (a colour change) asks for a settings update of every widget, with its stored type.
        app.sendBroadcast(new Intent("com.valletro.abci.hk.action.PASS_LATEST_CODE").setPackage(app.getPackageName()).putExtra("symbol", ""));
        // After the idle, the provider has recorded one start request for each of the two widgets.
        shadowOf(Looper.getMainLooper()).idle();
        // No order of the two requests is assumed: each is matched to its widget by the id extra,
        // and ISHSI must be true only for the widget stored true.
        for (int i = 0; i < 2; i++) {
            Intent start = shadowOf(app).getNextStartedService();
            assertEquals("com.valletro.widget.setting.UPDATE", start.getAction());
            int id = start.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            assertEquals(id == hsi, start.getBooleanExtra("ISHSI", false));
        }
        // The deleted widget was the only one with a row, so an empty map shows onDeleted removed
        // that row.
        new AAWidget().onDeleted(app, new int[] {hsi});
        assertTrue(new WidgetDatabaseHelper(app).loadWidgetSettings().isEmpty());
    }

    @Test
    public void failedFetchKeepsPlaceholdersAndServiceStops() throws Exception {
        // Every quote request now throws in the server's handler, so the service's fetch fails.
        server.on("GetRTQuoteCDF.ashx", req -> {
            throw new IllegalStateException("down");
        });
        Locale locale = Locale.getDefault();
        // The default locale is JVM-wide, so the old one is put back in finally even when an
        // assert fails.
        Locale.setDefault(new Locale("zh", "HK"));
        try {
            int id = widgets.createWidget(AAWidget.class, R.layout.widget_common);
            // With no recent code saved, the request asks for Symbol=1, and under zh-HK the
            // language parameter becomes tc.
            AAWidgetService service = runService();
            assertTrue(server.log.get(0), server.log.get(0).contains("Symbol=1&Language=tc&"));
            // The nominal field keeps its -- text when no quote arrives, and the service stops
            // itself after the failed fetch.
            assertEquals("--", text(widgets.getViewFor(id), R.id.widget_common_textview_nominal));
            assertTrue(shadowOf(service).isStoppedBySelf());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void upDownColourModeOneSwapsUpAndDown() {
        Resources res = app.getResources();
        ViewState standard = new ViewState();
        standard.setUpDownColor(0);
        ViewState swapped = new ViewState();
        swapped.setUpDownColor(1);
        // Mode 0 maps a rise of 0.5 to the up frame and mode 1 maps it to the down frame; a change
        // of 0 gives unch in either mode. The colour helper swaps the same way: -0.5 is the down
        // colour in mode 0 and the up colour in mode 1.
        assertEquals(R.drawable.widget_chg_frame_up, AAWidget.getChangeFrameResource(0.5f, standard));
        assertEquals(R.drawable.widget_chg_frame_down, AAWidget.getChangeFrameResource(0.5f, swapped));
        assertEquals(R.drawable.widget_chg_frame_unch, AAWidget.getChangeFrameResource(0f, swapped));
        assertEquals(res.getColor(R.color.widget_hsi_down_color), AAWidget.getChangeColor(res, -0.5f, standard));
        assertEquals(res.getColor(R.color.widget_hsi_up_color), AAWidget.getChangeColor(res, -0.5f, swapped));
        assertEquals(res.getColor(R.color.widget_hsi_unch_color), AAWidget.getChangeColor(res, 0f, swapped));
    }
}
