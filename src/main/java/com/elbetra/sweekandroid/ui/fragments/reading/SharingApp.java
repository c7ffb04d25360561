/*
 * Pairs an app that can receive a share with an order number so a list of them can be sorted, with
 * compareTo ordering by orderNo ascending.
 */
package com.elbetra.sweekandroid.ui.fragments.reading;

import android.content.pm.ResolveInfo;

public class SharingApp implements Comparable<SharingApp> {

    public static final Integer COPY_TO_CLIPBOARD_ACTION = 11;
    private Integer orderNo;
    private ResolveInfo resolveInfo;

    public SharingApp(Integer orderNo, ResolveInfo resolveInfo) {
        this.orderNo = orderNo;
        this.resolveInfo = resolveInfo;
    }

    public Integer getOrderNo() {
        return orderNo;
    }
    public ResolveInfo getResolveInfo() {
        return resolveInfo;
    }

    /**
     * Compares the boxed Integer values, so a null orderNo on either side throws
     * NullPointerException.
     */
    @Override
    public int compareTo(SharingApp another) {
        return this.orderNo.compareTo(another.orderNo);
    }
}
