package com.elbetra.sweekandroid.ui.fragments.writing.service.events.actionEvents;

/**
 * Fired if story is not eligible for publishing
 */

public class StoryNotEligibleForPublishEvent {
}
