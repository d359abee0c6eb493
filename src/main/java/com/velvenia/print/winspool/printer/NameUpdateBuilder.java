package com.velvenia.print.winspool.printer;

import com.velvenia.print.winspool.UpdateBuilder;
import com.velvenia.print.winspool.job.update.NameUpdate;
import com.sun.jna.Native;
import com.sun.jna.platform.win32.Winspool;

public class NameUpdateBuilder implements UpdateBuilder<NameUpdate> {

    @Override
    public NameUpdate build(Winspool.PRINTER_NOTIFY_INFO_DATA update) {
        // The name travels in the notification buffer, not in the numeric fields.
        String documentName = convertNameString(update.NotifyData.Data);
        return new NameUpdate(update.Id, documentName);
    }

    private String convertNameString(Winspool.NOTIFY_DATA_DATA data) {
        // cbBuf counts bytes, so the buffer holds cbBuf / WCHAR_SIZE chars; Native.toString stops
        // at the first NUL, so trailing padding is dropped.
        String dataString = Native.toString(data.pBuf.getCharArray(0, data.cbBuf / Native.WCHAR_SIZE));
        // Keeps only the text after the last '|'; with no '|' lastIndexOf gives -1, so the start
        // is 0 and the whole string is kept.
        int idStartIndex = dataString.lastIndexOf("|") + 1;

        return dataString.substring(idStartIndex);
    }
}
