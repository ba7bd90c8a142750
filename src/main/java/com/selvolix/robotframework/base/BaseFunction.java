package com.selvolix.robotframework.base;

import com.google.common.eventbus.EventBus;
import com.selvolix.jmix.logging.ILogger;
import com.selvolix.jmix.subscribe.function.FunctionCallFactoryImpl;
import com.selvolix.jmix.subscribe.function.IFunctionCall;
import com.selvolix.jmix.subscribe.function.IFunctionCallFactory;
import com.selvolix.jmix.subscribe.function.IFunctionCallResult;
import com.selvolix.jmix.subscribe.function.IFunctionCallResultListener;
import com.selvolix.mkv_wrappers.IMkv;
import com.selvolix.mkv_wrappers.IMkvFunction;
import com.selvolix.mkv_wrappers.impl.MkvImpl;
import com.selvolix.robotframework.base.event.FunctionReturnEvent;
import com.selvolix.robotframework.base.event.IEvent;
import com.selvolix.robotframework.exception.FailureException;
import com.selvolix.robotframework.expectation.IExpectationBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.TimeoutException;

/**
 * <pre>
 * Provides the basic functionality to call Mkv functions.
 *
 * This class helps with the following Mkv Function related tasks:
 * <ul>
 * <li>Calling an existing IMkv Function.</li>
 * <li>Calling an IMkv Function asynchronously.</li>
 * <li>Setting arguments on an IMkv Function.</li>
 * </ul>
 * </pre>
 */
public abstract class BaseFunction {

    private static final String LOGGER_KEY = "BaseFunction";

    /**
     * The IMkv Function source.
     */
    protected String source;

    /**
     * The IMkv Function name.
     */
    protected String name;

    /**
     * The function arguments.
     *
     * Note: the array contains the parameter names at even indexes and
     * the actual args at odd indexes, and is expected to contain user inputted
     * values, rather than native java types
     */
    protected Object[] params;

    /**
     * The function varargs arguments.
     */
    protected Object[] varargs;

    /**
     * The function typed varargs arguments.
     */
    protected Object[] typedVarArgs;

    private final ILogger logger;

    private final IFunctionCallFactory functionCallFactory;

    private final ISynchronousFunctionFactory synchronousFunctionFactory;

    /**
     * The expectations that will be checked after a function result has been
     * received.
     */
    protected final Collection<IExpectationBase> pendingExpectations;

    /**
     * Used by the arg setter.
     */
    private final IArgumentSetter argumentSetter;

    /**
     * The Mkv instance.
     */
    private final IMkv mkv;

    /**
     * The event bus used to exchange messages with other threads.
     */
    private final EventBus bus;

    /**
     * Waits for functions to be published or unpublished.
     */
    private final PublishObjectsNotifier publishNotifier;

    /**
     * Condition used to wait nowait function result.
     */
    protected final IBarrier noWaitFuncBarrier;

    /**
     * The time at which the nowait function was called.
     */
    protected long calledTime;

    /**
     * The time at which the function result was received.
     */
    protected long resultTime;

    /**
     * The last result received by the function call listeners.
     */
    protected IFunctionCallResult busFunctionResult;

    /**
     * The constructor.
     *
     * @param eventBus
     *            the event bus instance.
     * @param argumentSetter
     *            the argument setter instance.
     */
    public BaseFunction(final EventBus eventBus, final IArgumentSetter argumentSetter) {
        // Each instance built this way gets its own MkvImpl, call factory and logger.
        this(new MkvLibraryLogFactory().createLogger(), new FunctionCallFactoryImpl(), new MkvImpl(), argumentSetter,
            new SynchronousFunctionFactory(10), eventBus);
    }

    public BaseFunction(final ILogger logger, final EventBus eventBus, final IArgumentSetter argumentSetter) {
        this(logger, new FunctionCallFactoryImpl(), new MkvImpl(), argumentSetter, new SynchronousFunctionFactory(10),
            eventBus);
    }

