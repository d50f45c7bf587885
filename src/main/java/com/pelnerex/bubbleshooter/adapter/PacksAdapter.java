/*
 * Binds pack rows from a cursor to pack tiles, combining each Pack's unlocked flag with a star
 * total held in mStarsMap, which callers fill through swapStarsMap. bindView switches on the pack
 * id, 1 to 9, to pick the level range label, the background image and the side where the data
 * block and lock icon sit: odd ids go left and even ids go right. Locked packs hide the star
 * counts and the shell, while unlocked ones show the stored total over StarsCalculator.STARS_MAX.
 * Pack state comes from the cursor and star totals come separately, so the two are refreshed
 * independently.
 */
package com.pelnerex.bubbleshooter.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnerex.bubbleshooter.R;
import com.pelnerex.bubbleshooter.model.Pack;
import com.pelnerex.bubbleshooter.util.StarsCalculator;

import java.util.Map;

public class PacksAdapter extends CursorAdapter {

	/**
	 * Caches the tile's child views, found once in newView, so bindView does not call findViewById
	 * on every rebind.
	 */
	static class ViewHolder {
		ImageView backgroundImage;
		ImageView lockedRight;
		ImageView lockedLeft;
		ImageView shell;
		TextView levels;
		TextView stars;
		TextView maxStars;
		LinearLayout dataContainer;
	}

	/**
	 * Star totals keyed by pack id and replaced as a whole by swapStarsMap. A pack with no entry
	 * reads as 0. The capacity of 5 only sizes the initial array, which grows as needed.
	 */
	private final SparseIntArray mStarsMap = new SparseIntArray(5);

