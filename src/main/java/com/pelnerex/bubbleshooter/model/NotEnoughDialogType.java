package com.pelnerex.bubbleshooter.model;

/**
 * Used to define dialog start pack or finish pack
 */
public enum NotEnoughDialogType {
    /**
     * Reordering these changes their ordinal() values.
     */
    START_PACK,
    END_PACK
}
