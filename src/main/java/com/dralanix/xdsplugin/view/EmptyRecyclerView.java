/*
 * A RecyclerView that trades visibility with a separate empty-state view: when the adapter has no
 * items, the empty view shows and the list hides, and otherwise the reverse. An observer on the
 * current adapter rechecks the count after changes, inserts and removals. setAdapter moves that
 * observer from the old adapter to the new one, and setEmptyView rechecks at once.
 */
package com.dralanix.xdsplugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dralanix.xdsplugin.util.LogUtil;

public class EmptyRecyclerView extends RecyclerView {
	private static final String TAG = EmptyRecyclerView.class.getSimpleName() + "_DEBUG";
	private View emptyView;
	/**
	 * Only onChanged, onItemRangeRemoved and onItemRangeInserted are overridden, so range-changed
	 * and moved notifications do not trigger a recheck.
	 */
	final private AdapterDataObserver observer = new AdapterDataObserver() {

		@Override
		public void onChanged() {
			checkIfEmpty();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			checkIfEmpty();
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			checkIfEmpty();
		}

	};

	public EmptyRecyclerView(Context context) {
		super(context);
	}

	public EmptyRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void checkIfEmpty() {
		// Does nothing until both an empty view and an adapter are present, which is why both
		// setAdapter and setEmptyView call it. The hidden view uses INVISIBLE, so it keeps its
		// layout space.
		if (emptyView != null && getAdapter() != null) {
			final boolean emptyViewVisible = getAdapter().getItemCount() == 0;
			emptyView.setVisibility(emptyViewVisible ? VISIBLE : INVISIBLE);
			setVisibility(emptyViewVisible ? INVISIBLE : VISIBLE);
		}
	}

	@Override
	public void setAdapter(Adapter adapter) {
		try{
			final Adapter oldAdapter = getAdapter();
			if (oldAdapter != null) {
				// Unregistering first stops the old adapter from toggling visibility after it has
				// been replaced.
				oldAdapter.unregisterAdapterDataObserver(observer);
			}
			super.setAdapter(adapter);
			if (adapter != null) {
				adapter.registerAdapterDataObserver(observer);
			}
			checkIfEmpty();
		}catch (Exception e){
			// Any exception is logged here and not passed on to the caller.
			LogUtil.writeLog(TAG, e.toString());
		}
	}

	public void setEmptyView(View emptyView) {
		this.emptyView = emptyView;
		checkIfEmpty();
	}
}
