package com.jaldevex.paipai.encode;

/**
 * Formatter interface.
 */
interface Formatter {
    /**
     * Format some text.
     *
     * @param input input
     * @return formatted string
     */
    String format(String input);
}
