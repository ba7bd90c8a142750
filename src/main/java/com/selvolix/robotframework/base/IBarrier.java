/*
 * Barrier whose await reports whether release came before the timeout in milliseconds.
 */
package com.selvolix.robotframework.base;

public interface IBarrier {

    boolean await(final long timeoutMs) throws InterruptedException;

    void release();
}