	public PacksAdapter(Context context, Cursor cursor) {
		super(context, cursor, FLAG_REGISTER_CONTENT_OBSERVER);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();

		Pack pack = Pack.buildFromCursor(cursor);
		// The long id is narrowed to int to match the switch below and the int keys of mStarsMap.
		int id = (int) pack.id;
		String levels = "";
		String stars = "";
		boolean isLocked = false;

		// set if unlocked,otherwise locked
		if (!pack.unlocked) {
			isLocked = true;
		}

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.dataContainer
				.getLayoutParams();

		// Each case clears the old alignment first because tiles are recycled: a tile last bound
		// to an even pack would otherwise keep ALIGN_PARENT_RIGHT alongside a new LEFT rule. Each
		// range spans 30 levels, so id 3 gives 61-90. An id outside 1 to 9 matches no case, which
		// leaves empty labels and the tile's previous background and alignment in place.
		switch (id) {
		case 1:
			cleanLayoutRules(params);

			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			holder.dataContainer.setLayoutParams(params);

			levels = "1-30";
			holder.backgroundImage.setBackgroundResource(R.drawable.pack1);
			// The trailing slash sits in front of the maxStars text, so a total of 12 reads as
			// "12/" followed by the maximum.
			stars = mStarsMap.get(id) + "/";
			showLockedImage(holder, false, isLocked);
			break;
		case 2:
			cleanLayoutRules(params);

			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			holder.dataContainer.setLayoutParams(params);

			levels = "31-60";
			holder.backgroundImage.setBackgroundResource(R.drawable.pack2);
			stars = mStarsMap.get(id) + "/";
			showLockedImage(holder, true, isLocked);
			break;
		case 3:
			cleanLayoutRules(params);

			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			holder.dataContainer.setLayoutParams(params);

			levels = "61-90";
			holder.backgroundImage.setBackgroundResource(R.drawable.pack3);
			stars = mStarsMap.get(id) + "/";
			showLockedImage(holder, false, isLocked);
			break;
		case 4:
			cleanLayoutRules(params);

			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			holder.dataContainer.setLayoutParams(params);

			levels = "91-120";
			// From this case on, the background drawable numbers do not follow the pack id (id 4
			// uses pack5 and id 5 uses pack4), so keep these pairings when editing.
			holder.backgroundImage.setBackgroundResource(R.drawable.pack5);
			stars = mStarsMap.get(id) + "/";
			showLockedImage(holder, true, isLocked);
			break;
		case 5:
			cleanLayoutRules(params);

			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			holder.dataContainer.setLayoutParams(params);

			levels = "121-150";
			holder.backgroundImage.setBackgroundResource(R.drawable.pack4);
			stars = mStarsMap.get(id) + "/";
			showLockedImage(holder, false, isLocked);
			break;
		case 6:
			cleanLayoutRules(params);

			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			holder.dataContainer.setLayoutParams(params);

			levels = "151-180";
			holder.backgroundImage.setBackgroundResource(R.drawable.pack7);
			stars = mStarsMap.get(id) + "/";
			showLockedImage(holder, true, isLocked);
			break;
		case 7:
			cleanLayoutRules(params);

			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			holder.dataContainer.setLayoutParams(params);

			levels = "181-210";
			holder.backgroundImage.setBackgroundResource(R.drawable.pack6);
			stars = mStarsMap.get(id) + "/";
			showLockedImage(holder, false, isLocked);
			break;
		case 8:
			cleanLayoutRules(params);

			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			holder.dataContainer.setLayoutParams(params);

			levels = "211-240";
			holder.backgroundImage.setBackgroundResource(R.drawable.pack9);
			stars = mStarsMap.get(id) + "/";
			showLockedImage(holder, true, isLocked);
			break;
		case 9:
			cleanLayoutRules(params);

			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			holder.dataContainer.setLayoutParams(params);

			levels = "241-270";
			holder.backgroundImage.setBackgroundResource(R.drawable.pack8);
			stars = mStarsMap.get(id) + "/";
			showLockedImage(holder, false, isLocked);
			break;
		}

		holder.stars.setText(stars);
		holder.levels.setText(levels);

		// Visibility is set both ways on every bind because a recycled tile may have last shown a
		// pack in the other state.
		if (isLocked) {
			holder.maxStars.setVisibility(View.GONE);
			holder.stars.setVisibility(View.GONE);
			holder.shell.setVisibility(View.GONE);
		} else {
			holder.maxStars.setText(String.valueOf(StarsCalculator.STARS_MAX));
			holder.maxStars.setVisibility(View.VISIBLE);
			holder.stars.setVisibility(View.VISIBLE);
			holder.shell.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows at most one lock icon, on the side chosen by right, and only for a locked pack. The
	 * other icon is always hidden so a recycled tile drops a stale lock.
	 */
	private void showLockedImage(ViewHolder holder, boolean right,
			boolean isLocked) {
		holder.lockedLeft.setVisibility((isLocked && !right) ? View.VISIBLE
				: View.GONE);
		holder.lockedRight.setVisibility((isLocked && right) ? View.VISIBLE
				: View.GONE);
	}

	/**
	 * addRule with subject 0 removes that rule, which resets both horizontal alignments before one
	 * is added again.
	 */
	private void cleanLayoutRules(RelativeLayout.LayoutParams params) {
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View itemView = inflater.inflate(R.layout.pack_view, null);

		ViewHolder holder = new ViewHolder();
		holder.dataContainer = (LinearLayout) itemView
				.findViewById(R.id.data_layout);
		holder.lockedRight = (ImageView) itemView
				.findViewById(R.id.iv_lock_right);
		holder.lockedLeft = (ImageView) itemView
				.findViewById(R.id.iv_lock_left);
		holder.stars = (TextView) itemView.findViewById(R.id.txv_stars);
		holder.levels = (TextView) itemView.findViewById(R.id.txv_level);
		holder.shell = (ImageView) itemView.findViewById(R.id.iv_shell);
		holder.backgroundImage = (ImageView) itemView
				.findViewById(R.id.iv_background);
		holder.maxStars = (TextView) itemView.findViewById(R.id.txv_max_stars);

		itemView.setTag(holder);

		return itemView;
	}

	@Override
	public Pack getItem(int position) {
		Cursor cursor = getCursor();
		if (!cursor.moveToPosition(position)) {
			throw new IllegalStateException("Can't move to position: "
					+ position);
		}

		return Pack.buildFromCursor(cursor);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Copies the caller's map into mStarsMap after dropping the old entries. notifyDataSetChanged
	 * then rebinds the visible tiles so the new totals appear. Keys and values are unboxed, so a
	 * null key or value throws NullPointerException.
	 */
	public void swapStarsMap(Map<Integer, Integer> starsMap) {
		mStarsMap.clear();
		for (Integer key : starsMap.keySet()) {
			mStarsMap.put(key, starsMap.get(key));
		}

		notifyDataSetChanged();
	}
}
