/*
 * Wraps one FlagType choice as a serializable FlagItem, so the item id and title resource both
 * come straight from the chosen enum constant.
 */
package com.elbetra.sweekandroid.ui.fragments.flagging.objects;

import com.elbetra.sweekandroid.R;

import java.io.Serializable;

public class UserFlag extends FlagItem implements Serializable {

    /**
     * Must be non-null before getItemId or getItemTitleResId is called, since both dereference it.
     */
    private FlagType flagType;

    public UserFlag(FlagType type) {
        this.flagType = type;
    }

    public FlagType getFlagType() {
        return flagType;
    }

    public void setFlagType(FlagType flagType) {
        this.flagType = flagType;
    }

    @Override
    public int getItemId() {
        return flagType.getFlagId();
    }

    @Override
    public int getItemTitleResId() {
        return flagType.getTextResId();
    }

    /**
     * Fixed flag options, each pairing a numeric id from 1 to 7 with a string resource; for
     * example FLAG_6 gives item id 6 and title R.string.flag_6.
     */
    public enum FlagType {
        FLAG_1(1, R.string.flag_1),
        FLAG_2(2, R.string.flag_2),
        FLAG_3(3, R.string.flag_3),
        FLAG_4(4, R.string.flag_4),
        FLAG_5(5, R.string.flag_5),
        FLAG_6(6, R.string.flag_6),
        FLAG_7(7, R.string.flag_7);

        private int flagId;
        private int textResId;

        FlagType(int id, int textResId) {
            this.flagId = id;
            this.textResId = textResId;
        }

        public int getFlagId() {
            return flagId;
        }

        public int getTextResId() {
            return textResId;
        }

    }
}
