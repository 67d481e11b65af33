package com.elbevex.higo.extend;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView with a header view filling its whole first row: with n columns the header row takes
 * positions 0..n-1 (the header in the first cell, drawn and touched across the grid's width, the
 * other cells empty at its height), so the adapter's first item is at position n.
 */
public class HeaderFooterGridView extends GridView {

	// set by GridView's constructor through setNumColumns, so no initializer here
	int requestedColumns;
	View headerView;
	HeaderCell headerCell;
	ArrayList<View> fillers = new ArrayList<View>();

	public HeaderFooterGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The header cell is laid out wider than its own column. Children must not be clipped, so
		// it can draw over the filler cells beside it.
		setClipChildren(false);
	}

	@Override
	public void setNumColumns(int numColumns) {
		requestedColumns = numColumns;
		super.setNumColumns(numColumns);
	}

	/**
	 * getHeaderPositions reads headerView on every call, so the header row appears on the next
	 * data change. Fillers are created again lazily in getView.
	 */
	public void addHeaderView(View v) {
		headerView = v;
		headerCell = new HeaderCell(getContext());
		headerCell.addView(v);
		fillers.clear();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new HeaderAdapter(adapter));
	}

	/**
	 * The number of header row positions. With 3 columns, positions 0 to 2 belong to the header
	 * and the first item is at 3. With auto-fit (-1 requested), the measured column count is used,
	 * at least 1.
	 */
	int getHeaderPositions() {
		if (headerView == null)
			return 0;
		if (requestedColumns > 0)
			return requestedColumns;
		return Math.max(getNumColumns(), 1);
	}

	/**
	 * First cell of the header row: lays the header out across the whole row.
	 */
	class HeaderCell extends ViewGroup {

		HeaderCell(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// the row's span: its cells (of the given width) and the spaces between them
			int n = getHeaderPositions();
			// Example: cells of 100 with 3 columns and a spacing of 10 give a header width of 3 *
			// 100 + 2 * 10 = 320.
			int w = MeasureSpec.getSize(widthMeasureSpec) * n + getHorizontalSpacing() * (n - 1);
			int oldHeight = getMeasuredHeight();
			headerView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// The cell reports only its column's width. The header spills past it to the right.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), headerView.getMeasuredHeight());
			// A filler's height follows this cell's height. When that height changes, the fillers
			// are forced to measure again so the row stays even.
			if (oldHeight != getMeasuredHeight()) {
				for (View f : fillers)
					f.forceLayout();
			}
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
		}
	}

	/**
	 * Empty cell of the header row, as high as the header; passes its touches on to the header.
	 */
	class FillerCell extends View {

		FillerCell(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), headerCell.getMeasuredHeight());
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			// The touch is shifted into the header cell's coordinates. A point in a filler lies at
			// the same spot, further right, across the header.
			float dx = getLeft() - headerCell.getLeft();
			float dy = getTop() - headerCell.getTop();
			ev.offsetLocation(dx, dy);
			boolean handled = headerCell.dispatchTouchEvent(ev);
			ev.offsetLocation(-dx, -dy);
			return handled;
		}
	}

	/**
	 * The callers' adapter behind the header row.
	 */
	class HeaderAdapter extends BaseAdapter {

		ListAdapter adapter;

		HeaderAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			// Changes in the caller's adapter are passed on, so the grid updates when that adapter
			// notifies.
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return getHeaderPositions() + adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			int n = getHeaderPositions();
			return position < n ? null : adapter.getItem(position - n);
		}

		@Override
		public long getItemId(int position) {
			int n = getHeaderPositions();
			return position < n ? -1 : adapter.getItemId(position - n);
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Header row positions are disabled, so they are never clicked or selected as items.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int n = getHeaderPositions();
			return position >= n && adapter.isEnabled(position - n);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			int n = getHeaderPositions();
			// IGNORE keeps the header and filler views out of recycling. They are therefore never
			// passed as convertView to the caller's adapter.
			return position < n ? ITEM_VIEW_TYPE_IGNORE : adapter.getItemViewType(position - n);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int n = getHeaderPositions();
			if (position >= n)
				return adapter.getView(position - n, convertView, parent);
			if (position == 0)
				return headerCell;
			// Fillers are made on demand. Position p always gets the same view, fillers[p - 1].
			while (fillers.size() < position)
				fillers.add(new FillerCell(getContext()));
			return fillers.get(position - 1);
		}
	}
}
