/*
 * Wraps one remote function call for keyword use: it holds the source, name, separator and
 * parameters and queues expectations on the function's result. A one-shot expectation engine
 * checks those expectations, sharing the barrier and an event cache. The engine is registered on
 * the event bus at construction, and the Function itself is registered when a call starts.
 * Expectations are added before the call. The engine starts verifying only once a result is in:
 * right after functionCall returns, or, for a no-wait call, after executeChecks posts the returned
 * result as an event.
 */
package com.selvolix.robotframework.keywords2;

import com.google.common.base.Joiner;
import com.google.common.eventbus.EventBus;
import com.selvolix.jmix.logging.ILogger;
import com.selvolix.jmix.subscribe.function.IFunctionCallResult;
import com.selvolix.robotframework.application.EventCache;
import com.selvolix.robotframework.application.IEventCache;
import com.selvolix.robotframework.base.Barrier;
import com.selvolix.robotframework.base.BaseFunction;
import com.selvolix.robotframework.base.IArgumentSetter;
import com.selvolix.robotframework.base.IBarrier;
import com.selvolix.robotframework.base.MkvLibraryLogFactory;
import com.selvolix.robotframework.base.event.FunctionReturnEvent;
import com.selvolix.robotframework.base.event.IEvent;
import com.selvolix.robotframework.exception.FailureException;
import com.selvolix.robotframework.expectation.FunctionResultExpectation;
import com.selvolix.robotframework.expectation.FunctionReturnExpectation;
import com.selvolix.robotframework.expectation.FunctionVerifyLikeResultExpectation;
import com.selvolix.robotframework.expectation.FunctionVerifyResultCodeExpectation;
import com.selvolix.robotframework.expectation.IExpectationBase;
import com.selvolix.robotframework.expectation.OneShotBlockingExpectationEngine;

import java.util.Arrays;
import java.util.concurrent.TimeoutException;

public class Function extends BaseFunction {
	private final static String LOGGER_KEY="Function";
	private final ILogger logger;
	
	/**
	 * Defaults to ten seconds and is used for calls and publish waits. setTimeoutInMillis also
	 * hands each new value to the expectation engine.
	 */
	private long timeoutInMillis = 10000;
	private final EventBus bus;
	private final String separator;

	private final OneShotBlockingExpectationEngine expectationEngine;
	private final IBarrier barrier;
	private final IEventCache cache;
	
	/**
	 * Taken from the static seqId counter at construction, so the first Function created gets 0,
	 * the next gets 1, and so on.
	 */
	private final int id;
	private static int seqId = 0;
	
	public Function(String source, String name, String separator, IArgumentSetter argumentSetter, Object... args) {
		this(new Barrier(name), new EventBus(), source, name, separator, argumentSetter, args);		
	}
	
	public Function(IBarrier pBarrier, EventBus eventBus, String source, String name, String separator, IArgumentSetter argumentSetter, Object... args) {
		this(new MkvLibraryLogFactory().createLogger(), pBarrier, eventBus, source, name, separator, argumentSetter, args);
	}

	public Function(ILogger logger, IBarrier pBarrier, EventBus eventBus, String source, String name, String separator, IArgumentSetter argumentSetter, Object... args) {		
		super(eventBus, argumentSetter);
		this.logger = logger;
		this.source = source;
		this.name = name;
		this.separator = separator;
		this.params = args;
		this.barrier = pBarrier;			
		this.bus = eventBus;
		this.cache = new EventCache();
		this.expectationEngine = new OneShotBlockingExpectationEngine(pBarrier, cache);		
		id = seqId ++;
		bus.register(expectationEngine);

		// Renders the parameters for the log; for example, params 1 and "x" give "{1, x}", with no
		// separator after the last one.
		String funcArgs = "{";
		for (int i=0; i < params.length; i++) {
			funcArgs = funcArgs + params[i];
			if (i<params.length-1) {
				funcArgs = funcArgs +", ";
			}
		}
		funcArgs = funcArgs + "}";
		logger.key(LOGGER_KEY).action("Function Defined").
		token("Name",source+separator+name).
		token("Args",funcArgs).
		end();
	}
	
	public int getId() {
		return id;
	}
	
	public IFunctionCallResult functionCall() throws Exception {
		bus.register(this);

		// The full name called is source, separator and name joined; for example, "S", "_" and "F"
		// give "S_F".
		IFunctionCallResult functionCallResult = callFunction(source+separator+name, timeoutInMillis);
		
		// Verification is switched on only after the call has returned, so expectations queued
		// earlier are checked against this call's result.
		expectationEngine.setDoVerifications(true);
		
		return functionCallResult;
	}
	
