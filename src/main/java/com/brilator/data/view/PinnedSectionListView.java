/*
 * Each draw first paints the children normally. It then walks back from the first visible position
 * to the nearest row whose view type the adapter reports as pinned. That row is bound into one
 * reused off-screen view, measured to the list's inner width, and painted over the top padding. If
 * a later visible child is also a header, the painted copy shifts up by their overlap. If the
 * adapter does not implement PinnedSectionListAdapter, nothing extra is drawn.
 */
package com.brilator.data.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the header of the section holding the first visible row drawn at its top
 * while it scrolls. The next header pushes it up as it arrives.
 */
public class PinnedSectionListView extends ListView {

	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private View pinnedView;

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean isPinned(PinnedSectionListAdapter adapter, int position) {
		return adapter.isItemViewTypePinned(adapter.getItemViewType(position));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!(getAdapter() instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
			return;
		}
		PinnedSectionListAdapter adapter = (PinnedSectionListAdapter) getAdapter();
		int first = getFirstVisiblePosition();
		int section = first;
		// For example, with headers at 0 and 51 and a first visible position of 55, this stops at
		// 51.
		while (section >= 0 && !isPinned(adapter, section)) {
			section--;
		}
		// No header at or above the first visible row means there is nothing to pin.
		if (section < 0) {
			return;
		}
		// Passing the previous view as convertView lets the adapter rebind it instead of inflating
		// a new one on every frame.
		pinnedView = adapter.getView(section, pinnedView, this);
		pinnedView.measure(MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());

		int offset = 0;
		// The search starts at child 1 because child 0 is the first visible row itself.
		for (int i = 1; i < getChildCount(); i++) {
			if (isPinned(adapter, first + i)) {
				// For example, if the next header's top is 30px below the padding and the pinned
				// view is 48px tall, the offset is -18. Once that top is 48px or lower, the min
				// keeps the offset at 0.
				offset = Math.min(0, getChildAt(i).getTop() - getPaddingTop() - pinnedView.getHeight());
				break;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		pinnedView.draw(canvas);
		canvas.restore();
	}
}
