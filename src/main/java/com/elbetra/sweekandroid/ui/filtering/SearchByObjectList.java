package com.elbetra.sweekandroid.ui.filtering;

import java.util.ArrayList;

/**
 * Several search conditions, serialised by FilterObject as a JSON array (any of them may match).
 */
public class SearchByObjectList extends ArrayList<SearchByObject> {
}