	public void noWaitFunctionCall() throws Exception {
		bus.register(this);

		callFunctionNoWait(source+separator+name, timeoutInMillis);		
	}	
	
	public void functionVerifyResults(String... args) {
	
		// Arguments are name and value pairs; for example, "Price","10","Qty","5" make two
		// expectations. An odd count is rejected before any expectation is added.
		if (args.length % 2 != 0) {
			throw new IllegalArgumentException("Expected results must be defined using key-value pairs.");
		} 
		for (int i=0; i<args.length; i=i+2) {
			IExpectationBase base = new FunctionResultExpectation(args[i],args[i+1]);
	    	pendingExpectations.add(base);
	    	// Unlike the other verify methods, this one reaches the engine by posting on the bus
	    	// rather than by calling handleExpectationAdd.
	    	bus.post(base);
		}
	}

	public void functionVerifyReturn(String pCode, String pMessage) {
		logger.key(LOGGER_KEY).action("Return Expectation Added").
		token("Code",pCode).token("Message",pMessage).
		end();
		
		// pCode must be decimal integer text, because Integer.valueOf throws NumberFormatException
		// otherwise.
		IExpectationBase base = new FunctionReturnExpectation(Integer.valueOf(pCode), pMessage);
    	pendingExpectations.add(base);
    	expectationEngine.handleExpectationAdd(base);
	}

	public void functionVerifyLikeResult(String likeResult) {
		logger.key(LOGGER_KEY).action("Verify Like Result Expectation Added").
		token("LikeResultToVerify",likeResult).
		end();
		
		IExpectationBase base = new FunctionVerifyLikeResultExpectation(likeResult);
    	pendingExpectations.add(base);
    	expectationEngine.handleExpectationAdd(base);
	}

	public void functionVerifyRetCode(int code) {
		logger.key(LOGGER_KEY).action("Verify Ret Code Expectation Added").
		token("CodeToVerify",code).
		end();
		
		IExpectationBase base = new FunctionVerifyResultCodeExpectation(code);
    	pendingExpectations.add(base);
    	expectationEngine.handleExpectationAdd(base);
	}

	public void waitUnpublish() throws TimeoutException {

		logger.key(LOGGER_KEY).action("Waiting For").token("Event","UNPUBLISH").
		token("On Object",name).end();
		waitUnpublish(source+separator+name, timeoutInMillis);
	}

	public void waitPublish() throws TimeoutException {

		logger.key(LOGGER_KEY).action("Waiting For").
		token("Event","PUBLISH").token("On Object",name).
		end();
		waitPublish(source+separator+name, timeoutInMillis);
	}
	
	public void functionSetVarArgs(Object... args) {
		logger.key(LOGGER_KEY).action("Saving").
		token("VarArgs",Joiner.on(',').join(args)).
		end();		
		varargs = args;
	}

	public void setTimeoutInMillis(long timeout) {
		this.timeoutInMillis = timeout;
		expectationEngine.setTimeOut(timeout);
	}
	
	public IFunctionCallResult executeChecks() throws Exception {
		boolean throwException = false;

		// This is the time left since the call started. For example, a 10000 ms timeout with the
		// call made 4000 ms ago leaves 6000 ms to wait on the barrier.
		long remaining = timeoutInMillis - (System.currentTimeMillis() - calledTime);
		if (busFunctionResult == null && remaining > 0) {
			try {
				noWaitFuncBarrier.await(remaining);
			} catch (InterruptedException e) {
				throwException = true;
			}									
		}

		// Fails when no result arrived, when the result came more than the timeout after the call,
		// or when the wait was interrupted.
		throwException |= (busFunctionResult == null || (resultTime - calledTime > timeoutInMillis));
				
		if (throwException) {
			String msg = "Function call did not get a result in the specified timeout (" + timeoutInMillis + " ms)";
			logger.key(LOGGER_KEY).action("Function Call Timeout Occured").
			token("Exception Message",msg).end();
			throw new FailureException(msg);
		}
		
		// The bus delivers this event to its subscribers, the engine among them, before
		// verification is switched on in the next step.
		IEvent event = new FunctionReturnEvent(busFunctionResult);

		bus.post(event);
		expectationEngine.setDoVerifications(true);

		return busFunctionResult;
	}

	@Override
	public void clearDown() {
	}

	@Override
	public String toString() {
		return "{Source=" + source + 
				", Separator=" + separator +
				", Name=" + name +
				", Params=" + Arrays.toString(params) + 
				", VarArgs=" + Arrays.toString(varargs) + 
				", Timeout (ms)=" + timeoutInMillis + "}"; 
	}
}
