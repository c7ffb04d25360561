package com.elbetra.sweekandroid.ui.fragments.writing.service.events.actionEvents;

/**
 * Carries no data; its type alone signals the stop request.
 */
public class ShouldStopChapterServiceEvent {
    //fired when service should be stopped
}
