package com.elbetra.sweekandroid.ui.fragments.writing.service.events.actionEvents;

/**
 * Fired when the chapter should be deleted.
 */

public class DeleteChapterEvent {
}
