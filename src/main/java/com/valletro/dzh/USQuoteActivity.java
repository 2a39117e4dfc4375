/*
 * Shows one US stock quote and its chart. onCreate and Enter in the code box start a RequestTask
 * with page id "50". requestData turns the response into a one-element list, and onDataReceived
 * fills the price views and nine rows, colours the change and saves the symbol. The chart web view
 * is redrawn from the symbol and the last size stored by onViewSizeChanged, and tapping it opens
 * StockChartActivity. The fields symbol, chartWidth and chartHeight are shared across these
 * callbacks.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valletro.abci.hk.R;
import com.valletro.android.view.ChartWebView;
import com.valletro.android.view.QuoteItemView;

import app.common.AppUtils;
import app.common.ChartSettingsStore;
import com.valletro.android.DataFeed;
import app.common.ResourceMappings;
import app.quote.MarketQuote2;

import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

import java.util.List;
import java.util.Vector;

public class USQuoteActivity extends BaseActivity implements View.OnKeyListener, ChartWebView.ChartWebViewEventListener, View.OnTouchListener
{
	/**
	 * Last chart size passed to onViewSizeChanged. Both stay 0 until the first call, so
	 * onDataReceived skips reloading the chart until a size is known.
	 */
	private int chartWidth;
	private int chartHeight;
	/**
	 * Current symbol. onKey replaces it with the typed text before the response arrives, so the
	 * chart and tap handler use that text even if the server then answers "1".
	 */
	private String symbol;

	private TextView lastUpdateView;
	private TextView nameView;
	private EditText codeInput;
	private TextView lastPriceView;
	private TextView riseDropView;
	private TextView lowHighView;
	private TextView askPriceView;
	private TextView bidPriceView;
	private ImageView priceArrow;
	private ChartWebView chartView;
	/**
	 * Nine label/value rows, filled in a fixed order by onDataReceived.
	 */
	private QuoteItemView[] quoteItems;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usquote);
		MWinner application = (MWinner) super.getApplication();

		// With no server address, only the main menu is opened, with request code 101. No views
		// are bound and no quote is requested.
		if (application.getServerAddress() == null)
		{
			AppUtils.openMainMenu(this, 101, false);
		} else
		{
			super.initViews();
			super.applyAdSettings(3, true);

			lastUpdateView = (TextView) super.findViewById(R.id.text_view_last_update);
			nameView = (TextView) super.findViewById(R.id.text_view_name);
			codeInput = (EditText) super.findViewById(R.id.edit_text_input);
			codeInput.setOnKeyListener(this);
			lastPriceView = (TextView) super.findViewById(R.id.text_view_last_price);
			riseDropView = (TextView) super.findViewById(R.id.text_view_rise_drop);
			lowHighView = (TextView) super.findViewById(R.id.text_view_low_high);
			askPriceView = (TextView) super.findViewById(R.id.text_view_bid_price);
			bidPriceView = (TextView) super.findViewById(R.id.text_view_ask_price);
			priceArrow = (ImageView) super.findViewById(R.id.image_view_price_arrow);
			chartView = (ChartWebView) super.findViewById(R.id.web_view_chart);
			// The colour tables are indexed by the theme setting, so getTheme must return a valid
			// index for each table.
			chartView.setBackgroundColor(getResources().getColor(ResourceMappings.whiteBlackColors[settings.getTheme()]));
			chartView.setScrollBarStyle(android.view.View.SCROLLBARS_INSIDE_OVERLAY);
			chartView.setChartWebViewEventListener(this);
			chartView.setOnTouchListener(this);

			// The array size, the id list and the loop bound must all stay at 9, since
			// onDataReceived writes indexes 0 to 8.
			quoteItems = new QuoteItemView[9];
			int[] quoteitemViewIds = { R.id.quote_item_1, R.id.quote_item_2, R.id.quote_item_3, R.id.quote_item_4, R.id.quote_item_5, R.id.quote_item_6,
					R.id.quote_item_7, R.id.quote_item_8, R.id.quote_item_9 };
			for (int i = 0; i < 9; i++)
			{
				quoteItems[i] = (QuoteItemView) super.findViewById(quoteitemViewIds[i]);
				quoteItems[i].setTextColorLeft(getResources().getColor(ResourceMappings.blackYellowColors[settings.getTheme()]));
				quoteItems[i].setTextColorRight(getResources().getColor(ResourceMappings.blackYellowColors[settings.getTheme()]));
			}

			// setOnClickListener needs a View.OnClickListener, so this activity gets that
			// interface through BaseActivity.
			codeInput.setOnClickListener(this);

			// Restores the symbol saved by onDataReceived after the last successful lookup, with a
			// fixed default when none is stored. A stored empty string skips the request below.
			String lastSymbol = settings.getSelectedCode();
			symbol = lastSymbol != null ? lastSymbol : "IBM";
			codeInput.setText(symbol);
			if (!symbol.equals(""))
			{
				// The loading dialog is shown before the task starts. loadingDialog and
				// requestTask belong to BaseActivity.
				loadingDialog.show();
				requestTask = new RequestTask();
				// "50" is the page id that routes the response back through requestData and
				// onDataReceived. It must match the checks there.
				requestTask.execute(new String[] { "50", DataFeed.getUSQuoteUrl(settings.getLanguage(), symbol) });
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public List<?> requestData(String pageId, String response)
	{
		// Any page id other than "50" yields null.
		List<MarketQuote2> quoteList = null;

		if (pageId.equals("50"))
		{
			MarketQuote2 quote;
			quoteList = new Vector<MarketQuote2>();

			// A response of "1" marks an unknown symbol
			if (response.equals("1"))
			{
				quote = new MarketQuote2();
				// "-1" is the marker that onDataReceived checks to show the incorrect-code toast.
				quote.setKey("-1");
				quoteList.add(quote);
			} else
			{
				// The record follows the first '#' and its fields are separated by ';'
				Tokenizer2 tokens = Tokenizers.tokenize(response, "#");
				// Drops the text before the first '#'.
				tokens.nextToken();
				tokens = Tokenizers.tokenize(tokens.nextToken(), ";");
				quote = new MarketQuote2();

				// Fields are read strictly by position. For "t;x;K;N;..." the time is t, x is
				// skipped and the key is K. The skipped slots are the 2nd, 18th, 19th and 23rd.
				quote.setLastTradeTime(tokens.nextToken());
				tokens.nextToken();
				quote.setKey(tokens.nextToken());
				quote.setIssuer(tokens.nextToken());
				quote.setPrice(tokens.nextToken());
				quote.setPriceChange(tokens.nextToken());
				quote.setRateOfReturn(tokens.nextToken());
				quote.setAskPrice(tokens.nextToken());
				quote.setBidPrice(tokens.nextToken());
				quote.setTimeText(tokens.nextToken());
				quote.setSpread(tokens.nextToken());
				quote.setOpenPrice(tokens.nextToken());
				quote.setBidSize(tokens.nextToken());
				quote.setPrevClose(tokens.nextToken());
				quote.setLimitDown(tokens.nextToken());
				quote.setLimitUp(tokens.nextToken());
				quote.setQuantity(tokens.nextToken());
				tokens.nextToken();
				tokens.nextToken();
				quote.setLastPrice(tokens.nextToken());
				quote.setPriceRatio(tokens.nextToken());
				quote.setChangePct(tokens.nextToken());
				tokens.nextToken();
				quote.setCode(tokens.nextToken());
				
				quoteList.add(quote);
			}
		}

		// For page "50" this holds exactly one quote, either parsed or the "-1" marker.
		return quoteList;
	}

	@Override
	public void onDataReceived(String pageId, List<?> dataList)
	{
		if (pageId.equals("50"))
		{
			// For page "50", requestData always returns exactly one quote, so index 0 is
			// present.
			MarketQuote2 quote = (MarketQuote2) dataList.get(0);
			if (!quote.getKey().equals("-1"))
			{
				// Redraws the chart for the stored size. Before the first size report,
				// onViewSizeChanged itself does the first load.
				if (chartWidth > 0 && chartHeight > 0)
				{
					onViewSizeChanged(chartWidth, chartHeight);
				}
				lastUpdateView.setText(quote.getLastTradeTime());
				nameView.setText(quote.getIssuer());
				lastPriceView.setText(quote.getPrice());
				// With change "1.25" and return "0.98%" this shows "1.25(0.98%)".
				// updateRiseDropColors may rewrite it.
				riseDropView.setText(quote.getPriceChange() + "(" + quote.getRateOfReturn() + ")");
				lowHighView.setText(quote.getAskPrice() + "-" + quote.getBidPrice());
				askPriceView.setText(quote.getSpread());
				bidPriceView.setText(quote.getOpenPrice());
				// Each label takes whatever field sits at that position in the record parsed by
				// requestData, whatever the getter's name says.
				quoteItems[0].setTextLeft(getString(R.string.open));
				quoteItems[0].setTextRight(quote.getBidSize());
				quoteItems[1].setTextLeft(getString(R.string.prev_close));
				quoteItems[1].setTextRight(quote.getPrevClose());
				quoteItems[2].setTextLeft(getString(R.string.us_quote_52_week_l));
				quoteItems[2].setTextRight(quote.getLimitDown());
				quoteItems[3].setTextLeft(getString(R.string.us_quote_52_week_h));
				quoteItems[3].setTextRight(quote.getLimitUp());
				quoteItems[4].setTextLeft(getString(R.string.volume));
				quoteItems[4].setTextRight(quote.getQuantity());
				quoteItems[5].setTextLeft(getString(R.string.eps));
				quoteItems[5].setTextRight(quote.getLastPrice());
				quoteItems[6].setTextLeft(getString(R.string.pe));
				quoteItems[6].setTextRight(quote.getPriceRatio());
				quoteItems[7].setTextLeft(getString(R.string.yield));
				quoteItems[7].setTextRight(quote.getChangePct());
				quoteItems[8].setTextLeft(getString(R.string.exchange));
				quoteItems[8].setTextRight(quote.getCode());

				// This must follow the text set above, because for a rise it overwrites
				// riseDropView with signed values.
				updateRiseDropColors(quote);
				// The symbol is saved only after the server accepted it, and syncPrefs stores the
				// settings.
				settings.setSelectedCode(symbol);
				ChartSettingsStore.syncPrefs(this, settings);
			} else
			{
				// The views keep the previous quote and the saved symbol is unchanged.
				Toast.makeText(this, R.string.incorrect_code, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onViewSizeChanged(int w, int h)
	{
		// Stores the size so that later quote loads can redraw at the same dimensions.
		chartWidth = w;
		chartHeight = h;

		// With no symbol, a bundled placeholder image is stretched to the view size through the
		// img width and height. Otherwise the size goes into the chart URL.
		if (symbol.equals(""))
		{
			StringBuilder pathBuilder = new StringBuilder();
			pathBuilder.append("file:///android_asset/default_chart.png");
			chartView
					.loadDataWithBaseURL(
							null,
							"<html><body style=\"margin:0px 0px 0px 0px;\" bgcolor=\"#ffffff\"><img height=\"" + chartHeight + "\" width=\"" + chartWidth
									+ "\" src=\"" + pathBuilder.toString() + "\"/></body></html>", "text/html", "utf-8", null);
		} else
		{
			// The image URL comes from DataFeed and depends on symbol, language, theme and size.
			// It is loaded with no base URL.
			chartView
					.loadDataWithBaseURL(
							null,
							"<html><body style=\"margin:0px 0px 0px 0px;\" bgcolor=\"#ffffff\"><img src=\""
									+ DataFeed.getBaseUSChartUrl((MWinner) super.getApplication(), symbol, settings.getLanguage(), settings.getTheme(),
											chartWidth, chartHeight) + "\"/></body></html>", "text/html", "utf-8", null);
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		// Acts only on the key-down of Enter, so the key-up does not send a second request. An
		// empty box sends nothing.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
		{
			symbol = codeInput.getText().toString();
			if (!symbol.equals(""))
			{
				loadingDialog.show();
				requestTask = new RequestTask();
				requestTask.execute(new String[] { "50", DataFeed.getUSQuoteUrl(settings.getLanguage(), symbol) });
			}
		}
		// Returning false leaves the key to the EditText's own handling.
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Acting only on ACTION_UP means a single tap starts the chart screen once. Nothing opens
		// while the symbol is empty.
		if (v.getId() == R.id.web_view_chart && event.getAction() == MotionEvent.ACTION_UP && !symbol.equals(""))
		{
			Bundle bundle = new Bundle();
			bundle.putString("symbol", symbol);
			// Page id 50 and the symbol tell StockChartActivity which chart to show.
			bundle.putInt("page_id", 50);
			AppUtils.startActivityWithExtras(this, StockChartActivity.class, false, bundle);
		}
		// Returning false lets the web view still receive the touch.
		return false;
	}

	private void updateRiseDropColors(MarketQuote2 quote)
	{
		// The price-change text must be numeric, or parseFloat throws NumberFormatException. For
		// example "1.2" with return "0.8%" takes the rise branch and shows "+1.2(+0.8%)".
		float priceChange = Float.parseFloat(quote.getPriceChange());
		if (priceChange > 0)
		{
			priceArrow.setImageResource(ResourceMappings.stockArrowUpIcons[settings.getUpDownColor()]);
			riseDropView.setText("+" + quote.getPriceChange() + "(+" + quote.getRateOfReturn() + ")");
			lastPriceView.setTextColor(getResources().getColor(
					ResourceMappings.upDownColorSchemes[settings.getTheme()][settings.getUpDownColor()]));
			riseDropView.setTextColor(getResources().getColor(
					ResourceMappings.upDownColorSchemes[settings.getTheme()][settings.getUpDownColor()]));
		} else if (priceChange < 0)
		{
			// A fall keeps the text set earlier, since the server value already carries its minus
			// sign. Only the arrow and colours change.
			priceArrow.setImageResource(ResourceMappings.stockArrowDownIcons[settings.getUpDownColor()]);
			lastPriceView.setTextColor(getResources().getColor(
					ResourceMappings.downUpColorSchemes[settings.getTheme()][settings.getUpDownColor()]));
			riseDropView.setTextColor(getResources().getColor(
					ResourceMappings.downUpColorSchemes[settings.getTheme()][settings.getUpDownColor()]));
		} else
		{
			// No change clears the arrow and uses the neutral theme colour for both views.
			priceArrow.setImageDrawable(null);
			lastPriceView.setTextColor(getResources().getColor(ResourceMappings.blackWhiteColors[settings.getTheme()]));
			riseDropView.setTextColor(getResources().getColor(ResourceMappings.blackWhiteColors[settings.getTheme()]));
		}
	}
}
