/*
 * Grid of the levels in one pack, whose id comes from the host activity's intent. A CursorLoader
 * queries the provider for that pack's levels. Each load updates a total-stars label summed from
 * the cursor and hands the cursor to a LevelsAdapter, creating the adapter on the first load and
 * swapping cursors afterwards. The loader starts in onCreate and restarts on every onResume.
 * Tapping a cell plays a click sound and starts GameActivity for that level's id.
 */
package com.pelnerex.bubbleshooter.ui.fragment;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.pelnerex.bubbleshooter.R;
import com.pelnerex.bubbleshooter.adapter.LevelsAdapter;
import com.pelnerex.bubbleshooter.database.BubbleShooterContentProvider;
import com.pelnerex.bubbleshooter.database.table.LevelsTable;
import com.pelnerex.bubbleshooter.model.Level;
import com.pelnerex.bubbleshooter.ui.activity.ChooseLevelActivity;
import com.pelnerex.bubbleshooter.ui.activity.GameActivity;

public class LevelsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,AdapterView.OnItemClickListener {

    private static final int LEVELS_LIST_LOADER = 2;

    /** determines the pack ID to show levels, read from the hosting activity's intent */
    private long mPackID;
    private GridView mGridView;

    private TextView mPackStars;

    private MediaPlayer mClickMediaPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Defaults to 0 when the extra is missing, which selects levels whose _pack_id is 0.
        mPackID = this.getActivity().getIntent().getLongExtra(ChooseLevelActivity.EXTRA_PACK_ID, 0);
        // Shared by every item click and released in onDestroy.
        mClickMediaPlayer = MediaPlayer.create(this.getActivity(), R.raw.click);
        getLoaderManager().initLoader(LEVELS_LIST_LOADER, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent; the fragment manager attaches the returned view after
        // onCreateView.
        final View v = inflater.inflate(R.layout.levels, null);
        mGridView = (GridView) v.findViewById(R.id.gridview);
        mPackStars = (TextView) v.findViewById(R.id.txv_stars_number);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mClickMediaPlayer.release();
    }

    @Override
    public void onResume() {

        super.onResume();

        //Reload the levels so scores and stars are up to date when returning to this screen.
        getLoaderManager().restartLoader(LEVELS_LIST_LOADER, null, this);
    }

    public LevelsAdapter getListAdapter() {
        return (LevelsAdapter) mGridView.getAdapter();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

        // The selection argument binds mPackID to the _pack_id placeholder, so pack 2 yields only
        // rows whose _pack_id is 2.
        return new CursorLoader(this.getActivity(), BubbleShooterContentProvider.CONTENT_URI_LEVELS,
                LevelsTable.PROJECTION, "_pack_id = ?", new String[] { String.valueOf(mPackID) }, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

        //Set total stars number for current pack
        mPackStars.setText(String.format(getString(R.string.text_pack_stars), getPackStarsFromCursor(cursor)));
        // The first load builds the adapter and wires clicks; later loads after restartLoader only
        // swap in the fresh cursor.
        if (getListAdapter() == null) {
            mGridView.setAdapter(new LevelsAdapter(this.getActivity(), cursor));
            mGridView.setOnItemClickListener(this);
        } else
            getListAdapter().swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        getListAdapter().swapCursor(null);
    }

    /**
     *
     * @param cursor levels cursor
     * @return stars count for this pack
     */
    private int getPackStarsFromCursor(Cursor cursor) {
        // Sums the stars of every row, so levels with 3, 2 and 0 stars give 5.
        int totalStars = 0;

        cursor.moveToFirst();
        do {
            Level level = Level.buildFromCursor(cursor);
            totalStars += level.stars;

        } while (cursor.moveToNext());

        // Rewinds the cursor, which the adapter receives next, back to its first row.
        cursor.moveToFirst();

        return totalStars;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        mClickMediaPlayer.start();
        // Looks up the tapped level by position in the adapter and passes that level's id to
        // GameActivity.
        GameActivity.start(LevelsFragment.this.getActivity(), getListAdapter().getItem(position).id);

    }
}
