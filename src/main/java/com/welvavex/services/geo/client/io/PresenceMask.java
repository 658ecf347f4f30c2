package com.welvavex.services.geo.client.io;

/**
 * The presence mask of a record: bit i (least significant first) tells whether the record's
 * field i was written. Each hasNextField() call consumes the next bit.
 */
public class PresenceMask {

    private final int mask;
    private int next = 0;

    public PresenceMask(int mask) {
        this.mask = mask;
    }

    /**
     * @return whether the next field in the record's order is present; false after 32 fields
     */
    public boolean hasNextField() {
        if (next >= 32) {
            return false;
        }
        boolean present = (mask & (1 << next)) != 0;
        next++;
        return present;
    }
}
