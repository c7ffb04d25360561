package com.elbetra.sweekandroid.events.range

enum class StoryRange(private val rangeNumber: Int) {

    /**
     * The constants must stay in ascending rangeNumber order, because getRange keeps the last
     * match.
     */
    ONE(1),
    TWO(2),
    THREE(3),
    FOUR(4),
    FIVE(5),
    SIX_UP(6),
    ELEVEN_UP(11),
    TWENTY_ONE_UP(21),
    FIFTY_ONE_UP(51);

    companion object {
        // Picks the last range whose start is not above the story number; defaults to ONE.
        fun getRange(storyNumber: Int): StoryRange {
            // Examples: 7 → SIX_UP, 60 → FIFTY_ONE_UP, 0 or a negative number → ONE.
            var outRange = ONE

            for (value in values()) {
                outRange = if (value.rangeNumber <= storyNumber) value else outRange
            }

            return outRange
        }

    }
}
