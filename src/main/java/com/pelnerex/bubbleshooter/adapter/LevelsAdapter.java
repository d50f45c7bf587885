/*
 * Binds level rows from a database cursor to list items. newView inflates level_view and caches
 * its three child views in a ViewHolder tag. bindView reads a Level from the cursor's current row
 * and uses it to choose the palm and shell images and the number text. Locked levels are drawn
 * dark with the empty shell and are reported as disabled, so the list does not let them be
 * selected.
 */
package com.pelnerex.bubbleshooter.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelnerex.bubbleshooter.R;
import com.pelnerex.bubbleshooter.model.Level;
import com.pelnerex.bubbleshooter.ui.view.ActionManTextView;

public class LevelsAdapter extends CursorAdapter {

	public LevelsAdapter(Context context, Cursor cursor) {
		// FLAG_REGISTER_CONTENT_OBSERVER registers a content observer on the cursor, so the
		// adapter hears of changes to the level rows.
		super(context, cursor, FLAG_REGISTER_CONTENT_OBSERVER);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();

		Level level = Level.buildFromCursor(cursor);

		if (level.unlocked) {
			holder.palm.setImageResource(R.drawable.palm_light);

			// Star counts 1 to 3 pick the matching shell. Any other value, such as 0 or 4, falls
			// through to the empty shell.
			switch (level.stars) {
			case 1:
				holder.stars.setImageResource(R.drawable.score_shell_1);
				break;
			case 2:
				holder.stars.setImageResource(R.drawable.score_shell_2);
				break;
			case 3:
				holder.stars.setImageResource(R.drawable.score_shell_3);
				break;
			default:
				holder.stars.setImageResource(R.drawable.score_shell_0);
			}
		} else {
			holder.palm.setImageResource(R.drawable.palm_dark);
			holder.stars.setImageResource(R.drawable.score_shell_0);
		}

		// The number shown is the level id, not the list position.
		holder.numberTextView.setText(String.valueOf(level.id));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);

		View itemView = inflater.inflate(R.layout.level_view, null);
		ViewHolder holder = new ViewHolder();
		holder.numberTextView = (ActionManTextView) itemView
				.findViewById(R.id.txv_number);
		holder.stars = (ImageView) itemView.findViewById(R.id.stars);
		holder.palm = (ImageView) itemView.findViewById(R.id.iv_palm);
		itemView.setTag(holder);

		return itemView;
	}

	@Override
	public Level getItem(int position) {
		Cursor cursor = getCursor();
		// getItem and isEnabled move the shared cursor themselves. moveToPosition returns false
		// for a position outside 0 to count-1, and that case is thrown as IllegalStateException.
		if (!cursor.moveToPosition(position)) {
			throw new IllegalStateException("Can't move to position: "
					+ position);
		}

		return Level.buildFromCursor(cursor);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled for each row.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		Cursor cursor = getCursor();
		if (!cursor.moveToPosition(position)) {
			throw new IllegalStateException("Can't move to position: "
					+ position);
		}

		Level level = Level.buildFromCursor(cursor);

		// Only unlocked levels can be clicked.
		return level.unlocked;
	}

	static class ViewHolder {
		ActionManTextView numberTextView;
		ImageView palm;
		ImageView stars;
	}
}
