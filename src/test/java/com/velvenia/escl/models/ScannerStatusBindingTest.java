/*
 * Unmarshals an eSCL ScannerStatus document with JAXB and checks how its enum fields are bound.
 * Spaces around a value are ignored, a value the binding does not recognise becomes Unknown, and a
 * blank StateReasons element gives an empty list. It also checks that getJob finds a job listed by
 * its relative JobUri when given an absolute URL with that path.
 */
package com.velvenia.escl.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.Test;

/**
 * The eSCL status document as the scanner sends it, read into ScannerStatus and JobInfo.
 */
class ScannerStatusBindingTest {
    /**
     * Status with one job. StateReasons holds only a space, and the AdfState and JobState values
     * are padded with spaces, so the tests exercise trimming.
     */
    static final String STATUS = """
            <scan:ScannerStatus xmlns:scan="http://schemas.hp.com/imaging/escl/2011/05/03" xmlns:pwg="http://www.pwg.org/schemas/2010/12/sm">
              <pwg:Version>2.0</pwg:Version>
              <pwg:State>Processing</pwg:State>
              <pwg:StateReasons> </pwg:StateReasons>
              <scan:AdfState> ScannerAdfLoaded </scan:AdfState>
              <scan:Jobs>
                <scan:JobInfo>
                  <pwg:JobUri>/eSCL/ScanJobs/8d70d5b0</pwg:JobUri>
                  <pwg:JobUuid>8d70d5b0</pwg:JobUuid>
                  <scan:Age>3</scan:Age>
                  <pwg:ImagesCompleted>1</pwg:ImagesCompleted>
                  <pwg:ImagesToTransfer>1</pwg:ImagesToTransfer>
                  <pwg:JobState> Processing </pwg:JobState>
                  <pwg:JobStateReasons><pwg:JobStateReason>JobScanning</pwg:JobStateReason></pwg:JobStateReasons>
                </scan:JobInfo>
              </scan:Jobs>
            </scan:ScannerStatus>""";

    /**
     * Creates a new JAXBContext for ScannerStatus on each call and unmarshals the text. The cast
     * assumes the root element binds to ScannerStatus.
     */
    static ScannerStatus read(String xml) throws Exception {
        return (ScannerStatus) JAXBContext.newInstance(ScannerStatus.class).createUnmarshaller().unmarshal(new StringReader(xml));
    }

    @Test
    void readsTheStatesAndFindsAJobByItsAbsoluteUrl() throws Exception {
        ScannerStatus status = read(STATUS);
        assertEquals(ScannerState.Processing, status.State);
        // The element contains a single space, which must read as no reasons rather than as one
        // blank entry.
        assertTrue(status.StateReasons.isEmpty());
        assertEquals(AdfState.ScannerAdfLoaded, status.AdfState);
        // The document names the job by path only, yet getJob must still find it from a full URL
        // with scheme, host and port; orElseThrow fails the test if nothing matches.
        JobInfo job = status.getJob("http://127.0.0.1:8080/eSCL/ScanJobs/8d70d5b0").orElseThrow();
        assertEquals(JobState.Processing, job.JobState);
        assertEquals(3, job.Age);
        // One JobStateReason child inside the wrapper element gives a list of size 1.
        assertEquals(1, job.JobStateReasons.size());
    }

    @Test
    void readsAPaddedStateAndAnUnknownOneAsUnknown() throws Exception {
        // Edits the state text of the shared document. A padded Idle reads as Idle, while Paused,
        // not recognised by the binding, falls back to Unknown.
        assertEquals(ScannerState.Idle, read(STATUS.replace(">Processing</pwg:State>", "> Idle </pwg:State>")).State);
        assertEquals(ScannerState.Unknown, read(STATUS.replace(">Processing</pwg:State>", ">Paused</pwg:State>")).State);
    }
}
