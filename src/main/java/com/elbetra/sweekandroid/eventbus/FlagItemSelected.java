/*
 * Wraps a single FlagItem given at construction and returned as the same reference by getFlagItem.
 */
package com.elbetra.sweekandroid.eventbus;

import com.elbetra.sweekandroid.ui.fragments.flagging.objects.FlagItem;

public class FlagItemSelected {
    private FlagItem flagItem;

    public FlagItemSelected(FlagItem flagItem) {
        this.flagItem = flagItem;
    }

    public FlagItem getFlagItem() {
        return flagItem;
    }
}
