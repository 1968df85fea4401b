/*
 * Carries one attempted topic: its topic, chapter and subject ids, its name and a date-time kept
 * as a plain string, plus a map for extra named values. The fields start null and nothing here
 * parses or checks them.
 */
package com.calrimex.studyapp.new_comp.model;

import java.util.HashMap;
import java.util.Map;

public class AttemptedTopic {

    private String tpId;
    private String chId;
    private String subId;
    /**
     * Stored exactly as given; any date format depends on whoever fills it.
     */
    private String dateTime;
    private String topicName;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public String getTpId() {
        return tpId;
    }

    public void setTpId(String tpId) {
        this.tpId = tpId;
    }

    public String getChId() {
        return chId;
    }

    public void setChId(String chId) {
        this.chId = chId;
    }

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    /**
     * The live map is returned, so callers share it with this object.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * HashMap put replaces any earlier value stored under the same name.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
