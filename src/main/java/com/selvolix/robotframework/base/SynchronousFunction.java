package com.selvolix.robotframework.base;

import com.google.common.eventbus.EventBus;
import com.selvolix.jmix.logging.ILogger;
import com.selvolix.jmix.subscribe.function.IFunctionCall;
import com.selvolix.jmix.subscribe.function.IFunctionCallResult;
import com.selvolix.jmix.subscribe.function.IFunctionCallResultListener;
import com.selvolix.mkv.exceptions.MkvException;
import com.selvolix.robotframework.exception.FailureException;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Encapsulates the basic functionalities needed to execute a function synchronously.
 */
public final class SynchronousFunction implements ISynchronousFunction, IFunctionCallResultListener {

    private static final String LOGGER_KEY = "SynchronousFunction";
    private static final int DEFAULT_FUNCTION_CALL_TIMEOUT = 30000;
    private final ILogger logger;
    private long timeoutMillis;
    private String timeoutUnit;
    /**
     * Capacity 1, so each call keeps only the first result delivered. Because offer does not
     * block, any later result is dropped.
     */
    private final BlockingQueue<IFunctionCallResult> queue;
    private final IFunctionCall function;
    private final EventBus bus;
    
    /**
     * Contructs the synchronous function with the default timeout.
     */
    public SynchronousFunction(IFunctionCall wrappedFunction, EventBus eventBus) {
        this(wrappedFunction,DEFAULT_FUNCTION_CALL_TIMEOUT,eventBus);
    }
    
    /**
     * Contructs the synchronous function.
     * @param wrappedFunction an asynchronous function that will be executed synchronously
     * @param timeOut error timeout in milliseconds to wait on JMX response.
     */
    public SynchronousFunction(IFunctionCall wrappedFunction, int timeOut, EventBus eventBus) {
    	this(new MkvLibraryLogFactory().createLogger(),wrappedFunction,timeOut,eventBus);
    }
    
    public SynchronousFunction(ILogger logger, IFunctionCall wrappedFunction, int timeOut, EventBus eventBus) {
        this.logger = logger;
        this.function = wrappedFunction;
        this.timeoutMillis = timeOut;
        this.bus = eventBus;
        this.queue= new ArrayBlockingQueue<IFunctionCallResult>(1);
    }
    
    /**
     * Execute the function synchronously.
     */
    @Override
    public IFunctionCallResult call() throws MkvException {
        return call(timeoutMillis);
    }
    
    /**
     * Execute the function synchronously with a configurable timeout.
     * @param functionCallTimeout a timeout in milliseconds
     */
    @Override
    public IFunctionCallResult call(long functionCallTimeout) throws MkvException {
        // Clearing removes a result that arrived after an earlier call had already timed out, so
        // it is not returned as this call's answer.
        queue.clear();
        // The listener is attached before the call starts, so a result delivered at once still
        // reaches the queue.
        function.addListener(this);
        function.call();
        IFunctionCallResult ret = null;
        boolean throwException = false;
        //Waiting for a response on the queue
        try {
            // Waits at most functionCallTimeout ms. poll returns null when that time runs out.
            ret = queue.poll(functionCallTimeout, TimeUnit.MILLISECONDS);
            if (ret == null) {
                // if no result is delivered within the specified timeout an exception must be generated
                throwException = true;
            }
        } catch (InterruptedException e) {
            // An interrupt is reported the same way as a timeout.
            throwException = true;
        }
             
        if (throwException) {
            final String msg = "Function call did not get a result in the specified timeout (" + functionCallTimeout + " ms)";
            logger.key(LOGGER_KEY).action("Function Call Timeout Occured")
                    .token("Exception Message", msg)
                    .end();
            throw new FailureException(msg);
        }
        return ret;
    }

    /**
     * Implementation of the {@code IFunctionCallResultListener} interface.
     */
    @Override
    public void onResult(IFunctionCallResult resultEvent) {
        logger.key(LOGGER_KEY).action("Function Call Closed")
                .token("Result Code",resultEvent.getErrorCode())
                .token("Result Message",resultEvent.getErrorMessage())
                .end();
        
        // offer never blocks the thread delivering the result.
        queue.offer(resultEvent);
    }
    
    @Override
    public void onError(IFunctionCallResult resultEvent) {
        // Errors fill the same slot as results, so call returns them instead of throwing. The
        // caller has to check isError.
        queue.offer(resultEvent);
    }

	@Override
	public void setTimeoutInMillis(long timeoutMillis) {
		// Applies to later call() invocations without an argument. call(long) uses its own
		// argument instead.
		this.timeoutMillis = timeoutMillis;
	}
}
