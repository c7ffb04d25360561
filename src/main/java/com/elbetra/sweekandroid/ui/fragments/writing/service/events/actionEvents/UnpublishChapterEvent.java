package com.elbetra.sweekandroid.ui.fragments.writing.service.events.actionEvents;

/**
 * Fired when the chapter should be unpublished.
 */

public class UnpublishChapterEvent {
}
