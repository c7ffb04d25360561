package com.elbetra.sweekandroid.events.path

/** The screen a user came from, passed on as SOURCE_PATH_KEY. */
enum class PathType {
    DRAWER_MENU_PATH,
    /**
     * In PathEvent only DRAWER_MENU_PATH maps to an event.
     */
    STORY_COVER_PATH,
    READING_SCREEN_PATH
}
