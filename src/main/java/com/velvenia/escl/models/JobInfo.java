/*
 * Holds one job's status read from XML: URI, UUID, age, image counts, state and state reasons.
 * Most elements sit in the sm namespace, Age in the escl one. State text goes through setJobState
 * and each reason through JobStateReasonAdapter, so both are stored as enums; toString prints
 * every field.
 */
package com.velvenia.escl.models;

import com.velvenia.escl.xml.JobStateReasonAdapter;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public class JobInfo {

    @XmlElement(namespace = "http://www.pwg.org/schemas/2010/12/sm", name = "JobUri")
    public String JobUri;

    @XmlElement(namespace = "http://www.pwg.org/schemas/2010/12/sm", name = "JobUuid")
    public String JobUuid;

    @XmlElement(namespace = "http://schemas.hp.com/imaging/escl/2011/05/03")
    public long Age;

    /**
     * Both counts are primitive ints and stay 0 when their elements are absent.
     */
    @XmlElement(namespace = "http://www.pwg.org/schemas/2010/12/sm")
    public int ImagesCompleted;

    @XmlElement(namespace = "http://www.pwg.org/schemas/2010/12/sm")
    public int ImagesToTransfer;

    public JobState JobState;

    /**
     * Read from a JobStateReasons wrapper of repeated JobStateReason elements, each converted by
     * JobStateReasonAdapter; starts empty rather than null.
     */
    @XmlElementWrapper(namespace = "http://www.pwg.org/schemas/2010/12/sm", name="JobStateReasons")
    @XmlElement(namespace = "http://www.pwg.org/schemas/2010/12/sm", name="JobStateReason")
    @XmlJavaTypeAdapter(JobStateReasonAdapter.class)
    public List<JobStateReason> JobStateReasons = new ArrayList<>();

    /**
     * The JobState element text arrives here; trim strips surrounding whitespace, so "
     * Completed\n" is parsed as "Completed", while a null argument throws NullPointerException.
     */
    @XmlElement(namespace = "http://www.pwg.org/schemas/2010/12/sm", name = "JobState")
    public void setJobState(String state) {
        this.JobState = JobState.fromString(state.trim());
    }

    @Override
    public String toString() {
        return "JobInfo{" +
                "Age=" + Age +
                ", ImagesCompleted=" + ImagesCompleted +
                ", ImagesToTransfer=" + ImagesToTransfer +
                ", JobState='" + JobState + '\'' +
                ", JobStateReasons=" + JobStateReasons +
                ", JobUri='" + JobUri + '\'' +
                ", JobUuid='" + JobUuid + '\'' +
                '}';
    }
}
