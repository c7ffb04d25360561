/*
 * Turns the position of a chapter the reader has started into one of twelve range-specific
 * begin-reading event types and hands it to EventFactory for syncing. The range is fixed when the
 * object is built, so one instance always reports the same event type. emitCorrespondingEvent then
 * builds the factory from the stored story and chapter details, and passes the repository,
 * callback manager and activity on to syncEvent.
 */
package com.elbetra.sweekandroid.events.range

import androidx.appcompat.app.AppCompatActivity
import com.facebook.CallbackManager
import com.elbetra.sweekandroid.datamodels.Story
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository
import com.elbetra.sweekandroid.events.AppEventType
import com.elbetra.sweekandroid.events.EventFactory

class BeginReadingChapterRangeEvent (
    chapterPosition: Int,
    private val story: Story,
    private val chapterId: Int?,
    private val chapterDevice: Long?
) {

    /**
     * Resolved once here: getRange picks the last ChapterRange whose start is not above
     * chapterPosition, so 7 gives SIX_UP (6 ≤ 7 < 11), 150 gives HUNDRED_ONE_UP, and 0 or a
     * negative value falls back to ONE.
     */
    private val chapterRange = ChapterRange.getRange(chapterPosition)

    fun emitCorrespondingEvent(callbackManager: CallbackManager, activity: AppCompatActivity?, retrofitRemoteDataRepository: RetrofitRemoteDataRepository) {
        // With a null activity nothing is built or sent, and the call does nothing.
        activity?.let {
            // Each range maps to exactly one BEGIN_READING event type. The when has no else, so a
            // new ChapterRange constant will not compile until a branch is added here.
            val eventFactory: EventFactory? = when (chapterRange) {
                ChapterRange.ONE -> EventFactory(it, AppEventType.BEGIN_READING_1ST_CHAPTER, story, chapterId, chapterDevice)
                ChapterRange.TWO -> EventFactory(it, AppEventType.BEGIN_READING_2ND_CHAPTER, story, chapterId, chapterDevice)
                ChapterRange.THREE -> EventFactory(it, AppEventType.BEGIN_READING_3RD_CHAPTER, story, chapterId, chapterDevice)
                ChapterRange.FOUR -> EventFactory(it, AppEventType.BEGIN_READING_4TH_CHAPTER, story, chapterId, chapterDevice)
                ChapterRange.FIVE -> EventFactory(it, AppEventType.BEGIN_READING_5TH_CHAPTER, story, chapterId, chapterDevice)
                ChapterRange.SIX_UP -> EventFactory(it, AppEventType.BEGIN_READING_6TH_10TH_CHAPTER, story, chapterId, chapterDevice)
                ChapterRange.ELEVEN_UP -> EventFactory(it, AppEventType.BEGIN_READING_11TH_15TH_CHAPTER, story, chapterId, chapterDevice)
                ChapterRange.SIXTEEN_UP -> EventFactory(it, AppEventType.BEGIN_READING_16TH_20TH_CHAPTER, story, chapterId, chapterDevice)
                ChapterRange.TWENTY_ONE_UP -> EventFactory(it, AppEventType.BEGIN_READING_21TH_30TH_CHAPTER, story, chapterId, chapterDevice)
                ChapterRange.THIRTY_ONE_UP -> EventFactory(it, AppEventType.BEGIN_READING_31TH_50TH_CHAPTER, story, chapterId, chapterDevice)
                ChapterRange.FIFTY_ONE_UP -> EventFactory(it, AppEventType.BEGIN_READING_51TH_100TH_CHAPTER, story, chapterId, chapterDevice)
                ChapterRange.HUNDRED_ONE_UP -> EventFactory(it, AppEventType.BEGIN_READING_101TH_MORE_CHAPTER, story, chapterId, chapterDevice)
            }

            eventFactory?.syncEvent(retrofitRemoteDataRepository = retrofitRemoteDataRepository, callbackManager = callbackManager, it)
        }
    }
}
