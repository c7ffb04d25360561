package com.elbetra.sweekandroid.events.range

enum class ChapterRange(private val rangeNumber: Int) {

    /**
     * Declaration order must stay ascending by start, since getRange keeps the last match, e.g.
     * 100 gives FIFTY_ONE_UP.
     */
    ONE(1),
    TWO(2),
    THREE(3),
    FOUR(4),
    FIVE(5),
    SIX_UP(6),
    ELEVEN_UP(11),
    SIXTEEN_UP(16),
    TWENTY_ONE_UP(21),
    THIRTY_ONE_UP(31),
    FIFTY_ONE_UP(51),
    HUNDRED_ONE_UP(101);

    companion object {
        // Picks the last range whose start is not above the chapter number; defaults to ONE.
        fun getRange(chapterNumber: Int): ChapterRange {
            var outRange = ONE

            for (value in values()) {
                outRange = if (value.rangeNumber <= chapterNumber) value else outRange
            }

            return outRange
        }

    }
}
