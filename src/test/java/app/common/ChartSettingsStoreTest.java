/*
 * Checks that ChartSettingsStore round-trips the view state and the chart layout through the
 * Robolectric application's storage. Each test starts from first-run values, saves parts with
 * separate calls and reloads, which shows which fields each save writes and that later saves keep
 * earlier ones.
 */
package app.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import app.quote.ReportLayout;
import app.quote.ViewState;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChartSettingsStoreTest {

    @Test
    public void viewStateStartsAtFirstRunValuesAndEachSaveKeepsTheOthers() {
        Context context = RuntimeEnvironment.getApplication();
        ViewState settings = ChartSettingsStore.loadViewState(context);
        // -1 theme and up/down colour send SwitchActivity to the setup screens; -1 indices cycle.
        assertEquals(-1, settings.getTheme());
        assertEquals(-1, settings.getUpDownColor());
        assertEquals(-1, settings.getLineWidth());

        // As StartActivity migrates the old lists: the add methods need the loaded lists.
        settings.addRecentCode(5);
        // The newest recent code goes first, so adding 5 then 700 reloads as [700, 5].
        settings.addRecentCode(700);
        ChartSettingsStore.saveRecentCodes(context, settings);
        settings.addFavorite(388);
        ChartSettingsStore.saveFavorites(context, settings);
        settings.setTheme(1);
        ChartSettingsStore.saveTheme(context, settings);
        settings.setUpDownColor(0);
        settings.setLineWidth(4);
        ChartSettingsStore.saveIndices(context, settings);

        ViewState loaded = ChartSettingsStore.loadViewState(context);
        assertEquals(Arrays.asList(700, 5), loaded.getRecentCodes());
        assertEquals(Arrays.asList(388), loaded.getFavoriteCodes());
        assertEquals(1, loaded.getTheme());
        assertEquals(-1, loaded.getUpDownColor()); // set but not saved
        // loadIndices reads back the line width saved by saveIndices, 4.
        assertEquals(4, ChartSettingsStore.loadIndices(context));
    }

    @Test
    public void chartParamsStartFromTheDefaultsAndKeepNullRows() {
        Context context = RuntimeEnvironment.getApplication();
        ReportLayout layout = ChartSettingsStore.load(context);
        // The default header's first row is null rather than an empty array. The third first-level
        // row defaults to 12, 26 and 9, and the summary has 14 rows.
        assertNull(layout.getHeaderRows()[0]);
        assertArrayEquals(new String[] {"12", "26", "9"}, layout.getRowsLevel1()[2]);
        assertEquals(14, layout.getSummaryRows().length);

        String[][] rows = layout.getBodyRows();
        // The edit goes into the array getBodyRows returned, and the reload is compared with that
        // array, so saveAll must write the array the layout holds. The empty third cell must also
        // survive.
        rows[1] = new String[] {"5", "60", ""};
        layout.setMargin(1);
        ChartSettingsStore.saveAll(context, layout);
        layout.setSecondaryName("IBM.US");
        // saveSymbol runs after saveAll, so the reload shows it stores the secondary name without
        // undoing the margin or the edited rows.
        ChartSettingsStore.saveSymbol(context, layout);

        ReportLayout loaded = ChartSettingsStore.load(context);
        assertArrayEquals(rows, loaded.getBodyRows());
        assertEquals(1, loaded.getMargin());
        assertEquals("IBM.US", loaded.getSecondaryName());
    }
}
