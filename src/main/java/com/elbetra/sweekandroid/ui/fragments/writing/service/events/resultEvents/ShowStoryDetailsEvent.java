package com.elbetra.sweekandroid.ui.fragments.writing.service.events.resultEvents;

/**
 * Trigger event to show the story details
 */

public class ShowStoryDetailsEvent {
}