    /**
     * The constructor.
     *
     * @param iFunctionCallFactory
     *            The Mkv IFunctionCallFactory instance.
     * @param mkv
     *            the Mkv instance.
     * @param iArgumentSetter
     *            the argument setter instance.
     * @param iSynchronousFunctionFactory
     *            the synchronous function factory instance.
     * @param eventBus
     *            the event bus instance.
     */
    protected BaseFunction(final IFunctionCallFactory iFunctionCallFactory, final IMkv mkv, final IArgumentSetter iArgumentSetter,
        final ISynchronousFunctionFactory iSynchronousFunctionFactory, final EventBus eventBus) {
        this(new MkvLibraryLogFactory().createLogger(), iFunctionCallFactory, mkv, iArgumentSetter,
            iSynchronousFunctionFactory, eventBus);
    }

    /**
     * The constructor.
     *
     * @param iFunctionCallFactory
     *            The Mkv IFunctionCallFactory instance.
     * @param mkv
     *            the Mkv instance.
     * @param iArgumentSetter
     *            the argument setter instance.
     * @param iSynchronousFunctionFactory
     *            the synchronous function factory instance.
     * @param eventBus
     *            the event bus instance.
     */
    protected BaseFunction(final ILogger logger, final IFunctionCallFactory iFunctionCallFactory, final IMkv mkv,
        final IArgumentSetter iArgumentSetter, final ISynchronousFunctionFactory iSynchronousFunctionFactory,
        final EventBus eventBus) {
        this.logger = logger;
        this.mkv = mkv;
        this.functionCallFactory = iFunctionCallFactory;
        this.argumentSetter = iArgumentSetter;
        this.synchronousFunctionFactory = iSynchronousFunctionFactory;
        this.bus = eventBus;
        this.publishNotifier = new PublishObjectsNotifier(mkv);
        this.calledTime = 0L;
        this.resultTime = 0L;
        this.busFunctionResult = null;
        this.pendingExpectations = new ArrayList<>();
        // There is one barrier per instance, and every nowait result releases it, so overlapping
        // nowait calls on one instance share it.
        this.noWaitFuncBarrier = new Barrier("BaseFunction");
    }

    /**
     * Calls the named function once it is published, waits for its result and
     * then calls {@link #clearDown()}.
     */
    protected IFunctionCallResult callFunction(final String name, final long timeoutInMillis) throws Exception {
        logger.key(LOGGER_KEY).action("Call Started")
            .token("Name", name)
            .token("VarArgs", Arrays.toString(varargs))
            .token("Timeout (ms)", timeoutInMillis).end();
        // This is checked before waiting for the function, so an odd count fails at once instead
        // of after the publish wait. ArgumentSetter reads params in pairs and would index past the
        // end.
        if (params.length % 2 != 0) {
            throw new FailureException("Function calls need an even number of parameters");
        }
        // The same timeout bounds both the publish wait and the call, so the worst case is about
        // twice as long: 5000 ms allows up to roughly 10000 ms.
        final IMkvFunction function = publishNotifier.waitIMkvFunctionIsPublished(name, timeoutInMillis);
        // Arguments are read from params and varargs as they stand now and set here, so a missing
        // required value fails before anything is sent.
        final IFunctionCall call = createFunctionCall(function);
        // The listener is added before the call is made, so the result is posted to the same bus
        // the synchronous function is created with.
        registerListener(call);
        final ISynchronousFunction syncFunction = synchronousFunctionFactory.create(call, bus);
        syncFunction.setTimeoutInMillis(timeoutInMillis);
        final IFunctionCallResult functionCallResult = syncFunction.call();
        logger.key(LOGGER_KEY).action("Call Completed")
            .token("Name", name)
            .token("Result Code", functionCallResult.getErrorCode())
            .token("Result Message", functionCallResult.getErrorMessage()).end();
        // This runs only when the call returns normally. An exception from any step above skips
        // clearDown.
        clearDown();
        return functionCallResult;
    }

    protected void waitPublish(final String name, final long timeoutInMillis) throws TimeoutException {
        logger.key(LOGGER_KEY).action("Wait Publish Started")
            .token("Name", name)
            .token("Timeout (ms)", timeoutInMillis).end();
        publishNotifier.waitIMkvFunctionIsPublished(name, timeoutInMillis);
        logger.key(LOGGER_KEY).action("Wait Publish Completed")
        .token("Name", name).end();
    }

