/*
 * Contract for receiving the navigation item a user selects in the drawer.
 */
package com.elbetra.sweekandroid.ui.drawer;

public interface NavigationDrawerCallback {
    void onNavigationItemSelected(NavigationItem item);
}
