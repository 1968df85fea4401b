/*
 * Everything except getName, including the name field it returns, comes from Course.
 */
package com.calrimex.studyapp.dataset;

/**
 * A Course row as the home screen keeps it: the same fields, plus getName for the greeting.
 */
public class SubjectList extends Course {

    public String getName() {
        return name;
    }
}
