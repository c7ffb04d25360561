/*
 * Pairs an order number, which selects the share route and appears in the share link, with the
 * resolved activity; the clipboard entry has none.
 */
package com.elbetra.sweekandroid.utils.share;

import android.content.pm.ResolveInfo;

public class SharingApp implements Comparable<SharingApp> {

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
     * Sorts ascending by order number; a null orderNo on either side throws NullPointerException.
     */
    @Override
    public int compareTo(SharingApp o) {
        return this.orderNo.compareTo(o.orderNo);
    }
}
