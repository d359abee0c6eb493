/*
 * Builds the options structure handed to the Windows spooler when registering for change
 * notifications. It requests only job notifications, for the given job field codes.
 */
package com.velvenia.print.winspool;

import com.sun.jna.platform.win32.Winspool.PRINTER_NOTIFY_OPTIONS;
import com.sun.jna.platform.win32.Winspool.PRINTER_NOTIFY_OPTIONS_TYPE;

public class NotifyOptionsBuilder {

    private static final short JOB_NOTIFY_TYPE = 1;
    private static final short STRUCTURE_VERSION = 2;

    private static PRINTER_NOTIFY_OPTIONS_TYPE.ByReference buildJobType(short[] jobFields) {
      PRINTER_NOTIFY_OPTIONS_TYPE.ByReference optionTypes = new PRINTER_NOTIFY_OPTIONS_TYPE.ByReference();
      optionTypes.Type = JOB_NOTIFY_TYPE;
      // Count must equal the number of field codes passed to setFields; an empty array yields an
      // entry with zero fields.
      optionTypes.Count = jobFields.length;
      optionTypes.setFields(jobFields);
      return optionTypes;
    }

    public static PRINTER_NOTIFY_OPTIONS buildNotifyOptions(short[] jobFields) {
      PRINTER_NOTIFY_OPTIONS options = new PRINTER_NOTIFY_OPTIONS();
      options.Flags = 0;
      // Count 1 matches the single type entry placed in pTypes; Flags 0 sets no option flags.
      options.Count = 1;
      options.pTypes = buildJobType(jobFields);
      return options;
    }
}
