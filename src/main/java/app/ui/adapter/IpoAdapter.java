/*
 * Lists IPO Securities in one of three row layouts chosen by listType, and supports text filtering
 * over them. getView inflates or reuses the row for listType and fills the name, symbol and
 * industry fields that all types share. Current and upcoming rows then get offering details, with
 * the grey-market price shown only for upcoming rows. Listed rows get post-listing prices and
 * rates, each coloured by its leading sign. IpoFilter snapshots the full list into originalItems
 * on its first run and filters that copy; publishResults refills the adapter through
 * ArrayAdapter's own clear and add so the snapshot survives.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.valletro.abci.hk.R;

import app.common.ResourceMappings;
import app.quote.Security;
import app.quote.ViewState;

import java.util.ArrayList;
import java.util.List;

public class IpoAdapter extends ArrayAdapter<Security> {
	
	private LayoutInflater inflater;
	/**
	 * Up/down colour choice from ViewState, used as the second index of the ResourceMappings
	 * colour tables.
	 */
	private int colorIndex;
	// 1 selects the dark theme colours
	private int theme;
	/**
	 * One listener shared by every row. It is set on the industry text of all rows and on the
	 * description block of listed rows.
	 */
	private View.OnClickListener clickListener;
	// 35 = current, 36 = upcoming, 37 = listed IPOs
	private int listType;
	/**
	 * Snapshot of the unfiltered list. It is null until the first filter run, and after that add
	 * and clear keep it in step.
	 */
	private ArrayList<Security> originalItems;
	private IpoFilter ipoFilter;
	/**
	 * The list the adapter was built with. Each filter result replaces it, and the first filter
	 * run copies it into originalItems.
	 */
	private List<Security> items;
	/**
	 * Guards originalItems. Android runs performFiltering off the UI thread, while add and clear
	 * run on the caller's thread.
	 */
	private final Object mLock = new Object();
	
	
	public IpoAdapter(Context context, List<Security> objects, ViewState viewState, View.OnClickListener listener, int theme, int listType) {
		super(context, 0, objects);
		this.inflater = LayoutInflater.from(context);
		this.theme = theme;
		this.items = objects;
		this.listType = listType;
		this.colorIndex = viewState.getUpDownColor();
		this.clickListener = listener;
	}
	
	@Override
	public void add(Security object) {
		// Once filtering has begun, a new object goes into both the shown list and the snapshot,
		// so a later filter pass still finds it.
		synchronized (mLock) {
			super.add(object);
			if (originalItems != null) {
				originalItems.add(object);
			}
		}
	}
	
	@Override
	public void clear() {
		synchronized (mLock) {
			super.clear();
			if (originalItems != null) {
				originalItems.clear();
			}
		}
	}
	
	@Override
	public void insert(Security object, int index) {
		synchronized (mLock) {
			super.insert(object, index);
		}
	}
	
	@Override
	public void remove(Security object) {
		synchronized (mLock) {
			super.remove(object);
		}
	}

	@Override
	public Filter getFilter() {
		// The filter is created on first request and the same instance is returned afterwards.
		if(ipoFilter == null) {
			ipoFilter = new IpoFilter();
		}
		return ipoFilter;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Security ipo = getItem(position);
		// listType is expected to be 35, 36 or 37; each value has its own layout, and a recycled
		// view is kept only if its root id matches that layout. For any other value nothing is
		// inflated and convertView is used as passed.
		switch(listType) {
			case 35:
				if(convertView == null || convertView.getId() != R.id.layout_list_item_current_ipo) {
					convertView = inflater.inflate(R.layout.list_item_current_ipo, parent, false);
				}
				break;
			case 37:
				if(convertView == null || convertView.getId() != R.id.layout_list_item_listed_ipo) {
					convertView = inflater.inflate(R.layout.list_item_listed_ipo, parent, false);
				}
				
				TextView tvIpoDesp = (TextView)convertView.findViewById(R.id.text_view_ipo_desp);
				// Listed rows colour the description and symbol with the dark-theme bid colour
				// when theme is 1, and with the blue symbol colour otherwise.
				tvIpoDesp.setTextColor(theme == 1 ? getContext().getResources().getColor(R.color.dark_theme_bid_color) : getContext().getResources().getColor(R.color.symbol_text_blue_color));
				
				TextView tvIpoSymbol = (TextView)convertView.findViewById(R.id.text_view_ipo_symbol);
				tvIpoSymbol.setTextColor(theme == 1 ? getContext().getResources().getColor(R.color.dark_theme_bid_color) : getContext().getResources().getColor(R.color.symbol_text_blue_color));
				
				View view = convertView.findViewById(R.id.layout_ipo_desp);
				view.setOnClickListener(clickListener);
				// The symbol is stored as the tag so the shared click listener can read it from
				// the tapped view.
				view.setTag(ipo.getSymbol());
				break;
			case 36:
				if(convertView == null || convertView.getId() != R.id.layout_list_item_upcoming_ipo) {
					convertView = inflater.inflate(R.layout.list_item_upcoming_ipo, parent, false);
				}
				break;
		}
		
		TextView tvIpoDesp = (TextView)convertView.findViewById(R.id.text_view_ipo_desp);
		tvIpoDesp.setText(ipo.getName());
		
		TextView tvIpoSymbol = (TextView)convertView.findViewById(R.id.text_view_ipo_symbol);
		tvIpoSymbol.setText(ipo.getSymbol());
		
		TextView tvOfferingDate = (TextView)convertView.findViewById(R.id.text_view_industry_name);
		tvOfferingDate.setText(ipo.getIndustry());
		tvOfferingDate.setOnClickListener(clickListener);
		tvOfferingDate.setTextColor(theme == 1 ? getContext().getResources().getColor(R.color.dark_theme_bid_color) : getContext().getResources().getColor(R.color.symbol_text_blue_color));
		
	    // Current (35) and upcoming (36) rows show offering details and return inside this block,
	    // so only listed rows (37) reach the price and performance fields below.
	    if(listType == 35 || listType == 36) {
	    	TextView tvOfferingDate1 = (TextView)convertView.findViewById(R.id.text_view_offering_date);
			tvOfferingDate1.setText(ipo.getOfferingDate());
			
			TextView tvOfferPrice = (TextView)convertView.findViewById(R.id.text_view_ipo_price);
			tvOfferPrice.setText(ipo.getOfferingPrice());
			// getOfferingPrice() must be non-null because equals is called on it.
			if(ipo.getOfferingPrice().equals("N/A")) {
				tvOfferPrice.setTextColor(getContext().getResources().getColor(theme == 1 ? R.color.white_color : R.color.black_color));
			}
			
			TextView tvLotSize = (TextView)convertView.findViewById(R.id.text_view_lot_size);
			tvLotSize.setText(ipo.getLotSize());
			
			TextView tvIpoFee = (TextView)convertView.findViewById(R.id.text_view_ipo_fee);
			tvIpoFee.setText(ipo.getEntryFee());
			
			TextView tvListingDate = (TextView)convertView.findViewById(R.id.text_view_listing_date);
			tvListingDate.setText(ipo.getListDate());
			
			// Current rows stop here; upcoming rows also show the grey-market price.
			if(listType != 36) {
				return convertView;
			}
			
			TextView tvGreyMkPrice = (TextView)convertView.findViewById(R.id.text_view_grey_mkt_price);
			tvGreyMkPrice.setText(ipo.getGreyMarketPrice());
			
			return convertView;
	    }
	    
	    TextView tvIpoPrice = (TextView)convertView.findViewById(R.id.text_view_ipo_price);
	    tvIpoPrice.setText(ipo.getIssuePrice());
	    
	    TextView tvLast = (TextView)convertView.findViewById(R.id.text_view_last_price);
	    tvLast.setText(ipo.getLastPrice());
	    
	    TextView tvFirstDay = (TextView)convertView.findViewById(R.id.text_view_first_day);
	    tvFirstDay.setText(ipo.getPerChangeOnListDate());
	    
	    // Each performance value is coloured by its first character: '+' uses
	    // upDownColorSchemes[theme][colorIndex], '-' uses downUpColorSchemes, and anything else
	    // uses blackWhiteColors[theme]. For example, "+12.5%" with theme 0 takes
	    // upDownColorSchemes[0][colorIndex]. Here the theme index is the constructor argument, not
	    // a value read from ViewState.
	    if(ipo.getPerChangeOnListDate().startsWith("+")) {
	    	tvFirstDay.setTextColor(convertView.getResources().getColor(ResourceMappings.upDownColorSchemes[theme][colorIndex]));
	    } else if(ipo.getPerChangeOnListDate().startsWith("-")) {
	    	tvFirstDay.setTextColor(convertView.getResources().getColor(ResourceMappings.downUpColorSchemes[theme][colorIndex]));
	    } else {
	    	tvFirstDay.setTextColor(convertView.getResources().getColor(ResourceMappings.blackWhiteColors[theme]));
	    }
	    
	    TextView tvChange = (TextView)convertView.findViewById(R.id.text_view_up_down);
	    tvChange.setText(ipo.formatChange());
	    
	    if(ipo.formatChange().startsWith("+")) {
	    	tvChange.setTextColor(convertView.getResources().getColor(ResourceMappings.upDownColorSchemes[theme][colorIndex]));
	    } else if(ipo.formatChange().startsWith("-")) {
	    	tvChange.setTextColor(convertView.getResources().getColor(ResourceMappings.downUpColorSchemes[theme][colorIndex]));
	    } else {
	    	tvChange.setTextColor(convertView.getResources().getColor(ResourceMappings.blackWhiteColors[theme]));
	    }
	    
	    TextView tvAccumulatedPerChg = (TextView)convertView.findViewById(R.id.text_view_accumulated_per_chg);
	    tvAccumulatedPerChg.setText(ipo.formatPercent());
	    
	    if(ipo.formatPercent().startsWith("+")) {
	    	tvAccumulatedPerChg.setTextColor(convertView.getResources().getColor(ResourceMappings.upDownColorSchemes[theme][colorIndex]));
	    } else if(ipo.formatPercent().startsWith("-")) {
	    	tvAccumulatedPerChg.setTextColor(convertView.getResources().getColor(ResourceMappings.downUpColorSchemes[theme][colorIndex]));
	    } else {
	    	tvAccumulatedPerChg.setTextColor(convertView.getResources().getColor(ResourceMappings.blackWhiteColors[theme]));
	    }
	    
	    TextView tvUpDownPer = (TextView)convertView.findViewById(R.id.text_view_up_down_per);
	    tvUpDownPer.setText(ipo.formatYield());
	    
	    if(ipo.formatYield().startsWith("+")) {
	    	tvUpDownPer.setTextColor(convertView.getResources().getColor(ResourceMappings.upDownColorSchemes[theme][colorIndex]));
	    } else if(ipo.formatYield().startsWith("-")) {
	    	tvUpDownPer.setTextColor(convertView.getResources().getColor(ResourceMappings.downUpColorSchemes[theme][colorIndex]));
	    } else {
	    	tvUpDownPer.setTextColor(convertView.getResources().getColor(ResourceMappings.blackWhiteColors[theme]));
	    }
	    
	    TextView tvOverRate = (TextView)convertView.findViewById(R.id.text_view_over_rate);
	    tvOverRate.setText(ipo.getOverSubscriptionRate());
	    
	    TextView tvLotSuccessRate = (TextView)convertView.findViewById(R.id.text_view_lot_sucess_rate);
	    tvLotSuccessRate.setText(ipo.getOneLotSuccessRate());
	    
	    TextView tvListedDate = (TextView)convertView.findViewById(R.id.text_view_listed_date);
	    tvListedDate.setText(ipo.getLastUpdate());
	    
		return convertView;
	}
	
	private class IpoFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence input) {
			FilterResults results = new FilterResults();
			
			// The full list is copied once, on the first filter call, and later calls always
			// filter that copy. After that, add() and clear() keep the copy up to date.
			if (originalItems == null) {
				synchronized (mLock) {
					originalItems = new ArrayList<Security> (items);
				}
			}
			
			// A null or empty query returns a copy of the whole snapshot, which restores the
			// unfiltered list.
			if(input == null || input.length() == 0){
				synchronized (mLock) {
					ArrayList<Security> list = new ArrayList<Security> (originalItems);
					results.values = list;
					results.count = list.size();
				}
				return results;
			}
			
			// Matching is a case-insensitive substring test on each Security's toString(). For
			// example, the query "tech" matches "ABC Technology Ltd" at the whole-string check.
			String filterString = input.toString().toLowerCase();

			ArrayList<Security> securities;
			synchronized (mLock) {
				securities = new ArrayList<Security> (originalItems);
			}
			
			int count = securities.size();
			
			ArrayList<Security> newValues = new ArrayList<Security> (count);
			
			for(int i=0; i<count; i++) {
				Security ipo = securities.get(i);
				
				String valueText = ipo.toString().toLowerCase();
	            
				// First match against the whole, non-splitted value
				if (valueText.contains(filterString)) {
					newValues.add(ipo);
				} else {
					// If the whole-string test fails, each space-separated word is tried; the
					// first matching word adds the item once and ends the word loop.
					String[] words = valueText.split(" ");
					int wordCount = words.length;
					
					for(int k=0; k<wordCount; k++) {
						if(words[k].contains(filterString)) {
							newValues.add(ipo);
							break;
						}
					}
	            }
			}
			
			results.values = newValues;
		    results.count = newValues.size();
	      
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence input, FilterResults results) {
			// items now refers to the filtered list, but later filter runs still read
			// originalItems.
			items = (List<Security>)results.values;
			
			// ArrayAdapter's own clear and add are used instead of this class's overrides. The
			// overrides would also empty and refill originalItems and lose the unfiltered list.
			IpoAdapter.super.clear();
			
			for(int i=0, l=items.size(); i<l; i++) {
				IpoAdapter.super.add(items.get(i));
			}
			
			// A non-empty result notifies observers that the data changed; an empty result
			// invalidates the data set.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

	}
}
