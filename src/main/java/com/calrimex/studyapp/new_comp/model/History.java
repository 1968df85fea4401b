/*
 * Describes one subject's progress: its ids, name, icon, chapter and topic counts, a completion
 * percentage, a selection flag and a map for extra values. AnalysisReportActivity fills it from
 * its two chart responses and stores the percentage as text that is parsed back to a float for the
 * pie chart. That activity also creates entries that are not real subjects: one named "All" with
 * subIcon "all", and others named "Incomplete". Neither kind has a subId set.
 */
package com.calrimex.studyapp.new_comp.model;

import java.util.HashMap;
import java.util.Map;

public class History {

    private String subId;
    private String subName;
    private String dateTime;

    /**
     * Whole percent as text, e.g. "77". It must parse as a number, because the chart code calls
     * Float.parseFloat on it.
     */
    private String percentage;


    /**
     * The backing field is declared further down but is still initialised when the object is
     * built, so a new History reads false here.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Only the accessors above use this flag.
     */
    private boolean isSelected=false;

    /**
     * The value "all" is the marker that AnalysisReportActivity.onClick checks to tell the All
     * entry apart from a subject. Real entries get the response's sub_icon here.
     */
    private String subIcon;
    private String totalChapterViewed;
    private String totalTopicViewed;
    private String totalChapter;
    private String totalTopics;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getSubIcon() {
        return subIcon;
    }

    public void setSubIcon(String subIcon) {
        this.subIcon = subIcon;
    }

    public String getTotalChapterViewed() {
        return totalChapterViewed;
    }

    public void setTotalChapterViewed(String totalChapterViewed) {
        this.totalChapterViewed = totalChapterViewed;
    }

    public String getTotalTopicViewed() {
        return totalTopicViewed;
    }

    public void setTotalTopicViewed(String totalTopicViewed) {
        this.totalTopicViewed = totalTopicViewed;
    }

    public String getTotalChapter() {
        return totalChapter;
    }

    public void setTotalChapter(String totalChapter) {
        this.totalChapter = totalChapter;
    }

    public String getTotalTopics() {
        return totalTopics;
    }

    public void setTotalTopics(String totalTopics) {
        this.totalTopics = totalTopics;
    }

    /**
     * Returns the live map, so changes a caller makes affect this object.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }
}
