/*
 * A holder with a setter for each field and no getters; readers use the public fields directly. A
 * new Course has every field null until its setter is called.
 */
package com.calrimex.studyapp.dataset;

/**
 * Data holder for one standard the student is registered for, as listed by CoursesActivity. All
 * values are Strings, set through setters with no checks.
 */
public class Course {

    public String standardId;
    public String boardId;
    public String standardName;
    /**
     * status is kept as received; nothing here checks it against a set of values.
     */
    public String status;
    public String studentId;
    public String name;
    public String city;
    public String location;
    public String school;
    public String phone;
    /**
     * Both dates are kept as the text received; nothing here parses or compares them.
     */
    public String expiryDate;
    public String startDate;
    public String type;

    public void setStandardId(String standardId) {
        this.standardId = standardId;
    }

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    public void setStandardName(String standardName) {
        this.standardName = standardName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setType(String type) {
        this.type = type;
    }
}
