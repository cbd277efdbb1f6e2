package com.jalsalix.fuelfinder.Data;

/**
 * What a detail screen is opened for; the "Type" extra is 1-based (1 = ADD). The order follows
 * the button sets of the detail screens: new, change, delete only, change and delete, all three.
 */
public enum ActionType {
    /**
     * Reordering these changes the meaning of every 1-based Type value that is sent.
     */
    ADD, EDIT, TRANSFER_OUT, REMOVE, COPY
}
