package com.elbetra.sweekandroid.ui.fragments.writing.service.events.resultEvents;

/**
 * This event is fired when chapter is getting saved but we do not have any title in editor to save.
 */

public class ChapterTitleRequiredEvent {
}
