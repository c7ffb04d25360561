/*
 * Reports the creation of a story as one of nine CREATE_STORY event types, picked from storyNumber
 * via StoryRange.getRange at construction. Unlike the chapter events, no chapter id or device
 * value is involved. The factory gets only the context, the event type and the story, and is
 * synced through the repository alone.
 */
package com.elbetra.sweekandroid.events.range

import android.content.Context
import com.elbetra.sweekandroid.datamodels.Story
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository
import com.elbetra.sweekandroid.events.AppEventType
import com.elbetra.sweekandroid.events.EventFactory

class CreateStoryRangeEvent(
    storyNumber : Int
) {

    private val storyRange = StoryRange.getRange(storyNumber)

    fun emitCorrespondingEvent(
        context: Context,
        retrofitRemoteDataRepository: RetrofitRemoteDataRepository,
        story: Story
    ) {
        // The when has no else, so it must cover every StoryRange constant. It therefore always
        // yields a factory, which lets syncEvent be called without a null check.
        val eventFactory: EventFactory = when (storyRange) {
            StoryRange.ONE -> EventFactory(context, AppEventType.CREATE_STORY_1ST_STORY, story)
            StoryRange.TWO ->  EventFactory(context, AppEventType.CREATE_STORY_2ND_STORY, story)
            StoryRange.THREE ->  EventFactory(context, AppEventType.CREATE_STORY_3RD_STORY, story)
            StoryRange.FOUR ->  EventFactory(context, AppEventType.CREATE_STORY_4TH_STORY, story)
            StoryRange.FIVE ->  EventFactory(context, AppEventType.CREATE_STORY_5TH_STORY, story)
            StoryRange.SIX_UP ->  EventFactory(context, AppEventType.CREATE_STORY_6TH_10TH_STORY, story)
            StoryRange.ELEVEN_UP ->  EventFactory(context, AppEventType.CREATE_STORY_11TH_20TH_STORY, story)
            StoryRange.TWENTY_ONE_UP ->  EventFactory(context, AppEventType.CREATE_STORY_21TH_50TH_STORY, story)
            StoryRange.FIFTY_ONE_UP ->  EventFactory(context, AppEventType.CREATE_STORY_51TH_MORE, story)
        }

        eventFactory.syncEvent(retrofitRemoteDataRepository = retrofitRemoteDataRepository)
    }

}
