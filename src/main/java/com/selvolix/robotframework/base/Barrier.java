package com.selvolix.robotframework.base;

import com.selvolix.jmix.logging.ILogger;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <pre>
 * A basic barrier implementation.
 *
 * It is initialized with 0 permits, which means that it cannot be released
 * before it is acquired (i.e. the last operation on a barrier must be
 * <code>acquire</code> and not <code>release</code>). WARNING calling
 * <code>release</code> before <code>acquire<code> WILL LEAD TO UNEXPECTED BEHAVIOUR.
 *
 * Timed-out acquisitions are not treated as exceptions, but rather return a
 * boolean value. Interrupts are interpreted as the barrier being released, and
 * <code>true</code> is returned, but this is expected not to happen.
 *
 * All locks are not re-entrant/re-entrable. Concurrently acquiring or releasing
 * a barrier from multiple threads is unsupported.
 * </pre>
 */
public final class Barrier implements IBarrier {
    private static final String LOGGER_KEY = "Barrier";
    private static final AtomicInteger ids = new AtomicInteger();
    private final int id;
    private final ILogger logger;
    private final Semaphore semaphore;
    private String owner;

    /**
     * Starts with zero permits, so await blocks until some thread calls release.
     */
    public Barrier(final String owner) {
        this(owner, new Semaphore(0), new MkvLibraryLogFactory().createLogger());
    }

    Barrier(final String owner, final Semaphore pSemaphore, final ILogger logger) {
        this.semaphore = pSemaphore;
        this.owner = owner;
        this.logger = logger;
        // Ids are unique within the JVM and only tell barriers apart in the log.
        id = ids.incrementAndGet();
        logger.key(LOGGER_KEY).high().action("Barrier created")
            .token("Id", id).
            token("Owner", owner).end();
    }

    @Override
    public void release() {
	// Permits are logged before the release, so the logged value is one less than the count
	// afterwards.
	logger.key(LOGGER_KEY).high().action("Barrier released")
	.token("Id", id).
	token("Owner", owner).
	token("Permits", semaphore.availablePermits()).
	token("Thread", Thread.currentThread().getName()).end();
        // A release with no waiter leaves a permit behind. The next await then returns at once.
        semaphore.release();
    }

    @Override
    public boolean await(final long time) throws InterruptedException {
	logger.key(LOGGER_KEY).high().action("Waiting on barrier")
	.token("Id", id).
	token("Owner", owner).
	token("Permits", semaphore.availablePermits()).
	token("Thread", Thread.currentThread().getName()).end();
	// Elapsed time feeds only the log lines; it never changes the result.
	final long  start = System.currentTimeMillis();
        boolean releasedBeforeTimeout;
        try {
	    // Success consumes one permit, so each release satisfies exactly one await. A zero or
	    // negative time does not wait.
	    releasedBeforeTimeout = semaphore.tryAcquire(time, TimeUnit.MILLISECONDS);
        } catch (final InterruptedException e) {
	    // An interrupt is reported as a release and returns true, as the class comment states.
	    releasedBeforeTimeout = true;
	}
	final long stop = System.currentTimeMillis();
	final long elapsed = stop - start;
	if (!releasedBeforeTimeout) {
	    logger.key(LOGGER_KEY).high().action("Barrier timed out")
	    .token("Elapsed time (ms)", elapsed).
	    token("Id", id).
	    token("Owner", owner).
	    token("Permits", semaphore.availablePermits()).
	    token("Thread", Thread.currentThread().getName()).end();
	} else {
	    logger.key(LOGGER_KEY).high().action("Barrier acquired")
	    .token("Elapsed time (ms)", elapsed).
	    token("Id", id).
	    token("Owner", owner).
	    token("Permits", semaphore.availablePermits()).
	    token("Thread", Thread.currentThread().getName()).end();
	}
        return releasedBeforeTimeout;
    }

    @Override
    public String toString() {
        return "Barrier {owner=" + owner + "}";
    }

}