    protected void waitUnpublish(final String name, final long timeoutInMillis) throws TimeoutException {
        logger.key(LOGGER_KEY).action("Wait Unpublish Started")
            .token("Name", name)
            .token("Timeout (ms)", timeoutInMillis).end();
        publishNotifier.waitIMkvFunctionIsUnpublished(name, timeoutInMillis);
        logger.key(LOGGER_KEY).action("Wait Unpublish Completed")
        .token("Name", name).end();
    }

    /**
     * Returns once the call is sent. The result arrives later through the listener below, which
     * stores it and releases noWaitFuncBarrier. clearDown is not called and nothing is posted to
     * the bus.
     */
    protected void callFunctionNoWait(final String name, final long timeoutInMillis) throws Exception {
        logger.key(LOGGER_KEY).action("No Wait Call Started")
            .token("Name", name)
            .token("VarArgs", Arrays.toString(varargs))
            .token("Timeout (ms)", timeoutInMillis).end();
        if (params.length % 2 != 0) {
            throw new FailureException("Function calls need an even number of parameters");
        }
        final IMkvFunction function = publishNotifier.waitIMkvFunctionIsPublished(name, timeoutInMillis);
        final IFunctionCall call = createFunctionCall(function);
        call.addListener(new IFunctionCallResultListener() {

            @Override
            public void onError(final IFunctionCallResult resultEvent) {
                // Errors and results are handled alike, so the waiter must inspect the stored
                // result to tell them apart. Both fields are set before the release.
                busFunctionResult = resultEvent;
                resultTime = System.currentTimeMillis();
                noWaitFuncBarrier.release();
            }

            @Override
            public void onResult(final IFunctionCallResult resultEvent) {
                busFunctionResult = resultEvent;
                resultTime = System.currentTimeMillis();
                noWaitFuncBarrier.release();
            }
        });
        // Taken just before the call, so resultTime - calledTime is the round trip: called at 1000
        // and answered at 1250 gives 250 ms.
        calledTime = System.currentTimeMillis();
        call.call();
        logger.key(LOGGER_KEY).action("No Wait Call Completed").token("Name", name).end();
    }

    private void registerListener(final IFunctionCall call) {
        call.addListener(new IFunctionCallResultListener() {
            @Override
            public void onResult(final IFunctionCallResult resultEvent) {
                // Stored before posting, so the result is kept even if building or posting the
                // event throws.
                busFunctionResult = resultEvent;
                try {
                    logger.key(LOGGER_KEY).high().action("Posting ")
                        .token("Result", resultEvent).end();
                    final IEvent event = new FunctionReturnEvent(resultEvent);
                    bus.post(event);
                } catch (final Exception e) {
                    // The exception is printed and not rethrown, so a failure here does not leave
                    // this listener.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(final IFunctionCallResult resultEvent) {
                busFunctionResult = resultEvent;
                // Unlike onResult, this posts the raw result rather than a FunctionReturnEvent, so
                // subscribers must accept the result's own type to see errors.
                bus.post(resultEvent);
            }

        });
    }

    private IFunctionCall createFunctionCall(final IMkvFunction function) {
        final IFunctionCall call = functionCallFactory.create(function);
        // params and varargs are read from the fields at this point, so subclasses must set them
        // before calling.
        argumentSetter.setArguments(function, call, params, varargs);
        return call;
    }

    /**
     * Throws a {@link FailureException} if the passed result is false.
     *
     * @param result
     *            the result which indicates whether to throw the exception.
     */
    public void throwExceptionOnTimeout(final boolean result) {
        // false is taken to mean the wait timed out.
        if (!result) {
            throw new FailureException("Test timed out; see above for failed expectations");
        }
    }

    /**
     * implemented by sub-classes.
     */
    public abstract void clearDown();

    /**
     * Only the name is shown, and a null name prints as {null}.
     */
    public String toString() {
        return "{" + name + "}";
    }
}
