/*
 * Reports a chapter publication as one of twelve usage events chosen by the chapter's position in
 * the story. The constructor sorts the position into a ChapterRange once. emitCorrespondingEvent
 * then builds an EventFactory for the matching event, carrying the story, chapter id and chapter
 * device id, and syncs it through the given repository.
 */
package com.elbetra.sweekandroid.events.range

import android.content.Context
import com.elbetra.sweekandroid.datamodels.Story
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository
import com.elbetra.sweekandroid.events.AppEventType
import com.elbetra.sweekandroid.events.EventFactory

class PublishChapterRangeEvent(
    chapterPosition : Int
) {

    /**
     * Computed once at construction, so reusing an instance always reports the same range.
     */
    private val chapterRange = ChapterRange.getRange(chapterPosition)

    fun emitCorrespondingEvent(
        context: Context,
        retrofitRemoteDataRepository: RetrofitRemoteDataRepository,
        story: Story,
        chapterId: Int?,
        chapterDevice: Long?
    ) {
        // Each range maps to the event named for the same span: ONE to FIVE each get their own
        // event, e.g. SIX_UP maps to PUBLISH_CHAPTER_6TH_10TH_CHAPTER and HUNDRED_ONE_UP to
        // PUBLISH_CHAPTER_101TH_MORE_CHAPTER. A null chapterId or chapterDevice is passed through
        // unchanged.
        val eventFactory: EventFactory? = when (chapterRange) {
            ChapterRange.ONE -> EventFactory(context, AppEventType.PUBLISH_CHAPTER_1ST_CHAPTER, story, chapterId, chapterDevice)
            ChapterRange.TWO ->  EventFactory(context, AppEventType.PUBLISH_CHAPTER_2ND_CHAPTER, story, chapterId, chapterDevice)
            ChapterRange.THREE ->  EventFactory(context, AppEventType.PUBLISH_CHAPTER_3RD_CHAPTER, story, chapterId, chapterDevice)
            ChapterRange.FOUR ->  EventFactory(context, AppEventType.PUBLISH_CHAPTER_4TH_CHAPTER, story, chapterId, chapterDevice)
            ChapterRange.FIVE ->  EventFactory(context, AppEventType.PUBLISH_CHAPTER_5TH_CHAPTER, story, chapterId, chapterDevice)
            ChapterRange.SIX_UP ->  EventFactory(context, AppEventType.PUBLISH_CHAPTER_6TH_10TH_CHAPTER, story, chapterId, chapterDevice)
            ChapterRange.ELEVEN_UP ->  EventFactory(context, AppEventType.PUBLISH_CHAPTER_11TH_15TH_CHAPTER, story, chapterId, chapterDevice)
            ChapterRange.SIXTEEN_UP ->  EventFactory(context, AppEventType.PUBLISH_CHAPTER_16TH_20TH_CHAPTER, story, chapterId, chapterDevice)
            ChapterRange.TWENTY_ONE_UP ->  EventFactory(context, AppEventType.PUBLISH_CHAPTER_21TH_30TH_CHAPTER, story, chapterId, chapterDevice)
            ChapterRange.THIRTY_ONE_UP ->  EventFactory(context, AppEventType.PUBLISH_CHAPTER_31TH_50TH_CHAPTER, story, chapterId, chapterDevice)
            ChapterRange.FIFTY_ONE_UP ->  EventFactory(context, AppEventType.PUBLISH_CHAPTER_51TH_100TH_CHAPTER, story, chapterId, chapterDevice)
            ChapterRange.HUNDRED_ONE_UP ->  EventFactory(context, AppEventType.PUBLISH_CHAPTER_101TH_MORE_CHAPTER, story, chapterId, chapterDevice)
        }

        // Syncing is the only side effect; building the factory alone sends nothing.
        eventFactory?.syncEvent(retrofitRemoteDataRepository = retrofitRemoteDataRepository)
    }

}
