/*
 * A BaseParser subclass with a no-argument constructor and an empty submit override.
 */
package com.welvavex.ag.nabu.logs.send;

import com.welvavex.ag.nabu.api.BaseParser;

public class DiagLogSender extends BaseParser {

    public DiagLogSender() {
    }

    /**
     * Does nothing.
     */
    @Override
    public void submit(String string) {
    }
}
