/*
 * Reports the creation of a chapter as one of twelve CREATE_CHAPTER event types, chosen by the
 * chapter's position. The position is bucketed once at construction through ChapterRange.getRange.
 * Each emitCorrespondingEvent call builds an EventFactory from the given context, story, chapter
 * id and chapterDevice, then syncs it through the repository alone, with no callback manager or UI
 * host.
 */
package com.elbetra.sweekandroid.events.range

import android.content.Context
import com.elbetra.sweekandroid.datamodels.Story
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository
import com.elbetra.sweekandroid.events.AppEventType
import com.elbetra.sweekandroid.events.EventFactory

class CreateChapterRangeEvent(
    chapterPosition : Int
) {

    /**
     * Fixed per instance. For example, position 25 falls in TWENTY_ONE_UP because 21 ≤ 25 < 31,
     * and every position from 101 up shares HUNDRED_ONE_UP.
     */
    private val chapterRange = ChapterRange.getRange(chapterPosition)

    fun emitCorrespondingEvent(
        context: Context,
        retrofitRemoteDataRepository: RetrofitRemoteDataRepository,
        story: Story,
        chapterId: Int?,
        chapterDevice: Long?
    ) {
        val eventFactory: EventFactory? = when (chapterRange) {
            ChapterRange.ONE -> EventFactory(context, AppEventType.CREATE_CHAPTER_1ST, story, chapterId, chapterDevice)
            ChapterRange.TWO ->  EventFactory(context, AppEventType.CREATE_CHAPTER_2ND, story, chapterId, chapterDevice)
            ChapterRange.THREE ->  EventFactory(context, AppEventType.CREATE_CHAPTER_3RD, story, chapterId, chapterDevice)
            ChapterRange.FOUR ->  EventFactory(context, AppEventType.CREATE_CHAPTER_4TH, story, chapterId, chapterDevice)
            ChapterRange.FIVE ->  EventFactory(context, AppEventType.CREATE_CHAPTER_5TH, story, chapterId, chapterDevice)
            ChapterRange.SIX_UP ->  EventFactory(context, AppEventType.CREATE_CHAPTER_6TH_10TH, story, chapterId, chapterDevice)
            ChapterRange.ELEVEN_UP ->  EventFactory(context, AppEventType.CREATE_CHAPTER_11TH_15TH, story, chapterId, chapterDevice)
            ChapterRange.SIXTEEN_UP ->  EventFactory(context, AppEventType.CREATE_CHAPTER_16TH_20TH, story, chapterId, chapterDevice)
            ChapterRange.TWENTY_ONE_UP ->  EventFactory(context, AppEventType.CREATE_CHAPTER_21TH_30TH, story, chapterId, chapterDevice)
            ChapterRange.THIRTY_ONE_UP ->  EventFactory(context, AppEventType.CREATE_CHAPTER_31TH_50TH, story, chapterId, chapterDevice)
            ChapterRange.FIFTY_ONE_UP ->  EventFactory(context, AppEventType.CREATE_CHAPTER_51TH_100TH, story, chapterId, chapterDevice)
            ChapterRange.HUNDRED_ONE_UP ->  EventFactory(context, AppEventType.CREATE_CHAPTER_101TH_MORE, story, chapterId, chapterDevice)
        }

        // Only the repository is passed to syncEvent here, while the reading and comment events
        // also pass a callback manager and a UI host.
        eventFactory?.syncEvent(retrofitRemoteDataRepository = retrofitRemoteDataRepository)
    }

}
