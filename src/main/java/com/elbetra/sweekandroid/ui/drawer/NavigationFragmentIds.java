/*
 * Fixed numeric ids, 1 through 7, one per drawer destination; they are distinct and none is 0, so
 * a divider item's default id of 0 matches none of them.
 */
package com.elbetra.sweekandroid.ui.drawer;

public class NavigationFragmentIds {

    public static final int EXPLORE_FRAGMENT_ID = 1;
    public static final int MY_READS_FRAGMENT_ID = 2;
    public static final int WRITE_FRAGMENT_ID = 3;
    public static final int INVITE_FRIENDS_FRAGMENT_ID = 4;
    public static final int SETTINGS_FRAGMENT_ID = 5;
    public static final int SEND_FEEDBACK_FRAGMENT_ID = 6;
    public static final int LOGOUT_FRAGMENT_ID = 7;
}
