/*
 * Produces a new IBarrier on each create call.
 */
package com.selvolix.robotframework.base;

public interface IBarrierFactory {
    IBarrier create();
}
