/*
 * Turns the asynchronous transaction on an IMkvRecord into a blocking call. call clears a one-slot
 * queue, starts the transaction with this object as listener, and waits up to the timeout for
 * onResult to fill the slot; onResult also posts the same event on the EventBus. A timeout or an
 * interrupt becomes a FailureException; otherwise the result is returned after a completion log
 * entry.
 */
package com.selvolix.robotframework.base;

import com.google.common.eventbus.EventBus;
import com.selvolix.jmix.logging.ILogger;
import com.selvolix.mkv.MkvSupply;
import com.selvolix.mkv.events.MkvTransactionCallEvent;
import com.selvolix.mkv.events.MkvTransactionCallListener;
import com.selvolix.mkv.exceptions.MkvException;
import com.selvolix.mkv.helper.MkvSupplyUtils;
import com.selvolix.mkv_wrappers.IMkvRecord;
import com.selvolix.robotframework.base.event.TransactionReturnEvent;
import com.selvolix.robotframework.exception.FailureException;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public final class SynchronousTransaction implements ISynchronousTransaction,
		MkvTransactionCallListener {

	private static final String LOGGER_KEY = "SynchronousTransaction";
	private static final int DEFAULT_TRANS_CALL_TIMEOUT = 30000;
	private final ILogger logger;
	private long timeoutMillis;
	/**
	 * One slot matches one result per call; offer drops any extra result while the slot is full
	 * instead of blocking the callback.
	 */
	private final BlockingQueue<TransactionReturnEvent> queue;
	private final EventBus bus;
	private final IMkvRecord iRec;

	public SynchronousTransaction(IMkvRecord iRec, EventBus eventBus) {
		this(iRec, DEFAULT_TRANS_CALL_TIMEOUT, eventBus);
	}

	public SynchronousTransaction(IMkvRecord iRec, int timeout,
			EventBus eventBus) {
		this(new MkvLibraryLogFactory().createLogger(), iRec, timeout,
				eventBus);
	}

	public SynchronousTransaction(ILogger logger, IMkvRecord iRec, int timeout,
			EventBus eventBus) {
		this.logger = logger;
		this.iRec = iRec;
		this.timeoutMillis = timeout;
		this.bus = eventBus;
		this.queue = new ArrayBlockingQueue<TransactionReturnEvent>(1);
	}

	@Override
	public TransactionReturnEvent call(MkvSupply sup) throws MkvException {
		return this.call(sup, timeoutMillis);
	}

	/**
	 * Execute the transaction synchronously with a configurable timeout.
	 * 
	 * @param transactionCallTimeout
	 *            a timeout in milliseconds
	 */
	@Override
	public TransactionReturnEvent call(MkvSupply sup,
			long transactionCallTimeout) throws MkvException {
		logger.key(LOGGER_KEY).action("Transaction Started")
				.token("Record", iRec.getName())
				.token("Values", MkvSupplyUtils.toString(sup))
				.token("Timeout (ms)", transactionCallTimeout).end();
		// Discards a result left over from an earlier call that timed out, so it cannot be
		// returned as this call's result.
		queue.clear();
		// A result delivered before poll starts waits in the queue, so none is lost between
		// starting and waiting.
		iRec.transaction(sup, this);
		TransactionReturnEvent ret = null;
		boolean throwException = false;
		// Waiting for a response on the queue
		try {
			ret = queue.poll(transactionCallTimeout, TimeUnit.MILLISECONDS);
			if (ret == null) {
				// if no result is delivered within the specified timeout an
				// exception must be generated
				throwException = true;
			}
		} catch (InterruptedException e) {
			// An interrupt is reported the same way as a timeout.
			throwException = true;
		}

		if (throwException) {
			throw new FailureException(
					"Transaction call did not get a result in the specified timeout ("
							+ transactionCallTimeout + " ms)");
		} else {
			logger.key(LOGGER_KEY).action("Transaction Completed")
					.token("Record", iRec.getName()).end();
		}
		return ret;
	}

	@Override
	public void setTimeoutInMillis(long timeoutMillis) {
		// Applies to later one-argument calls; the two-argument call always uses its own timeout.
		this.timeoutMillis = timeoutMillis;
	}

	@Override
	public void onResult(MkvTransactionCallEvent event, byte code, String message) {
		TransactionReturnEvent evt = new TransactionReturnEvent(event, code,
				message);
		// Posted on the bus before it is queued, so bus subscribers also see results that arrive
		// after their caller has timed out.
		bus.post(evt);
		queue.offer(evt);
	}
}
