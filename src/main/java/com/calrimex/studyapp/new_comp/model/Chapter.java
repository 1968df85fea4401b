/*
 * Holds a chapter's id, title and its view and topic totals, all as strings, plus a map for extra
 * named values.
 */
package com.calrimex.studyapp.new_comp.model;

import java.util.HashMap;
import java.util.Map;

public class Chapter {

    private String ch_id;
    /**
     * The counts are strings, so any arithmetic has to parse them first, and that fails on
     * non-numeric text.
     */
    private String totalViews;
    private String chapterTitle;
    private String totalTopics;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public String getCh_id() {
        return ch_id;
    }

    public void setCh_id(String ch_id) {
        this.ch_id = ch_id;
    }

    public String getTotalViews() {
        return totalViews;
    }

    public void setTotalViews(String totalViews) {
        this.totalViews = totalViews;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public String getTotalTopics() {
        return totalTopics;
    }

    public void setTotalTopics(String totalTopics) {
        this.totalTopics = totalTopics;
    }

    /**
     * Returns the backing map itself, not a copy.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * HashMap accepts a null name and null values, and a repeated name overwrites the earlier
     * value.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
