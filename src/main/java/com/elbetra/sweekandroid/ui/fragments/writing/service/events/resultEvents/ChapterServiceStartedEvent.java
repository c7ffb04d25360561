package com.elbetra.sweekandroid.ui.fragments.writing.service.events.resultEvents;

/**
 * This event will be fired when service is started
 */

public class ChapterServiceStartedEvent {
}
