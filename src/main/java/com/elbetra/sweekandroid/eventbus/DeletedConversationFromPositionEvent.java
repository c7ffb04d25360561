/*
 * Carries a single int position, set at construction, with no bounds check.
 */
package com.elbetra.sweekandroid.eventbus;

public class DeletedConversationFromPositionEvent {
    private int position;

    public DeletedConversationFromPositionEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
