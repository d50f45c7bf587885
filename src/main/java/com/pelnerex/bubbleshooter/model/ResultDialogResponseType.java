package com.pelnerex.bubbleshooter.model;

/**
 * Used for tracking user response from result dialog activity
 */
public enum ResultDialogResponseType {

    /**
     * valueOf and ordinal() depend on these names and this order.
     */
    BACK,
    REPLAY,
    NEXT,

}
