/*
 * ViewPager adapter whose pages each hold a list with a portfolio headline header, all backed by
 * the one PortfolioDetailAdapter passed in. The page count and the portfolio are set from outside.
 * The header reads the portfolio when a page is instantiated, so setPortfolio affects only pages
 * created after it is called.
 */
package app.ui.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.quote.Portfolio;

import com.valletro.abci.hk.R;
import com.valletro.dzh.MWinner;
import com.valletro.dzh.PortfolioAnywhereDetailActivity;

public class PortfolioPagerAdapter2 extends PagerAdapter {
	
	private PortfolioDetailAdapter adapter;
	private OnItemClickListener itemClickListener;
	private Portfolio portfolio;
	private int pageCount;
	
	public PortfolioPagerAdapter2(final PortfolioDetailAdapter adapter, final OnItemClickListener listener, final View view) {
		this.adapter = adapter;
		itemClickListener = listener;
		pageCount = 0;
	}
	
	public void setPortfolio(final Portfolio aPortfolio) {
		portfolio = aPortfolio;
	}
	
	public void setPageCount(final int pageControlSize) {
		pageCount = pageControlSize;
	}
	
	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView((View)object);
	}

	@Override
	public void startUpdate(View container) {
	}

	/**
	 * Builds a page by inflating the list layout and binding the header from the current
	 * portfolio, then adds the page at child index 0 and returns the page view itself as its key.
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View page= inflater.inflate(R.layout.portfolio_anywhere_detail_page, null);
		ListView listView = (ListView) page.findViewById(R.id.list_view_portfolio_anywhere_detail);
        listView.setOnItemClickListener(itemClickListener);
		View header = inflater.inflate(R.layout.list_item_portfolio_anywhere_detail_header, null);
		PortfolioAnywhereDetailActivity.bindHeadline(container.getContext(), header, portfolio);
		listView.addHeaderView(header);
		((MWinner) container.getContext().getApplicationContext()).isLoggedIn();
		listView.setAdapter(adapter);
		((ViewPager) container).addView(page, 0);
		return page;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (View) object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// No state is saved or restored, so pages are rebuilt from the current fields.
		return null;
	}

	@Override
	public int getCount() {
		return pageCount;
	}
	
	@Override
	public int getItemPosition(final Object object) {
        // POSITION_NONE makes every notifyDataSetChanged drop and recreate all pages, so they pick
        // up a new portfolio or page count.
        return POSITION_NONE;
    }
}
