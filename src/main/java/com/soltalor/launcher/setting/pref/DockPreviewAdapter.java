/*
 * Shows one dock preview cell per entry of a map from position to Drawable, in the grid the
 * activity sets up. A second map, given through setTopMarginFlags, marks the positions whose
 * drawable becomes the icon view's background with a top margin of dpToPx(0). Every other position
 * shows its drawable as the title's top compound drawable.
 */
package com.soltalor.launcher.setting.pref;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltalor.launcher.R;
import com.soltalor.launcher.Utilities;

import java.util.HashMap;
import java.util.Map;

public class DockPreviewAdapter extends RecyclerView.Adapter<DockPreviewAdapter.DockPreviewHolder> {
	/**
	 * Keyed by Integer positions 0 to size-1; a position with no key yields null, which clears the
	 * drawable.
	 */
	private Map mDrawables;
	private Context mContext;
	private boolean useTopMargin;
	/**
	 * Empty by default, so no position is flagged unless setTopMarginFlags replaces this map
	 * before binding.
	 */
	private Map topMarginFlags = new HashMap();

	public DockPreviewAdapter(final Context context, final Map drawables) {
		mContext = context;
		mDrawables = drawables;
	}

	@Override
	public int getItemCount() {
		return mDrawables.size();
	}

	@Override
	public void onBindViewHolder(final DockPreviewHolder holder, final int position) {
		// A position absent from the flag map counts as unflagged.
		if (topMarginFlags.containsKey(position) &&
			((Boolean)topMarginFlags.get(position)).booleanValue()) {
			final GridLayoutManager.LayoutParams param =
				(GridLayoutManager.LayoutParams)
				holder.container.getLayoutParams();
			param.topMargin = Utilities.dpToPx(0, mContext.getResources().getDisplayMetrics());
			holder.container.setLayoutParams(param);

			holder.iconView
				.setBackgroundDrawable((Drawable) mDrawables.get(position));
			// Each branch clears what the other branch sets, so a recycled holder does not keep an
			// earlier cell's drawable.
			holder.titleView.setCompoundDrawables(null, null, null, null);
		} else {
			holder.iconView.setBackgroundDrawable(null);
			// setCompoundDrawables draws with the drawable's own current bounds and does not size
			// it.
			holder.titleView
				.setCompoundDrawables(null, (Drawable) mDrawables.get(position), null, null);
		}
	}

	@Override
	public DockPreviewHolder onCreateViewHolder(final ViewGroup parent, int type) {
		final View v =
			LayoutInflater.from(mContext).inflate(R.layout.dock_preview_item, parent, false);
		return new DockPreviewHolder(v);
	}

	public void setTopMarginFlags(final Map topHasMargin) {
		topMarginFlags = topHasMargin;
	}

	class DockPreviewHolder extends RecyclerView.ViewHolder {
		private FrameLayout container;
		private TextView titleView;
		private ImageView iconView;

		public DockPreviewHolder(final View view) {
			super(view);
			titleView = view.findViewById(R.id.item_title);
			iconView = view.findViewById(R.id.item_icon);
			container = view.findViewById(R.id.item_container);


			// Reads the enclosing adapter's field when the holder is created.
			if (useTopMargin) {
				final GridLayoutManager.LayoutParams param =
					(GridLayoutManager.LayoutParams)
					container.getLayoutParams();
				param.topMargin = Utilities.dpToPx(0,
												   mContext.getResources().getDisplayMetrics());
				container.setLayoutParams(param);
			}
		}
	}
}
