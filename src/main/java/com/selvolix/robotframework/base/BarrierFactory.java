package com.selvolix.robotframework.base;

/**
 * Factory for {@link Barrier} instances.
 */
public final class BarrierFactory implements IBarrierFactory {

    /**
     * Every call returns a new barrier, and all of them have the label "Any".
     */
    @Override
    public IBarrier create() {
        return new Barrier("Any");
    }

}
