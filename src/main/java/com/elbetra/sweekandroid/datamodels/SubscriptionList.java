/*
 * A serializable ArrayList of Subscription with a copying constructor and no added behavior.
 */
package com.elbetra.sweekandroid.datamodels;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SubscriptionList extends ArrayList<Subscription> implements Serializable{

    public SubscriptionList() {
    }

    public SubscriptionList(List<Subscription> objects) {
        super(objects);
    }
}
