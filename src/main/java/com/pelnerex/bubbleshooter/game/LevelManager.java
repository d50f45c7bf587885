package com.pelnerex.bubbleshooter.game;

import android.content.Context;

import com.pelnerex.bubbleshooter.model.Level;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads levels from the assets. A level file is plain text, one line a row of the board from the
 * top, one digit a cell: 0 for empty, 1 to 9 for a ball's colour.
 */
public class LevelManager {

    private final Context mContext;

    public LevelManager(Context context) {
        mContext = context;
    }

    public byte[][] getLevelData(Level level) throws IOException {
        StringBuilder text = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open(level.path)));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
        } finally {
            reader.close();
        }
        return parse(text.toString());
    }

    /** Reads rows in the level file's form; blank lines are skipped. */
    static byte[][] parse(String text) {
        List<byte[]> rows = new ArrayList<>();
        for (String line : text.split("\n")) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            byte[] row = new byte[line.length()];
            for (int i = 0; i < row.length; i++) {
                row[i] = (byte) (line.charAt(i) - '0');
            }
            rows.add(row);
        }
        return rows.toArray(new byte[rows.size()][]);
    }
}
