/*
 * Wraps one ReportType choice as a serializable FlagItem, so the item id and title resource both
 * come straight from the chosen enum constant.
 */
package com.elbetra.sweekandroid.ui.fragments.flagging.objects;

import com.elbetra.sweekandroid.R;

import java.io.Serializable;

public class StoryReport extends FlagItem implements Serializable {

    /**
     * Must be non-null before getItemId or getItemTitleResId is called, since both dereference it.
     */
    private ReportType reportType;

    public StoryReport(ReportType type) {
        this.reportType = type;
    }

    public ReportType getReportType() {
        return reportType;
    }

    public void setReportType(ReportType reportType) {
        this.reportType = reportType;
    }

    @Override
    public int getItemId() {
        return reportType.getReportId();
    }

    @Override
    public int getItemTitleResId() {
        return reportType.getTextResId();
    }

    /**
     * Fixed report options, each pairing a numeric id from 1 to 5 with a string resource; for
     * example REPORT_3 gives item id 3 and title R.string.report_3.
     */
    public enum ReportType {
        REPORT_1(1, R.string.report_1),
        REPORT_2(2, R.string.report_2),
        REPORT_3(3, R.string.report_3),
        REPORT_4(4, R.string.report_4),
        REPORT_5(5, R.string.report_5);

        private int reportId;
        private int textResId;

        ReportType(int id, int textResId) {
            this.reportId = id;
            this.textResId = textResId;
        }

        public int getReportId() {
            return reportId;
        }

        public int getTextResId() {
            return textResId;
        }
    }
}
