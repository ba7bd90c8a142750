/*
 * Sends a synchronous transaction to a published record. Callers set field values as flat
 * name/value pairs with transactionSetFieldsValues. callTransaction checks that the pair count is
 * even and looks up the record through the IMkv publish manager. createSupply then turns the pairs
 * into an MkvSupply for the record's type. A fresh synchronous transaction is created from the
 * factory with the shared event bus, and its timeout is set before the call. The return event's
 * code, message and call event are packed into a TransactionCallResult.
 */
package com.selvolix.robotframework.base;

import com.google.common.eventbus.EventBus;
import com.selvolix.jmix.logging.ILogger;
import com.selvolix.mkv.MkvSupply;
import com.selvolix.mkv.helper.MkvSupplyBuilder;
import com.selvolix.mkv_wrappers.IMkv;
import com.selvolix.mkv_wrappers.IMkvType;
import com.selvolix.mkv_wrappers.impl.MkvImpl;
import com.selvolix.robotframework.base.event.TransactionReturnEvent;
import com.selvolix.robotframework.exception.FailureException;
import com.selvolix.robotframework.expectation.IExpectationBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public abstract class BaseTransaction {

    /**
     * Key that tags every log entry this class writes.
     */
    private static final String LOGGER_KEY = "BaseTransaction";

    protected String source;
    protected String name;
    /**
     * Flat name/value array: even slots hold field names (cast to String), odd slots hold their
     * values; it is read on every callTransaction.
     */
    protected Object params[];
    protected Object varargs[];
    protected Object typedVarArgs[];

    /**
     * Creates a new synchronous transaction for each call, bound to the looked-up record and the
     * bus.
     */
    private final ISynchronousTransactionFactory synchronousTransactionFactory;

    /**
     * Starts empty in the constructor and is exposed to subclasses; this class never reads it.
     */
    protected final Collection<IExpectationBase> pendingExpectations;
    private final IMkv mkv;
    private final EventBus bus;
    private final ILogger logger;

    public BaseTransaction(final EventBus eventBus, final IArgumentSetter argumentSetter) {
        // Default wiring: a new MkvImpl and a SynchronousTransactionFactory built with 10, then
        // the constructor that creates the logger.
        this(new MkvImpl(), new SynchronousTransactionFactory(10), eventBus);
    }
    
    protected BaseTransaction(final IMkv mkv, final ISynchronousTransactionFactory iSynchronousTransactionFactory, final EventBus eventBus) {
        this(new MkvLibraryLogFactory().createLogger(),mkv, iSynchronousTransactionFactory, eventBus);
    }

    /**
     * The only constructor that assigns fields; the other two only supply defaults.
     */
    protected BaseTransaction(final ILogger logger,final IMkv mkv, final ISynchronousTransactionFactory iSynchronousTransactionFactory, final EventBus eventBus) {
        this.logger = logger;
        this.mkv = mkv;
        this.synchronousTransactionFactory = iSynchronousTransactionFactory;
        this.bus = eventBus;
        this.pendingExpectations = new ArrayList<IExpectationBase>();
    }

    /**
     * Keeps a reference to the caller's array, so later changes to that array change what the next
     * callTransaction sends.
     */
    public void transactionSetFieldsValues(final Object args[]) {
        this.params = args;
    }



    /*
     * Call the published transaction with name <code>fullRecName</code> and
     * input <code>params</code>; see the documentation of the MkvSupply
     * constructor for the content of <code>params</code>.
     */
    protected ITransactionCallResult callTransaction(final String fullRecName, final long timeoutInMillis) throws Exception {

        logger.key(LOGGER_KEY) //
                .action("Transaction Call Started") //
                .token("Record", fullRecName) //
                .token("Timeout (ms)", timeoutInMillis) //
                .end();

        // Runs before any lookup, so {"Price", 1.5, "Qty"} (3 entries) fails here. A null params
        // passes this check and is rejected later in createSupply.
        if (params != null && params.length % 2 != 0) {
            throw new FailureException("Transaction calls need an even number of parameters. Input was {" + Arrays.toString(params) + "}");
        }

        // A missing record raises IllegalArgumentException rather than FailureException.
        com.selvolix.mkv_wrappers.IMkvRecord iRec = this.mkv.getPublishManager().getMkvRecord(fullRecName);
        if (iRec == null) {
            throw new IllegalArgumentException("Record {" + fullRecName + "} not found");
        }

        MkvSupply supply = createSupply(iRec);
        ISynchronousTransaction syncTransaction = synchronousTransactionFactory.create(iRec, bus);
        // The timeout must be set before call(supply), because the one-argument call does not take
        // it.
        syncTransaction.setTimeoutInMillis(timeoutInMillis);
        TransactionReturnEvent transRetEvt = syncTransaction.call(supply);

        logger.key(LOGGER_KEY) //
                .action("Transaction Call Completed") //
                .token("Record", fullRecName) //
                .token("Result Code", transRetEvt.getErrorCode()) //
                .token("Result Message", transRetEvt.getErrorMessage()) //
                .end();

        // Only the error code, error message and call event are copied into the result.
        return new TransactionCallResult(transRetEvt.getErrorCode(), transRetEvt.getErrorMessage(), transRetEvt.getCallEvent());
    }

    /**
     * Builds the supply for the record's type from params. It fails with FailureException when
     * params is null, when the record type is null, or when any pair cannot be set.
     */
    @SuppressWarnings("deprecation")
    private MkvSupply createSupply(final com.selvolix.mkv_wrappers.IMkvRecord iRec) {
        if (params == null) {
            logger.key(LOGGER_KEY) //
                    .action("Create Supply Failed")//
                    .token("Record", iRec) //
                    .token("Params", Arrays.toString(params))//
                    .end();
            throw new FailureException("Create Supply: transaction values are null");
        }
        IMkvType iType = iRec.getMkvType();
        if (iType == null) {
            logger.key(LOGGER_KEY) //
                    .action("Create Supply Failed") //
                    .token("Record", iRec) //
                    .token("Type", iType)//
                    .end();
            throw new FailureException("Create Supply Failed {iType is null}");
        }

        MkvSupplyBuilder builder = new MkvSupplyBuilder(iType.asMkvType());
        // Declared outside the try so the catch can report the pair that was being set when the
        // failure happened.
        String fieldName = null;
        Object fieldValue = null;
        try {
            // Steps two at a time: for {"Price", 1.5, "Qty", 100}, i=0 sets Price=1.5 and i=2 sets
            // Qty=100. It relies on callTransaction's even-length check.
            for (int i = 0; i < params.length; i += 2) {
                // A non-String name throws ClassCastException here, and the catch below turns it
                // into a FailureException.
                fieldName = (String)params[i];
                fieldValue = params[i + 1];
                builder.setField(fieldName, fieldValue);
            }
            logger.key(LOGGER_KEY) //
                    .low()//
                    .action("Supply Created") //
                    .token("Record", iRec) //
                    .token("Params", Arrays.toString(params))//
                    .end();
        } catch (Exception e) {
            logger.key(LOGGER_KEY) //
                    .low()//
                    .action("Create Supply Failed") //
                    .token("Record", iRec) //
                    .token("Params", Arrays.toString(params))//
                    .end();
            // Keeps the failing name, the value and the original message, but does not keep the
            // cause.
            throw new FailureException(String.format("Error on supplying fieldName=%s fieldValue=%s (%s)", fieldName, fieldValue, e.getMessage()));
        }

        return builder.getSupply();
    }

    /**
     * A false wait result becomes a FailureException; true does nothing.
     */
    public void throwExceptionOnTimeout(final boolean result) {
        if (!result) {
            throw new FailureException("Test timed out; see above for failed expectations");
        }
    }
}
