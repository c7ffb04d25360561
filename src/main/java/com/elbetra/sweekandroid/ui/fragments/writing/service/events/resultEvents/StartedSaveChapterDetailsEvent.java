package com.elbetra.sweekandroid.ui.fragments.writing.service.events.resultEvents;

/**
 * This event is fired when chapter details save is starting.
 */

public class StartedSaveChapterDetailsEvent {
}
