/*
 * An ArrayList of User with no added members.
 */
package com.elbetra.sweekandroid.datamodels;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class UserList extends ArrayList<User> {
}
