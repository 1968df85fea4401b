/*
 * Holds one subject card's values exactly as set; nothing is parsed, defaulted or checked, and the
 * public fields can be read or written directly as well as through the accessors.
 */
package com.calrimex.studyapp.dataset;

/**
 * Data holder for one subject card. All values are Strings as they arrive. The adapters parse
 * percent as a whole number, and btnBg and pngBg hold image URLs.
 */
public class Subject {

    /**
     * standardId, standardName and std are set separately, and nothing keeps them consistent with
     * each other.
     */
    public String standardId;
    public String standardName;
    public String std;
    public String status;
    public String subId;
    public String subName;
    public String btnBg;
    public String percent;
    public String pngBg;

    public void setStandardId(String standardId) {
        this.standardId = standardId;
    }

    public void setStandardName(String standardName) {
        this.standardName = standardName;
    }

    public void setStd(String std) {
        this.std = std;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public void setBtnBg(String btnBg) {
        this.btnBg = btnBg;
    }

    public String getPercent() {
        return percent;
    }

    /**
     * No format check happens here, so a value that is not a whole number is stored as is.
     */
    public void setPercent(String percent) {
        this.percent = percent;
    }

    public String getPngBg() {
        return pngBg;
    }

    public void setPngBg(String pngBg) {
        this.pngBg = pngBg;
    }
}
