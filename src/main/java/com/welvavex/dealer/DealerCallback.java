package com.welvavex.dealer;

/**
 * A screen that can open the dealer locator.
 */
public interface DealerCallback {

    /** @return the screen that shows dealers on a map */
    Class<?> getDealerActivity();
}
