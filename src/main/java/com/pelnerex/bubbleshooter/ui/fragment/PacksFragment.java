/*
 * Scrollable list of packs, each shown with its star total. Loading runs in two stages. The packs
 * loader starts in onCreate, restarts on each onResume and feeds a new PacksAdapter. Only then
 * does the stars loader run over every level row, summing stars per pack into a map handed to the
 * adapter. Tapping an unlocked pack opens ChooseLevelActivity for it, and a locked one opens
 * NotEnoughDialogActivity in start-pack mode with the pack id.
 */
package com.pelnerex.bubbleshooter.ui.fragment;

import android.content.Intent;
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
import android.widget.ListView;

import com.pelnerex.bubbleshooter.R;
import com.pelnerex.bubbleshooter.adapter.PacksAdapter;
import com.pelnerex.bubbleshooter.database.BubbleShooterContentProvider;
import com.pelnerex.bubbleshooter.database.table.LevelsTable;
import com.pelnerex.bubbleshooter.database.table.PacksTable;
import com.pelnerex.bubbleshooter.model.NotEnoughDialogType;
import com.pelnerex.bubbleshooter.ui.activity.ChooseLevelActivity;
import com.pelnerex.bubbleshooter.ui.activity.NotEnoughDialogActivity;

import java.util.HashMap;
import java.util.Map;

public class PacksFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    /**
     * Loader ids select which query onCreateLoader builds and which branch onLoadFinished runs, so
     * they must stay distinct.
     */
    private static final int PACKS_LIST_LOADER = 1;
    private static final int STARS_LIST_LOADER = 3;

    private ListView mListView;

    private MediaPlayer mClickMediaPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLoaderManager().initLoader(PACKS_LIST_LOADER, null, this);
        mClickMediaPlayer = MediaPlayer.create(this.getActivity(), R.raw.click);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mClickMediaPlayer.release();
    }

    @Override
    public void onResume() {

        super.onResume();

        //Reload the packs so their state is up to date when returning to this screen.
        getLoaderManager().restartLoader(PACKS_LIST_LOADER, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.packs, null);
        mListView = (ListView) v.findViewById(R.id.listview);

        return v;
    }

    public PacksAdapter getListAdapter() {
        return (PacksAdapter) mListView.getAdapter();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

        Loader<Cursor> loader;
        switch (id) {
            case PACKS_LIST_LOADER:
                // All packs, unfiltered and in the provider's default order.
                loader = new CursorLoader(this.getActivity(), BubbleShooterContentProvider.CONTENT_URI_PACKS, PacksTable.PROJECTION, null, null, null);
                break;
            case STARS_LIST_LOADER:
                // All levels of every pack; grouping by pack happens in memory in onLoadFinished.
                loader = new CursorLoader(this.getActivity(), BubbleShooterContentProvider.CONTENT_URI_LEVELS, LevelsTable.PROJECTION, null, null, null);
                break;
            default:
                throw new IllegalArgumentException("Invalid loader id");
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

        switch (cursorLoader.getId()) {

            case  PACKS_LIST_LOADER :
                // A new adapter is created on every packs load, so the stars map has to be
                // supplied to it afterwards.
                mListView.setAdapter(new PacksAdapter(this.getActivity(), cursor));
                mListView.setOnItemClickListener(this);
                getListAdapter().swapCursor(cursor);

                // Started only here, after the adapter exists, so swapStarsMap has a target. On
                // later reloads initLoader reuses the existing loader and redelivers its last
                // cursor, so each new adapter still receives the map.
                this.getLoaderManager().initLoader(STARS_LIST_LOADER, null, this);
                break;
            case STARS_LIST_LOADER:

                // Keys are pack ids and values are summed stars; rows (pack 1, 3), (pack 1, 2) and
                // (pack 2, 1) give {1=5, 2=1}.
                Map<Integer, Integer> starsMap = new HashMap<Integer, Integer>();

                if (cursor.moveToFirst()) {

                    do {
                        int packId = cursor.getInt(cursor.getColumnIndex("_pack_id"));
                        int stars = cursor.getInt(cursor.getColumnIndex("_stars"));

                        if (starsMap.containsKey(packId)) {
                            starsMap.put(packId, starsMap.get(packId) + stars);

                        } else {
                            starsMap.put(packId, stars);
                        }
                    } while (cursor.moveToNext());
                }
                else {
                    // An empty levels result is treated as an error rather than producing an empty
                    // map.
                    throw new IllegalStateException("cursor.moveToFirst() fails.");
                }

                // Skips the update when the list has no adapter yet.
                if (getListAdapter() != null) {
                    getListAdapter().swapStarsMap(starsMap);
                }
                break;
            default:
                throw new IllegalStateException("Unknown loader id.");
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

        getListAdapter().swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        mClickMediaPlayer.start();
        // The unlocked state comes from the pack row, which is reloaded on each onResume, so a
        // pack bought in the dialog shows as unlocked on return.
        if (getListAdapter().getItem(position).unlocked) {

            // start ChooseLevelActivity
            ChooseLevelActivity.start(PacksFragment.this.getActivity(), getListAdapter().getItem(position).id);

        } else {
            final Intent intent = new Intent(view.getContext(), NotEnoughDialogActivity.class);
            // These extra keys and the enum type must match what NotEnoughDialogActivity reads.
            intent.putExtra("NOT_ENOUGH_DIALOG_TYPE", NotEnoughDialogType.START_PACK);
            intent.putExtra("NOT_ENOUGH_DIALOG_PACK_NUMBER",getListAdapter().getItem(position).id);
            startActivity(intent);
        }
    }
}
