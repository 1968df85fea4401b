/*
 * Exposes three values through getters only; with no setters or constructor in the class, the
 * fields stay null unless they are filled from outside it, for example by reflection.
 */
package com.calrimex.studyapp.new_comp.model;

/**
 * One subject with how many of its chapters were viewed. Both counts are strings, and LearnAdapter
 * parses them to work out a percentage.
 */
public class Learn {

    private String subName;
    private String totalViews;
    private String totalChapters;

    public String getSubName() {
        return subName;
    }

    public String getTotalViews() {
        return totalViews;
    }

    public String getTotalChapters() {
        return totalChapters;
    }
}
