/*
 * Model of a scanner status document, filled by unmarshalling a root ScannerStatus element.
 * Version and Jobs bind straight to fields. State, StateReasons and AdfState go through setters
 * that trim the text and convert it to enums. getJob then looks up a JobInfo by URL: the URL and
 * each JobUri are parsed and passed through URIUtils.withoutSchemeAndAuthority, and the two
 * results must be equal.
 */
package com.velvenia.escl.models;

import com.velvenia.escl.xml.Schemas;
import com.velvenia.utils.URIUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.tinylog.Logger;

import static com.velvenia.escl.xml.Schemas.PWG;

/**
 * Example:
 * {@literal
 * <scan:ScannerStatus>
 * <scan:Version>2.0</scan:Version>
 * <pwg:State>Processing</pwg:State>
 * <pwg:StateReasons>None</pwg:StateReasons>
 * <scan:AdfState>ScannerAdfEmpty</scan:AdfState>
 * <scan:Jobs>
 * <scan:JobInfo>
 * <pwg:JobUri>/eSCL/ScanJobs/8d70d5b0-726a-11e3-9531-2c44fdd7bf73</pwg:JobUri>
 * <pwg:JobUuid>8d70d5b0-726a-11e3-9531-2c44fdd7bf73</pwg:JobUuid>
 * <scan:JobUrl>/eSCL/ScanJobs/8d70d5b0-726a-11e3-9531-2c44fdd7bf73/NextDocument</scan:JobUrl>
 * <scan:JobCancelUrl>/eSCL/ScanJobs/8d70d5b0-726a-11e3-9531-2c44fdd7bf73/DeviceCancel</scan:JobCancelUrl>
 * <pwg:AgeOfJob>1</pwg:AgeOfJob>
 * <pwg:ImagesCompleted>0</pwg:ImagesCompleted>
 * <pwg:ImagesToTransfer>0</pwg:ImagesToTransfer>
 * <pwg:JobState>Processing</pwg:JobState>
 * <pwg:JobStateReasons>
 * <pwg:JobStateReason>JobScanning</pwg:JobStateReason>
 * </pwg:JobStateReasons>
 * </scan:JobInfo>
 * </scan:Jobs>
 * </scan:ScannerStatus>
 * }
 */
@XmlRootElement(name = "ScannerStatus", namespace = Schemas.SCAN)
public class ScannerStatus {
    @XmlElement(namespace = PWG)
    public String Version;
    /**
     * Created up front so getJob can stream it even when the Jobs wrapper is absent; each JobInfo
     * child adds one entry.
     */
    @XmlElementWrapper(name = "Jobs", namespace = Schemas.SCAN)
    @XmlElement(name = "JobInfo", namespace = Schemas.SCAN)
    public List<JobInfo> Jobs = new ArrayList<>();
    /**
     * State, StateReasons and AdfState are filled through the annotated setters below, which
     * convert the raw element text.
     */
    public ScannerState State;
    /**
     * Starts empty rather than null, so it is never null even when no StateReasons element
     * appears.
     */
    public Optional<ScannerStateReason> StateReasons = Optional.empty();
    public AdfState AdfState;

    /**
     * Trimmed like AdfState; a state name outside the enum becomes Unknown.
     */
    @XmlElement(name = "State", namespace = PWG)
    public void setState(String state) {
        // JAXB calls this only when a State element exists; otherwise State stays null.
        this.State = ScannerState.fromString(state.trim());
    }

    @XmlElement(name = "StateReasons", namespace = PWG)
    public void setStateReasons(String stateReasons) {
        stateReasons = stateReasons.trim();
        // A whitespace-only element trims to empty and gives Optional.empty(), not a parsed
        // reason.
        if (stateReasons.isEmpty()) {
            this.StateReasons = Optional.empty();
        } else {
            this.StateReasons = Optional.of(ScannerStateReason.fromString(stateReasons));
        }
    }

    @XmlElement(name = "AdfState", namespace = Schemas.SCAN)
    public void setAdfState(String adfState) {
        this.AdfState = AdfState.fromString(adfState.trim());
    }

    /**
     * Returns empty either when url fails to parse or when no job's JobUri matches it.
     */
    public Optional<JobInfo> getJob(String url) {
        return parseUri(url).flatMap(this::getJob);
    }

    private Optional<JobInfo> getJob(URI uri) {
        // A JobUri that fails to parse counts as no match; if several jobs match, findAny may
        // return any of them.
        return Jobs.stream()
                .filter(info ->
                        parseUri(info.JobUri).map(jobUri -> jobUri.equals(uri)).orElse(false)
                )
                .findAny();
    }

    private Optional<URI> parseUri(String uriString) {
        // Logging the error and returning empty keeps the checked URISyntaxException out of
        // getJob's stream lambda.
        try {
            URI uri = new URI(uriString);
            return Optional.of(URIUtils.withoutSchemeAndAuthority(uri));
        } catch (URISyntaxException e) {
            Logger.error(e);
            return Optional.empty();
        }
    }

    @Override
    public String toString() {
        return "ScannerStatus{" +
                "Jobs=" + Jobs +
                ", State='" + State + '\'' +
                ", StateReasons=" + StateReasons +
                ", Version='" + Version + '\'' +
                ", AdfState='" + AdfState + '\'' +
                '}';
    }
}
