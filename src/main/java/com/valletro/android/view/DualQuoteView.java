/*
 * Holds two quote panels inflated from one layout and keeps each panel's child views in two-slot
 * arrays. setQuote fills one panel completely from a quote, its bid and ask sections and a trade
 * history. updateQuotes then applies changes to both panels. It consumes the loaded, visible,
 * extra and schedule flags on the data objects, so each change is drawn once. When data flash is
 * on, it flashes or highlights the cells whose values changed. The theme and up/down colour
 * indexes are read once in the constructor and pick every colour and arrow icon used later.
 */
package com.valletro.android.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valletro.abci.hk.R;

import app.common.AppUtils;
import app.common.ResourceMappings;
import app.quote.BubblePopupInfo;
import app.quote.DetailSection;
import app.quote.MarketQuote2;
import app.quote.QuoteHistory;
import app.quote.ViewState;

public class DualQuoteView
extends LinearLayout
{
	private LinearLayout[] riseDropLayouts          = new LinearLayout[2];
	private TextView[]     lastLabels               = new TextView[2];
	private TextView[]     nameViews                = new TextView[2];
	private TextView[]     inputViews               = new TextView[2];
	private TextView[]     lastPriceViews           = new TextView[2];
	private TextView[]     bidPriceViews            = new TextView[2];
	private TextView[]     askPriceViews            = new TextView[2];
	private TextView[]     riseDropViews            = new TextView[2];
	private ImageView[]    priceArrowViews          = new ImageView[2];
	private TextView[]     auctionLabels            = new TextView[2];
	private ImageView[]    bubblePopupButtons       = new ImageView[2];
	private View[]         emptyBubbleButtons       = new View[2];
	/**
	 * Indexed as [panel][row], with one row for each of the five quote_item_101..105 views;
	 * setQuote and updateQuotes address rows 0 to 4 directly.
	 */
	private QuoteItemView[][]     quoteItems                      = new QuoteItemView[2][5];
	private BidQueueView[]        bidQueueViews                   = new BidQueueView[2];
	private AskQueueView[]        askQueueViews                   = new AskQueueView[2];
	private TradeItemView[]       tradeRecordViews                = new TradeItemView[2];
	private ToggleButton[] addToggleButtons        = new ToggleButton[2];
	private View[]         bidButtons               = new View[2];
	private View[]         askButtons               = new View[2];
	/**
	 * One green and one red overlay per price cell (last, bid, ask) in each panel; showFlash casts
	 * their backgrounds to AnimationDrawable, so the layout must give them animation-list
	 * backgrounds.
	 */
	private View[] 		   lastFlashGreenViews 	 	= new View[2];
	private View[] 		   lastFlashRedViews	 	= new View[2];
	private View[] 		   bidFlashGreenViews 	 	= new View[2];
	private View[] 		   bidFlashRedViews	 		= new View[2];
	private View[] 		   askFlashGreenViews 	 	= new View[2];
	private View[] 		   askFlashRedViews	 		= new View[2];
	/**
	 * Off until setDataFlash(true) is called; while off, updateQuotes and updateTradeRecords still
	 * write new values but skip every flash, row highlight and trade highlight.
	 */
	private boolean dataFlashEnabled = false;

	/**
	 * colorIndex starts at 0 but the constructor overwrites both indexes from the ViewState before
	 * any view is coloured.
	 */
	private int colorIndex = 0, styleIndex;

	
	/**
	 * Builds two identical quote panels from one layout. Index 0 of every array is the first panel
	 * and index 1 the second. colorIndex comes from getTheme() and styleIndex from
	 * getUpDownColor(). Both are used directly as indexes into ResourceMappings arrays, so they must
	 * be in range for those arrays.
	 */
	public DualQuoteView( Context context, ViewState viewState)
	{
		super(context);
		colorIndex = viewState.getTheme();
		styleIndex = viewState.getUpDownColor();
		// Inflating with this as root attaches the layout's children straight to this
		// LinearLayout, so findViewById below can reach both panel containers.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate( R.layout.teletext_dual_quote, this);

	    int[] dualQuoteIds = { R.id.dual_quote_1
						     , R.id.dual_quote_2
						     };
	    // Each panel container is searched separately, so the same child IDs resolve to that
	    // panel's own views; a lookup on this would return only the first match.
	    for ( int i = 0; i < dualQuoteIds.length; i++)
		{
	    	View dualQuoteView = findViewById( dualQuoteIds[i]);
			// Hides the bid/ask background views and shows the enterprise labels and bid/ask
			// buttons in place of the layout's defaults.
			dualQuoteView.findViewById( R.id.view_bid_bg).setVisibility( View.INVISIBLE);
			dualQuoteView.findViewById( R.id.text_view_enterprise_bid_label).setVisibility( View.VISIBLE);
			dualQuoteView.findViewById( R.id.view_ask_bg).setVisibility( View.INVISIBLE);
			dualQuoteView.findViewById( R.id.text_view_enterprise_ask_label).setVisibility( View.VISIBLE);
			bidButtons[i] = dualQuoteView.findViewById( R.id.button_bid);
			bidButtons[i].setVisibility( View.VISIBLE);
			askButtons[i] = dualQuoteView.findViewById( R.id.button_ask);
			askButtons[i].setVisibility( View.VISIBLE);
			addToggleButtons[i] = ( ToggleButton) dualQuoteView.findViewById( R.id.button_add);
			
			lastFlashGreenViews[i] = dualQuoteView.findViewById( R.id.view_last_data_flash_green);
			lastFlashRedViews[i] = dualQuoteView.findViewById( R.id.view_last_data_flash_red);
			bidFlashGreenViews[i] = dualQuoteView.findViewById( R.id.view_bid_data_flash_green);
			bidFlashRedViews[i] = dualQuoteView.findViewById( R.id.view_bid_data_flash_red);
			askFlashGreenViews[i] = dualQuoteView.findViewById( R.id.view_ask_data_flash_green);
			askFlashRedViews[i] = dualQuoteView.findViewById( R.id.view_ask_data_flash_red);

			lastLabels[i] = ( TextView) dualQuoteView.findViewById( R.id.text_view_last_label);
			nameViews[i] = ( TextView) dualQuoteView.findViewById( R.id.text_view_name);
			inputViews[i] = ( TextView) dualQuoteView.findViewById( R.id.text_view_input);
			lastPriceViews[i] = ( TextView) dualQuoteView.findViewById( R.id.text_view_last_price);
			riseDropViews[i] = ( TextView) dualQuoteView.findViewById( R.id.text_view_rise_drop);
			bidPriceViews[i] = ( TextView) dualQuoteView.findViewById( R.id.text_view_bid_price);
			askPriceViews[i] = ( TextView) dualQuoteView.findViewById( R.id.text_view_ask_price);
			priceArrowViews[i] = ( ImageView) dualQuoteView.findViewById( R.id.image_view_price_arrow);
			riseDropLayouts[i] = ( LinearLayout) dualQuoteView.findViewById( R.id.layout_rise_drop);
			bubblePopupButtons[i] = (ImageView) dualQuoteView.findViewById( R.id.image_view_bubble_popup_button);
			emptyBubbleButtons[i] = dualQuoteView.findViewById( R.id.view_empty_bubble_popup_button);
			auctionLabels[i] = ( TextView) dualQuoteView.findViewById( R.id.text_view_auction);
			
			int quoteItemIds[] = { R.id.quote_item_101
					   		     , R.id.quote_item_102
					   		     , R.id.quote_item_103
					   		     , R.id.quote_item_104
					   		     , R.id.quote_item_105 
					   		     };
			for ( int j = 0; j < quoteItemIds.length; j++)
			{
				quoteItems[i][j] = ( QuoteItemView) dualQuoteView.findViewById( quoteItemIds[j]);
				// Both sides of every quote row take the same theme colour, chosen by colorIndex.
				quoteItems[i][j].setTextColorLeft( context.getResources().getColor( ResourceMappings.blackYellowColors[this.colorIndex]));
				quoteItems[i][j].setTextColorRight( context.getResources().getColor( ResourceMappings.blackYellowColors[this.colorIndex]));
			}
			bidQueueViews[i] = (BidQueueView) dualQuoteView.findViewById( R.id.quote_item_bid);
			askQueueViews[i] = (AskQueueView) dualQuoteView.findViewById( R.id.quote_item_ask);
			tradeRecordViews[i] = (TradeItemView) dualQuoteView.findViewById( R.id.quote_item_record);

    		// One fade-out animation is loaded per panel and started on both its bid and ask text
    		// views, so the two fade together.
    		Animation animation = AnimationUtils.loadAnimation( context, R.anim.fade_out);
			TextView bidTextView = ( TextView) dualQuoteView.findViewById( R.id.text_view_bid_text);
			// Bid text and ask text take their colours from two different mapping arrays, both
			// indexed by styleIndex, so the up/down colour setting decides which colour each side
			// gets.
			bidTextView.setTextColor( context.getResources().getColor( ResourceMappings.teletextBidAskTextColors[this.styleIndex]));
			bidTextView.startAnimation( animation);
            TextView askTextView = ( TextView) dualQuoteView.findViewById( R.id.text_view_ask_text);
            askTextView.setTextColor( context.getResources().getColor( ResourceMappings.teletextAskBidTextColors[this.styleIndex]));
            askTextView.startAnimation( animation);
		}
	}
	
	public BubblePopupInfo getAnchorInfo(boolean left)
	{
		// left == true reads the second panel's empty bubble view (index 1) and false reads the
		// first; its window position and height become the popup anchor.
		int height = emptyBubbleButtons[ left ? 1 : 0].getHeight();
		int[] location = new int[2];
		emptyBubbleButtons[ left ? 1 : 0].getLocationInWindow( location);
		
		return new BubblePopupInfo(true, 0, height, location);
	}
	
	/**
	 * Fills panel index (0 or 1) in full from the given data. Unlike updateQuotes, it clears no
	 * loaded or visible flags on quote, bid or ask, and does no flashing. isShare is passed on to
	 * updateTradeRecords and decides whether qr's loaded flag is kept.
	 */
	public void setQuote( int index, MarketQuote2 quote, DetailSection bid, DetailSection ask, QuoteHistory qr, boolean isShare)
	{
		
		updateLastLabel(index, quote);
		nameViews[index].setText( quote.getIssuer());
		inputViews[index].setText( quote.getKey() + ".HK");
		lastPriceViews[index].setText( quote.getPrice());
		
        // getRateOfReturn must not be null. An empty value shows as N/A; otherwise a percent sign
        // is added. Example: sign "+", change "0.20" and return "1.5" give "+0.20(+1.5%)".
        String priceRatio = quote.getRateOfReturn();
        if (priceRatio.equals("")) {
            priceRatio = "N/A";
        }
        else {
            priceRatio = priceRatio + "%";
        }
		riseDropViews[index].setText( quote.getSign() + quote.getPriceChange() + "(" + quote.getSign() + priceRatio + ")");
		bidPriceViews[index].setText( bid.getHeader());
		askPriceViews[index].setText( ask.getHeader());
		// The colour and arrow follow getPriceDiff, not the sign string, so the two must agree for
		// the display to be consistent.
		updateRiseDropColor( index, quote.getPriceDiff());
		
		

		
		// Market types S, W and C fill the five rows with the same labels and fields. Row 0 (high)
		// gets getBidPrice, row 1 (low) getAskPrice, row 2 (open) getBidSize, row 3 previous close
		// and row 4 (average) getRatio. Any other type leaves the rows as they were.
		if(quote.getMarketType().equals("S"))
		{
			quoteItems[index][0].setTextLeft(getContext().getString(R.string.high));
			quoteItems[index][0].setTextRight(quote.getBidPrice());
			quoteItems[index][1].setTextLeft(getContext().getString(R.string.low));
			quoteItems[index][1].setTextRight(quote.getAskPrice());
			quoteItems[index][2].setTextLeft(getContext().getString(R.string.open));
			quoteItems[index][2].setTextRight(quote.getBidSize());
			quoteItems[index][3].setTextLeft(getContext().getString(R.string.prev_cls));
			quoteItems[index][3].setTextRight(quote.getPrevClose());
			quoteItems[index][4].setTextLeft(getContext().getString(R.string.avg_price));
			quoteItems[index][4].setTextRight(quote.getRatio());
		}
		else if(quote.getMarketType().equals("W"))
		{
			quoteItems[index][0].setTextLeft(getContext().getString(R.string.high));
			quoteItems[index][0].setTextRight(quote.getBidPrice());
			quoteItems[index][1].setTextLeft(getContext().getString(R.string.low));
			quoteItems[index][1].setTextRight(quote.getAskPrice());
			quoteItems[index][2].setTextLeft(getContext().getString(R.string.open));
			quoteItems[index][2].setTextRight(quote.getBidSize());
			quoteItems[index][3].setTextLeft(getContext().getString(R.string.prev_cls));
			quoteItems[index][3].setTextRight(quote.getPrevClose());
			quoteItems[index][4].setTextLeft(getContext().getString(R.string.avg_price));
			quoteItems[index][4].setTextRight(quote.getRatio());
		}
		else if(quote.getMarketType().equals("C"))
		{
			quoteItems[index][0].setTextLeft(getContext().getString(R.string.high));
			quoteItems[index][0].setTextRight(quote.getBidPrice());
			quoteItems[index][1].setTextLeft(getContext().getString(R.string.low));
			quoteItems[index][1].setTextRight(quote.getAskPrice());
			quoteItems[index][2].setTextLeft(getContext().getString(R.string.open));
			quoteItems[index][2].setTextRight(quote.getBidSize());
			quoteItems[index][3].setTextLeft(getContext().getString(R.string.prev_cls));
			quoteItems[index][3].setTextRight(quote.getPrevClose());
			quoteItems[index][4].setTextLeft(getContext().getString(R.string.avg_price));
			quoteItems[index][4].setTextRight(quote.getRatio());
		}
	    
	    // bid.getValues() and bid.getLabels() must each hold at least five entries, or this loop
	    // throws ArrayIndexOutOfBoundsException; the same holds for ask below.
	    for ( int i = 0; i < 5; i++)
		{
			bidQueueViews[index].setBidQueueRow( i, new String[] { bid.getValues()[i], bid.getLabels()[i]});
		}
	    
	    for ( int i = 0; i < 5; i++)
		{
	    	// The ask queue also uses setBidQueueRow, with the same value-then-label row layout as
	    	// the bid queue.
	    	askQueueViews[index].setBidQueueRow( i, new String[] { ask.getValues()[i], ask.getLabels()[i]});
		}

		updateTradeRecords( index, qr, isShare);
	}
	
	/**
	 * Shows the overlay and restarts its frame animation from the start. Calling stop first is
	 * needed because AnimationDrawable.start does nothing while the animation is already running,
	 * so a second change during a flash would not replay it.
	 */
	public void showFlash(View v)
	{
		v.setVisibility(View.VISIBLE);
		AnimationDrawable anim = (AnimationDrawable) v.getBackground();
		anim.stop(); 	
		anim.start();
	}
	
	public void hideView(View v)
	{
		v.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Applies incremental updates to panel 0 (the A arguments) and then panel 1 (the B arguments).
	 * Each part draws only when its data object carries a pending flag and then clears that flag.
	 * When the same object is passed for both panels, panel 0 leaves the flag set so panel 1 still
	 * sees and draws it, and panel 1 always clears it. Any argument may be null, which skips that
	 * part.
	 */
	public void updateQuotes( MarketQuote2 quoteA, DetailSection bidA, DetailSection askA, QuoteHistory historyA, MarketQuote2 quoteB, DetailSection bidB, DetailSection askB, QuoteHistory historyB)
	{
            // Clears only one flag per call, extra before schedule. If both are set, the schedule
            // flag survives and the last label is refreshed again on the next call.
            if (quoteA != null && (quoteA.getHasExtra() || quoteA.getHasSchedule()) ) {
            	updateLastLabel(0, quoteA);
            	if (quoteA != quoteB) {
            		if (quoteA.getHasExtra()) {
            			quoteA.setHasExtra(false);
            		}
            		else {
            			quoteA.setHasSchedule(false);
            		}
            	}
            }

            if ( quoteA != null && quoteA.isVisible()) {
            	
        		updateLastLabel(0, quoteA);
        		if (quoteA != quoteB) {
        			quoteA.setVisible(false);
            	}
                // When styleIndex is 1, a positive compareViewValue result flashes red and a
                // negative one flashes green; for other styles the mapping is reversed. A zero
                // result flashes nothing and leaves any overlay as it was. The comparison must run
                // before setText below, because it reads the value the view still shows.
                if (dataFlashEnabled) {
                	if (styleIndex == 1 )
                    {
                    	int value = AppUtils.compareViewValue(lastPriceViews[0], quoteA.getPrice());
        				if (value >= 0) {
        					if (value > 0) {
        						hideView(lastFlashGreenViews[0]);
        						showFlash(lastFlashRedViews[0]);
        					}
        				} else {
            			   showFlash(lastFlashGreenViews[0]);
            			   hideView(lastFlashRedViews[0]);
            			}
                    }
                    else
                    {
                    	int value = AppUtils.compareViewValue(lastPriceViews[0], quoteA.getPrice());
        				if (value <= 0) {
        					if (value < 0) {
        						hideView(lastFlashGreenViews[0]);
        						showFlash(lastFlashRedViews[0]);
        					}
        				} else {
            			   showFlash(lastFlashGreenViews[0]);
            			   hideView(lastFlashRedViews[0]);
            			}
                    }
                }
                // Only rows 0, 1, 2 and 4 are refreshed here; row 3 (previous close) keeps what
                // setQuote wrote.
                lastPriceViews[0].setText( quoteA.getPrice());
                String priceRatio = quoteA.getRateOfReturn();
                if (priceRatio.equals("")) {
                    priceRatio = "N/A";
                }
                else {
                    priceRatio = priceRatio + "%";
                }
                riseDropViews[0].setText( quoteA.getSign() + quoteA.getPriceChange() + "(" + quoteA.getSign() + priceRatio + ")");
                quoteItems[0][2].setTextRight(quoteA.getBidSize());
                quoteItems[0][0].setTextRight(quoteA.getBidPrice());
                quoteItems[0][1].setTextRight(quoteA.getAskPrice());
                
                quoteItems[0][4].setTextRight(quoteA.getRatio());
                updateRiseDropColor( 0, quoteA.getPriceDiff());

            }
            
            // Same consume-once rule as the quote: panel 0 keeps the loaded flag only when bidB is
            // the same object, so panel 1 can still draw it.
            if (bidA != null && bidA.isLoaded()) {
            	if (bidA != bidB)
            		bidA.setLoaded(false);
                if (dataFlashEnabled) {
                	if (styleIndex == 1) 
                	{
                		int value = AppUtils.compareViewValue(bidPriceViews[0], bidA.getHeader());
                		if (value >= 0) {
                			if (value > 0) {
                				hideView(bidFlashGreenViews[0]);
                				showFlash(bidFlashRedViews[0]);
                			}
                		} else {
                			showFlash(bidFlashGreenViews[0]);
                			hideView(bidFlashRedViews[0]);
                		}
                	} 
                	else 
                	{
                		int value = AppUtils.compareViewValue(bidPriceViews[0], bidA.getHeader());
                		if (value <= 0) {
                			if (value < 0) {
                				hideView(bidFlashGreenViews[0]);
                				showFlash(bidFlashRedViews[0]);
                			}
                		} else {
                			showFlash(bidFlashGreenViews[0]);
                			hideView(bidFlashRedViews[0]);
                		}
					}        
                }

                // Rows are compared with their old contents before being overwritten. A row whose
                // value or label text differs is highlighted; equal rows are rewritten without a
                // highlight.
                bidPriceViews[0].setText( bidA.getHeader());
            	for ( int i = 0; i < 5; i++)
            	{
            		if (dataFlashEnabled) {
            			if (!AppUtils.isStringEqual(((BidQueueView) bidQueueViews[0]).getBidQueueRow( i)[0], bidA.getValues()[ i]) ||
            					!AppUtils.isStringEqual(((BidQueueView) bidQueueViews[0]).getBidQueueRow( i)[1], bidA.getLabels()[ i]))
            			{
            				((BidQueueView) bidQueueViews[0]).highlightRow( i, true);
            			}
       		 		}
            		((BidQueueView) bidQueueViews[0]).setBidQueueRow( i, new String[] { bidA.getValues()[ i], bidA.getLabels()[ i]});
            	}
            }
            // Mirrors the bid block for the ask side: the same flash rules against
            // askPriceViews[0] and the same per-row highlight on the ask queue.
            if (askA != null && askA.isLoaded()) {
            	if (askA != askB)
            		askA.setLoaded(false);
            	if (dataFlashEnabled) {
                	if (styleIndex == 1) 
                	{
                		int value = AppUtils.compareViewValue(askPriceViews[0], askA.getHeader());
                		if (value >= 0) {
                			if (value > 0) {
                				hideView(askFlashGreenViews[0]);
                				showFlash(askFlashRedViews[0]);
                			}
                		} else {
                			showFlash(askFlashGreenViews[0]);
                			hideView(askFlashRedViews[0]);
                		}
                	} 
                	else 
                	{
                		int value = AppUtils.compareViewValue(askPriceViews[0], askA.getHeader());
                		if (value <= 0) {
                			if (value < 0) {
                				hideView(askFlashGreenViews[0]);
                				showFlash(askFlashRedViews[0]);
                			}
                		} else {
                			showFlash(askFlashGreenViews[0]);
                			hideView(askFlashRedViews[0]);
                		}
					}               		
                }
            	askPriceViews[0].setText( askA.getHeader());
            	for ( int i = 0; i < 5; i++)
            	{
            		if (dataFlashEnabled) {
           			 if (!AppUtils.isStringEqual(((AskQueueView) askQueueViews[0]).getBidQueueRow( i)[0], askA.getValues()[ i]) ||
           					 	   !AppUtils.isStringEqual(((AskQueueView) askQueueViews[0]).getBidQueueRow( i)[1], askA.getLabels()[ i]))
           			 {
           				((AskQueueView) askQueueViews[0]).highlightRow( i, true);
           			 }
           		 }
				 ((AskQueueView) askQueueViews[0]).setBidQueueRow( i, new String[] { askA.getValues()[ i], askA.getLabels()[ i]});
            	}

            }
            // isShare is true only when both panels got the same history object, so panel 0 leaves
            // its loaded flag for panel 1. Panel 1 passes false and always clears it.
            updateTradeRecords( 0, historyA, historyA == historyB);

            // Panel 1 clears its flags unconditionally, because nothing after it reads them in
            // this call.
            if (quoteB != null && (quoteB.getHasExtra() || quoteB.getHasSchedule())) {
        	      updateLastLabel(1, quoteB);
        	      if (quoteB.getHasExtra()) {
        	    	  quoteB.setHasExtra(false);
        	      }
        	      else {
        	   	      quoteB.setHasSchedule(false);
        	      }
            }
          
            // Same flash and text updates as panel 0, applied to index 1. Row 3 is again left
            // untouched.
            if (quoteB != null && quoteB.isVisible()) {
          	  updateLastLabel(1, quoteB);
          	  quoteB.setVisible(false);
                if (dataFlashEnabled) {
                	if (styleIndex == 1 )
                    {
                    	int value = AppUtils.compareViewValue(lastPriceViews[1], quoteB.getPrice());
        				if (value >= 0) {
        					if (value > 0) {
        						hideView(lastFlashGreenViews[1]);
        						showFlash(lastFlashRedViews[1]);
        					}
        				} else {
            			   showFlash(lastFlashGreenViews[1]);
            			   hideView(lastFlashRedViews[1]);
            			}
                    }
                    else
                    {
                    	int value = AppUtils.compareViewValue(lastPriceViews[1], quoteB.getPrice());
        				if (value <= 0) {
        					if (value < 0) {
        						hideView(lastFlashGreenViews[1]);
        						showFlash(lastFlashRedViews[1]);
        					}
        				} else {
            			   showFlash(lastFlashGreenViews[1]);
            			   hideView(lastFlashRedViews[1]);
            			}
                    }
                }
                lastPriceViews[1].setText( quoteB.getPrice());
                String priceRatio = quoteB.getRateOfReturn();
                if (priceRatio.equals("")) {
                    priceRatio = "N/A";
                }
                else {
                    priceRatio = priceRatio + "%";
                }
                riseDropViews[1].setText( quoteB.getSign() + quoteB.getPriceChange() + "(" + quoteB.getSign() + priceRatio + ")");
                quoteItems[1][2].setTextRight(quoteB.getBidSize());
                quoteItems[1][0].setTextRight(quoteB.getBidPrice());
                quoteItems[1][1].setTextRight(quoteB.getAskPrice());
                quoteItems[1][4].setTextRight(quoteB.getRatio());
                updateRiseDropColor( 1, quoteB.getPriceDiff());
          }        	

          // Panel 1 bid side: clears the loaded flag, flashes on a price change under the same
          // styleIndex rules, then highlights and rewrites changed queue rows.
          if (bidB != null && bidB.isLoaded()) {
        	  bidB.setLoaded(false);
                if (dataFlashEnabled) {
                	if (styleIndex == 1) 
                	{
                		int value = AppUtils.compareViewValue(bidPriceViews[1], bidB.getHeader());
                		if (value >= 0) {
                			if (value > 0) {
                				hideView(bidFlashGreenViews[1]);
                				showFlash(bidFlashRedViews[1]);
                			}
                		} else {
                			showFlash(bidFlashGreenViews[1]);
                			hideView(bidFlashRedViews[1]);
                		}
                	} 
                	else 
                	{
                		int value = AppUtils.compareViewValue(bidPriceViews[1], bidB.getHeader());
                		if (value <= 0) {
                			if (value < 0) {
                				hideView(bidFlashGreenViews[1]);
                				showFlash(bidFlashRedViews[1]);
                			}
                		} else {
                			showFlash(bidFlashGreenViews[1]);
                			hideView(bidFlashRedViews[1]);
                		}
                	}  
                }
        			bidPriceViews[1].setText( bidB.getHeader());
              	for ( int i = 0; i < 5; i++)
              	{
              		if (dataFlashEnabled) {
              			if (!AppUtils.isStringEqual(((BidQueueView) bidQueueViews[1]).getBidQueueRow( i)[0], bidB.getValues()[ i]) ||
              					  !AppUtils.isStringEqual(((BidQueueView) bidQueueViews[1]).getBidQueueRow( i)[1], bidB.getLabels()[ i]) )
              			{
              				((BidQueueView) bidQueueViews[1]).highlightRow( i, true);
              			}
         		 }
        			((BidQueueView) bidQueueViews[1]).setBidQueueRow( i, new String[] { bidB.getValues()[ i], bidB.getLabels()[ i]});
              	}
            }
            // Panel 1 ask side, the same as the bid side above but on the ask views.
            if (askB != null && askB.isLoaded()) {
            	askB.setLoaded(false);
                if (dataFlashEnabled) {
                	if (styleIndex == 1) 
                	{
                		int value = AppUtils.compareViewValue(askPriceViews[1], askB.getHeader());
                		if (value >= 0) {
                			if (value > 0) {
                				hideView(askFlashGreenViews[1]);
                				showFlash(askFlashRedViews[1]);
                			}
                		} else {
                			showFlash(askFlashGreenViews[1]);
                			hideView(askFlashRedViews[1]);
                		}
                	} 
                	else 
                	{
                		int value = AppUtils.compareViewValue(askPriceViews[1], askB.getHeader());
                		if (value <= 0) {
                			if (value < 0) {
                				hideView(askFlashGreenViews[1]);
                				showFlash(askFlashRedViews[1]);
                			}
                		} else {
                			showFlash(askFlashGreenViews[1]);
                			hideView(askFlashRedViews[1]);
                		}
                	}  
                }        	
            	askPriceViews[1].setText( askB.getHeader());
            	for ( int i = 0; i < 5; i++)
            	{
            		if (dataFlashEnabled) {
            			if (!AppUtils.isStringEqual(((AskQueueView) askQueueViews[1]).getBidQueueRow( i)[0], askB.getValues()[ i]) ||
            					 !AppUtils.isStringEqual(((AskQueueView) askQueueViews[1]).getBidQueueRow( i)[1], askB.getLabels()[ i]) )
            			{
            				((AskQueueView) askQueueViews[1]).highlightRow( i, true);
            			}
         		 }
        			((AskQueueView) askQueueViews[1]).setBidQueueRow( i, new String[] { askB.getValues()[ i], askB.getLabels()[ i]});
            	}

            }
            updateTradeRecords( 1, historyB, false);
	}
	
	/**
	 * A panel whose item is already added shows a checked, disabled toggle, so it cannot be
	 * pressed again. Otherwise the toggle is unchecked and enabled.
	 */
	public void setAddChecked( int index, boolean isAdded)
	{
		if (isAdded) {
			addToggleButtons[index].setChecked( true);
			addToggleButtons[index].setEnabled( false);
		}
		else {
			addToggleButtons[index].setChecked( false);
			addToggleButtons[index].setEnabled( true);
		}
	}
	
	/**
	 * Sets panel i's bubble button, last-price label and auction marker. It is called from
	 * setQuote and from every updateQuotes pass that handles a flagged or visible quote.
	 */
	public void updateLastLabel(int i, MarketQuote2 quoteB) {
    	  // The bubble button is removed from layout (GONE) only when both flag A and flag B are
    	  // X; any other combination, including null flags, shows it.
    	  if ("X".equals(quoteB.getFlagA()) && "X".equals(quoteB.getFlagB())) {
    		  bubblePopupButtons[i].setVisibility(View.GONE);
    	  }
    	  else {
    		  bubblePopupButtons[i].setVisibility(View.VISIBLE);
    	  }
    	  // A null or unparsable buy price or detail value is caught and leaves 0, which then
    	  // fails the greater-than-zero tests below.
    	  float qv = 0.0f;
    	  try {
    		  qv = Float.parseFloat( quoteB.getBuyPrice());
    	  }
    	  catch ( Exception e) {
    	  }
    	  float qv2 = 0.0f;
    	  try {
    		  qv2 = Float.parseFloat(quoteB.getDetail1() );
    	  }
    	  catch ( Exception e) {
    	  }
    	  // Checked in order, and the first match wins. Name C shows the closing-price label
    	  // without the auction marker. Flag A of Y with CAS eligibility and a positive detail
    	  // value shows the marker, and so does flag C of Y with POS eligibility and a positive
    	  // buy price. Example: flag A Y, CAS eligible and detail "0" give qv2 = 0, so the flag C
    	  // test decides next.
    	  if ("C".equals(quoteB.getName())) {
    		   lastLabels[i].setText(getContext().getString(R.string.closing_price) + "(" + quoteB.getTimestamp() + ")"); 
    	       auctionLabels[i].setVisibility(View.INVISIBLE);
    	  }
    	  else if ("Y".equals(quoteB.getFlagA()) && quoteB.isCasEligible() && Float.compare(qv2, 0.0f) > 0) {
    	       lastLabels[i].setText(getContext().getString(R.string.last) + "(" + quoteB.getTimestamp() + ")");
    	       auctionLabels[i].setVisibility(View.VISIBLE);
    	  }
    	  else if ("Y".equals(quoteB.getFlagC()) && quoteB.isPosEligible() && Float.compare(qv, 0.0f) > 0) {
    		  lastLabels[i].setText(getContext().getString(R.string.last) + "(" + quoteB.getTimestamp() + ")");
    	      auctionLabels[i].setVisibility(View.VISIBLE);
    	  }
    	  else {
   	       lastLabels[i].setText(getContext().getString(R.string.last) + "(" + quoteB.getTimestamp() + ")");
    	   auctionLabels[i].setVisibility(View.INVISIBLE);
    	  }
	}
	
	public ImageView[] getImageViewBubblePopupButton() {
		return bubblePopupButtons;
	}
	
    /**
     * A positive diff picks the up arrow and the up colour, and a negative one the down arrow and
     * down colour. Both are looked up by [colorIndex][styleIndex], so both indexes must be in
     * range. Zero or NaN fails both tests and falls to the neutral branch.
     */
    public void updateRiseDropColor( int index, float priceDiff)
    {
    	if ( priceDiff > 0)
		{
			priceArrowViews[index].setImageResource( ResourceMappings.stockArrowUpIcons[this.styleIndex]);
			lastPriceViews[index].setTextColor( getResources().getColor( ResourceMappings.upDownColorSchemes[colorIndex][this.styleIndex]));
			riseDropViews[index].setTextColor( getResources().getColor( ResourceMappings.upDownColorSchemes[colorIndex][this.styleIndex]));
		}
		else if ( priceDiff < 0)
		{
			priceArrowViews[index].setImageResource( ResourceMappings.stockArrowDownIcons[this.styleIndex]);
			lastPriceViews[index].setTextColor( getResources().getColor( ResourceMappings.downUpColorSchemes[colorIndex][this.styleIndex]));
			riseDropViews[index].setTextColor( getResources().getColor( ResourceMappings.downUpColorSchemes[colorIndex][this.styleIndex]));
		}
		else
		{
			// Clearing the drawable leaves no arrow for an unchanged price; the text reverts to
			// the theme's neutral colour.
			priceArrowViews[index].setImageDrawable( null);
			lastPriceViews[index].setTextColor( getResources().getColor( ResourceMappings.blackWhiteColors[this.colorIndex]));
			riseDropViews[index].setTextColor( getResources().getColor( ResourceMappings.blackWhiteColors[this.colorIndex]));
		}
    }
	
	/**
	 * Draws only when qr is non-null and loaded. isShare true leaves the loaded flag set so the
	 * other panel can draw the same history.
	 */
	public void updateTradeRecords( int index, QuoteHistory qr, boolean isShare)
	{		
		if ( qr != null && qr.isLoaded())
		{
			if (!isShare) {
				qr.setLoaded(false);
			}
			// The row count follows getCodes(); the names, prices and changes arrays must be at
			// least as long, or indexing throws.
			for ( int i = 0; i < qr.getCodes().length; i++)
			{
				tradeRecordViews[index].setRow( i, new String[]{ qr.getCodes()[i], qr.getNames()[i], qr.getPrices()[i], qr.getChanges()[i]});
			}
			
			// Compares the price column (index 2) of rows 0 and 1. Greater gives highlight(2),
			// smaller gives highlight(1) and equal gives highlight(0). Example: "10.5" against
			// "10.2" gives a positive result and highlight(2).
			if (dataFlashEnabled) {
					int value = AppUtils.compareFloatStrings(tradeRecordViews[index].getRow( 0)[2],
					tradeRecordViews[index].getRow( 1)[2]);
					if ( value > 0)
						tradeRecordViews[index].highlight( 2, true);
					else if ( value < 0)
						tradeRecordViews[index].highlight( 1, true);
					else
						tradeRecordViews[index].highlight( 0, true);
			}

		}
	}
		
	public void setDataFlash( boolean isOn)
	{
		dataFlashEnabled = isOn; 
	}
	
	/**
	 * Replaces the normal container listener. The container itself never gets the listener; it
	 * goes to the bubble, input, add, bid and ask views of both panels. Each of those views is
	 * tagged with its panel index (0 or 1), so one listener can read getTag to tell the panels
	 * apart.
	 */
	@Override
	public void setOnClickListener( OnClickListener listener)
	{
		for ( int i = 0; i < 2; i++)
		{
			bubblePopupButtons[i].setOnClickListener( listener);
			bubblePopupButtons[i].setTag( i);
			inputViews[i].setOnClickListener( listener);
			inputViews[i].setTag( i);
			addToggleButtons[i].setOnClickListener( listener);
			addToggleButtons[i].setTag( i);
			if ( bidButtons[i] != null)
			{
				bidButtons[i].setOnClickListener( listener);
				bidButtons[i].setTag( i);
			}
			if ( askButtons[i] != null)
			{
				askButtons[i].setOnClickListener( listener);
				askButtons[i].setTag( i);
			}
		}
	}
}
