/*
 * Holds one attempted chapter test: its id, name, chapter title and attempt count, plus a map for
 * any extra named values. Each field starts null and changes only through its setter, with no
 * checks on the values given.
 */
package com.calrimex.studyapp.new_comp.model;

import java.util.HashMap;
import java.util.Map;

public class AttemptedTest {

    private String chTestId;
    private String chTestName;
    private String chapterTitle;
    /**
     * Boxed Integer, so an unset attempt count reads as null rather than 0, and auto-unboxing that
     * null into an int throws.
     */
    private Integer attempt;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public String getChTestId() {
        return chTestId;
    }

    public void setChTestId(String chTestId) {
        this.chTestId = chTestId;
    }

    public String getChTestName() {
        return chTestName;
    }

    public void setChTestName(String chTestName) {
        this.chTestName = chTestName;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public Integer getAttempt() {
        return attempt;
    }

    public void setAttempt(Integer attempt) {
        this.attempt = attempt;
    }

    /**
     * Returns the live map rather than a copy, so changes a caller makes show up in this object.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
