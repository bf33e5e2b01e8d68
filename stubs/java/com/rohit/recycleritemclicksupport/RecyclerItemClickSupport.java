/*
 * Replacement for the RecyclerItemClickSupport library (not served here), written from the app's
 * calls: item click and long click on a RecyclerView. One instance per RecyclerView, kept as its tag
 * R.id.item_click_support, so addTo on the same RecyclerView again returns it.
 */
package com.rohit.recycleritemclicksupport;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.com.zennerio.market.R;

public class RecyclerItemClickSupport {

	public interface OnItemClickListener {
		void onItemClicked(RecyclerView recyclerView, int position, View v);
	}

	public interface OnItemLongClickListener {
		boolean onItemLongClicked(RecyclerView recyclerView, int position, View v);
	}

	private final RecyclerView recyclerView;
	private OnItemClickListener onItemClickListener;
	private OnItemLongClickListener onItemLongClickListener;

	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = recyclerView.getChildAdapterPosition(v);
			if (onItemClickListener != null && position != RecyclerView.NO_POSITION)
				onItemClickListener.onItemClicked(recyclerView, position, v);
		}
	};

	private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			int position = recyclerView.getChildAdapterPosition(v);
			return onItemLongClickListener != null && position != RecyclerView.NO_POSITION
					&& onItemLongClickListener.onItemLongClicked(recyclerView, position, v);
		}
	};

	private RecyclerItemClickSupport(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
		recyclerView.setTag(R.id.item_click_support, this);
		recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
			@Override
			public void onChildViewAttachedToWindow(View view) {
				attach(view);
			}

			@Override
			public void onChildViewDetachedFromWindow(View view) {
				view.setOnClickListener(null);
				view.setOnLongClickListener(null);
			}
		});
		for (int i = 0; i < recyclerView.getChildCount(); i++)
			attach(recyclerView.getChildAt(i));
	}

	private void attach(View view) {
		if (onItemClickListener != null)
			view.setOnClickListener(clickListener);
		if (onItemLongClickListener != null)
			view.setOnLongClickListener(longClickListener);
	}

	public static RecyclerItemClickSupport addTo(RecyclerView view) {
		RecyclerItemClickSupport support = (RecyclerItemClickSupport) view.getTag(R.id.item_click_support);
		if (support == null)
			support = new RecyclerItemClickSupport(view);
		return support;
	}

	public RecyclerItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
		for (int i = 0; i < recyclerView.getChildCount(); i++)
			attach(recyclerView.getChildAt(i));
		return this;
	}

	public RecyclerItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
		onItemLongClickListener = listener;
		for (int i = 0; i < recyclerView.getChildCount(); i++)
			attach(recyclerView.getChildAt(i));
		return this;
	}
}
