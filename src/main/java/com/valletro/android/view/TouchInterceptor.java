/*
 * A long press records the row's position and view and dims the view to half opacity. While that
 * drag is active, onTouchEvent takes every touch: a move near an edge scrolls the list, and a lift
 * resolves the drop row and reports it. Lift and cancel both restore full opacity and clear the
 * drag state, so later touches go back to normal list handling.
 */
package com.valletro.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * List whose rows can be reordered by dragging: a long press picks a row up, and lifting the finger
 * drops it on the row under it, which is reported to the DropListener as (from, to) positions.
 */
public class TouchInterceptor extends ListView {

	public interface DropListener {
		void onDrop(int from, int to);
	}

	private DropListener dropListener;
	/**
	 * INVALID_POSITION means no drag is in progress, and onTouchEvent checks it to choose between
	 * drag handling and normal handling.
	 */
	private int dragFrom = INVALID_POSITION;
	private View dragView;

	public TouchInterceptor(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				dragFrom = position;
				dragView = view;
				view.setAlpha(0.5f);
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragFrom == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Near the top or bottom edge the list scrolls, so rows off screen can be reached.
			if (y < getHeight() / 8) {
				smoothScrollBy(-getHeight() / 16, 0);
			} else if (y > getHeight() * 7 / 8) {
				smoothScrollBy(getHeight() / 16, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			int to = pointToPosition((int) ev.getX(), y);
			if (to == INVALID_POSITION) {
				// A lift above the list clamps to the first visible row. A lift anywhere else that
				// hits no row, such as below the last row, goes to the last visible row.
				to = y < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
			}
			// A drop on the starting row reports nothing, yet the drag state is still cleared
			// below.
			if (to != INVALID_POSITION && to != dragFrom && dropListener != null) {
				dropListener.onDrop(dragFrom, to);
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			dragView.setAlpha(1f);
			dragView = null;
			dragFrom = INVALID_POSITION;
			break;
		}
		return true;
	}
}
