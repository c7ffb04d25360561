/*
 * Base for one asynchronous login step; each subclass reports its outcome through its own
 * listener.
 */
package com.elbetra.sweekandroid.ui.fragments.login.utils.loginsteps;

public abstract class LoginStep {

    public abstract void execute();
}
