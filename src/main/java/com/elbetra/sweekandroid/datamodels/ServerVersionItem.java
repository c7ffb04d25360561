/*
 * Holds server version details; with no setters or constructor, its fields stay 0 or null unless
 * filled by reflection, as a JSON mapper does.
 */
package com.elbetra.sweekandroid.datamodels;

public class ServerVersionItem {

    private int build;
    private String label;
    private String date;
    private String appversion;

    public int getBuild() {
        return build;
    }

    public String getLabel() {
        return label;
    }

    public String getDate() {
        return date;
    }

    public String getAppversion() {
        return appversion;
    }
}
