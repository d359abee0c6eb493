/*
 * Converts one raw spooler notification entry into a typed job update; UpdateEmitter applies it to
 * each entry it receives.
 */
package com.velvenia.print.winspool;

import com.velvenia.print.winspool.api.JobUpdate;
import com.sun.jna.platform.win32.Winspool.PRINTER_NOTIFY_INFO_DATA;

public interface UpdateBuilder<UpdateType extends JobUpdate<?>> {

    UpdateType build(PRINTER_NOTIFY_INFO_DATA data);

}
