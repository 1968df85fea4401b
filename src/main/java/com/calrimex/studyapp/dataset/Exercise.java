package com.calrimex.studyapp.dataset;

/**
 * An exercise video of a chapter; it carries exactly the fields of a Lesson.
 */
public class Exercise extends Lesson {}
