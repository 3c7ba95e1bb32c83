/*
 * A plain holder of the display values for one row of the Goal tab. Values go in through setters
 * and come back through getters with no checks. An unset int stays 0 and an unset string stays
 * null, so a row needs every field set before it is shown.
 */
package com.lanratra.ibraceletplus.dup.theme.dup;

/**
 * One row of the Goal tab. logoId is a drawable id, barColor and barBgColor are colour resource
 * ids, completed is the percent done.
 */
public class GoalInfo {
    private int type;
    private int logoId;
    private String title;
    private String titleData;
    private String subTitle;
    /**
     * No range check is made: values below 0 or above 100 are stored as given.
     */
    private int completed;
    private int barColor;
    private int barBgColor;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLogoId() {
        return logoId;
    }

    public void setLogoId(int logoId) {
        this.logoId = logoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleData() {
        return titleData;
    }

    public void setTitleData(String titleData) {
        this.titleData = titleData;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public int getCompleted() {
        return completed;
    }

    public void setCompleted(int completed) {
        this.completed = completed;
    }

    public int getBarColor() {
        return barColor;
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
    }

    public int getBarBgColor() {
        return barBgColor;
    }

    public void setBarBgColor(int barBgColor) {
        this.barBgColor = barBgColor;
    }
}
