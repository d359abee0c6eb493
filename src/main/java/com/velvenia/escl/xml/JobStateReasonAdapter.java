/*
 * Read-only adapter that trims element text and turns it into a JobStateReason; writing one back
 * throws, as inherited from UnmarshalOnlyAdapter.
 */
package com.velvenia.escl.xml;

import com.velvenia.escl.models.JobStateReason;

public class JobStateReasonAdapter extends UnmarshalOnlyAdapter<String, JobStateReason> {
    @Override
    public JobStateReason unmarshal(String v) throws Exception {
        return JobStateReason.fromString(v.trim());
    }
}
