/*
 * Pairs a chapter, by id and title, with a chapter test id, a tests value and the number of tests
 * appeared, plus a map for extra named values. Nothing here validates or relates these fields.
 */
package com.calrimex.studyapp.new_comp.model;

import java.util.HashMap;
import java.util.Map;

public class Tested {

    /**
     * tests is kept as text, whereas testAppeared below is a boxed Integer that reads null until
     * it is set.
     */
    private String tests;
    private String chTestId;
    private String chapterTitle;
    private String chapterId;
    private Integer testAppeared;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public String getTests() {
        return tests;
    }

    public void setTests(String tests) {
        this.tests = tests;
    }

    public String getChTestId() {
        return chTestId;
    }

    public void setChTestId(String chTestId) {
        this.chTestId = chTestId;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public Integer getTestAppeared() {
        return testAppeared;
    }

    /**
     * The parameter is named tested, but its value is stored in testAppeared.
     */
    public void setTestAppeared(Integer tested) {
        this.testAppeared = tested;
    }

    /**
     * The live map is returned, and HashMap put overwrites duplicate names.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
