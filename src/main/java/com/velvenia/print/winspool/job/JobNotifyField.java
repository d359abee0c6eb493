/*
 * Maps the Win32 job notify field codes 0 to 23 to constants, each tagged with where its value
 * sits in the notify data; getFieldType turns a code back into its constant.
 */
package com.velvenia.print.winspool.job;

import com.velvenia.print.winspool.NotifyField;

import java.util.EnumSet;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public enum JobNotifyField implements NotifyField {
    PRINTER_NAME(0, DataSource.DATA),
    MACHINE_NAME(1, DataSource.DATA),
    PORT_NAME(2, DataSource.DATA),
    USER_NAME(3, DataSource.DATA),
    NOTIFY_NAME(4, DataSource.DATA),
    DATATYPE(5, DataSource.DATA),
    PRINT_PROCESSOR(6, DataSource.DATA),
    PARAMETERS(7, DataSource.DATA),
    DRIVER_NAME(8, DataSource.DATA),
    DEVMODE(9, DataSource.DATA),
    /**
     * Numeric fields such as STATUS, the times and the page and byte counts are tagged ADW_DATA,
     * matching the Win32 union member that carries numbers; the string fields use DATA.
     */
    STATUS(10, DataSource.ADW_DATA),
    STATUS_STRING(11, DataSource.DATA),
    SECURITY_DESCRIPTOR(12, DataSource.NOT_SUPPORTED),
    DOCUMENT(13, DataSource.DATA),
    PRIORITY(14, DataSource.ADW_DATA),
    POSITION(15, DataSource.ADW_DATA),
    SUBMITTED(16, DataSource.DATA),
    START_TIME(17, DataSource.ADW_DATA),
    UNTIL_TIME(18, DataSource.ADW_DATA),
    TIME(19, DataSource.ADW_DATA),
    TOTAL_PAGES(20, DataSource.ADW_DATA),
    PAGES_PRINTED(21, DataSource.ADW_DATA),
    TOTAL_BYTES(22, DataSource.ADW_DATA),
    BYTES_PRINTED(23, DataSource.ADW_DATA);

    /**
     * Built from every constant at class load; Collectors.toMap throws on a duplicate code, so
     * codes must stay unique.
     */
    private static final Map<Short, JobNotifyField> flagMap =
            EnumSet.allOf(JobNotifyField.class).stream()
                    .collect(Collectors.toMap(field -> field.value, Function.identity()));

    private final short value;
    private final DataSource dataSource;

    JobNotifyField(int value, DataSource dataSource) {
        this.value = (short) value;
        this.dataSource = dataSource;
    }

    /**
     * Returns null for a code outside 0 to 23; for example, 10 gives STATUS.
     */
    public static JobNotifyField getFieldType(short fieldValue) {
        return flagMap.get(fieldValue);
    }

    @Override
    public short getValue() {
        return value;
    }

    @Override
    public DataSource getDataSource() {
        return dataSource;
    }
}
