package com.elbetra.sweekandroid.ui.fragments.flagging.objects;

import java.io.Serializable;

/**
 * A reason that can be chosen when flagging a user, a comment or a story: its id, its text and
 * whether it is ticked in the list.
 */
public abstract class FlagItem implements Serializable {

    /**
     * Selection is per-instance state and is serialised with the item. Subclasses supply only the
     * id and the title.
     */
    private boolean selected;

    public abstract int getItemId();

    public abstract int getItemTitleResId();

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
