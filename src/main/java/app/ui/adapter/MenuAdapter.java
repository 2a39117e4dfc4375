/*
 * Fills menu rows from Column objects using a row layout supplied by the caller. Each row gets a
 * title, an icon, a hidden new-item marker, and a free-real-time marker that is shown only when
 * the Column is required.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.abci.hk.R;

import app.quote.Column;

import java.util.List;

public class MenuAdapter extends ArrayAdapter<Column> {
	
	private LayoutInflater inflater;
	private int layoutResId;
	
	public MenuAdapter(Context context, List<Column> menus, int layoutResId) {
		super(context, 0, menus);
		inflater = LayoutInflater.from(context);
		this.layoutResId = layoutResId;
	}
	
	public MenuAdapter(Context context, int id, List<Column> menus, int layoutResId) {
		super(context, 0, menus);
		inflater = LayoutInflater.from(context);
		this.layoutResId = layoutResId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any non-null convertView is reused without an id check, so every row view passed in must
		// come from layoutResId.
		if((convertView == null)) {
			convertView = inflater.inflate(layoutResId, parent, false);
		}
		Column menu = getItem(position);
		TextView tvMenu = (TextView)convertView.findViewById(R.id.text_view_title);
        // A Column id of -1 shows the Column's own title text. Any other id is passed to getString
        // as a string resource id.
        String menuTitle = (menu.getId() == -1) ? menu.getTitle() : getContext().getString(menu.getId());
		tvMenu.setText(menuTitle);

		ImageView icon = (ImageView)convertView.findViewById(R.id.image_view_menu_icon);
		// getOrder() is used as the icon's drawable resource id.
		icon.setImageResource(menu.getOrder());

		View newForYou = convertView.findViewById(R.id.image_view_new_news_icon);
		newForYou.setVisibility(View.INVISIBLE);

		if(menu.isRequired()) {
			convertView.findViewById(R.id.image_view_free_real_time).setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.image_view_free_real_time).setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
}
