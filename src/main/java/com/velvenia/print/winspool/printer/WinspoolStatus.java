/*
 * Names the bit positions of the spooler's printer status bitfield; each constant stores a
 * single-bit mask. isSetIn tests that bit in a flags int. toString shows the mask in binary, so
 * PRINTING prints as PRINTING:0b10000000000.
 */
package com.velvenia.print.winspool.printer;

enum WinspoolStatus {
    /*
     * Known Winspool statuses with their bit positions in the status bitfield.
     */
    PAUSED(0),
    ERROR(1),
    PENDING_DELETION(2),
    PAPER_JAM(3),
    PAPER_OUT(4),
    MANUAL_FEED(5),
    PAPER_PROBLEM(6),
    OFFLINE(7),
    IO_ACTIVE(8),
    BUSY(9),
    PRINTING(10),
    OUTPUT_BIN_FULL(11),
    NOT_AVAILABLE(12),
    WAITING(13),
    PROCESSING(14),
    INITIALIZING(15),
    WARMING_UP(16),
    TONER_LOW(17),
    NO_TONER(18),
    PAGE_PUNT(19),
    USER_INTERVENTION(20),
    OUT_OF_MEMORY(21),
    DOOR_OPEN(22),
    SERVER_UNKNOWN(23),
    POWER_SAVE(24),
    SERVER_OFFLINE(25),
    DRIVER_UPDATE_NEEDED(26);

    private final int mask;

    WinspoolStatus(int position) {
        // The position must stay between 0 and 30, so the shift yields one positive bit; all
        // positions used here run from 0 to 26.
        this.mask = 1 << position;
    }

    public boolean isSetIn(int flags) {
        // Other bits in flags are ignored; only this constant's bit matters.
        return (flags & mask) == mask;
    }

    @Override
    public String toString() {
        return String.format("%s:0b%s", name(), Integer.toBinaryString(mask));
    }
}
