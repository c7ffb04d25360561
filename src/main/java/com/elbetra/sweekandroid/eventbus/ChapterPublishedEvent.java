/*
 * Empty class with no fields or methods; its type alone carries meaning.
 */
package com.elbetra.sweekandroid.eventbus;

public class ChapterPublishedEvent {
}
