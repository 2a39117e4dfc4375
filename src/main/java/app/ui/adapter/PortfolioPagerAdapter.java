/*
 * Supplies ViewPager pages that each hold a ListView showing the shared SectionedAdapter under a
 * header bound from the current Portfolio. The page count is whatever setPageCount last set,
 * starting at 0. Returning POSITION_NONE from getItemPosition makes the pager rebuild every page
 * on notifyDataSetChanged, so calling it after setPortfolio rebuilds the headers.
 */
package app.ui.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valletro.abci.hk.R;
import com.valletro.dzh.MWinner;
import com.valletro.dzh.PortfolioAnywhereDetailActivity;

import app.quote.Portfolio;

public class PortfolioPagerAdapter extends PagerAdapter {

    private SectionedAdapter listAdapter;
    private AdapterView.OnItemClickListener itemClickListener;
    private Portfolio portfolio;
    private int pageCount;

    public PortfolioPagerAdapter(final SectionedAdapter listAdapter,
                                 final AdapterView.OnItemClickListener itemClickListener,
                                 final View view) {
        this.listAdapter = listAdapter;
        this.itemClickListener = itemClickListener;
        pageCount = 0;
    }

    /**
     * Only pages built after this call use the new portfolio in their header.
     */
    public void setPortfolio(Portfolio portfolio) {
    	this.portfolio = portfolio;
    }

    public void setPageCount(final int count) {
        this.pageCount = count;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public int getItemPosition(final Object object) {
        return POSITION_NONE;
    }

    @Override
    public void finishUpdate(View view) {

    }

    @Override
    public Object instantiateItem(final View view, final int position) {
        LayoutInflater factory = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the page is attached to the pager by addView below.
        View pageItemView = factory.inflate(R.layout.portfolio_anywhere_detail_page, null);
        ListView listView = (ListView) pageItemView.findViewById(R.id.list_view_portfolio_anywhere_detail);
        listView.setOnItemClickListener(itemClickListener);

        View header = factory.inflate(R.layout.list_item_portfolio_anywhere_detail_header, null);
        PortfolioAnywhereDetailActivity.bindHeadline(view.getContext(), header, portfolio);
        // All pages share one listAdapter, so a change to its data shows on every page.
        listView.addHeaderView(header);
        ((MWinner) view.getContext().getApplicationContext()).isLoggedIn();
        listView.setAdapter(listAdapter);
        ViewPager viewPager = (ViewPager) view;
        viewPager.addView(pageItemView, 0);

        // The page view itself is returned as the page key, which isViewFromObject compares by
        // identity and destroyItem removes.
        return pageItemView;
    }

    @Override
    public void destroyItem(View view, int position, final Object object) {
        ((ViewPager) view).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        return view == (View) object;
    }

    @Override
    public void startUpdate(View view) {

    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {

    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved, so restoreState has nothing to restore.
        return null;
    }
}
