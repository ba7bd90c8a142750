/*
 * Drives the function keywords against functions the peer publishes. The plain keywords keep one
 * current definition, and the later timeout, var-arg, verify and call steps act on it. The no-wait
 * keywords return a Function handle, which can also be reached through an integer id, so several
 * calls can be sent before their checks run. Expectations on return code, message and named
 * results are registered before the call and checked when it completes or times out. The test also
 * waits for a function name to be published and then unpublished.
 */
package com.selvolix.robotframework.keywords2;

import static com.selvolix.robotframework.keywords2.MkvRecordRepositoryEngineTest.assertContains;
import static com.selvolix.robotframework.keywords2.MkvRecordRepositoryEngineTest.later;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.selvolix.jmix.subscribe.function.IFunctionCallResult;
import com.selvolix.robotframework.exception.FailureException;
import com.selvolix.robotframework.ionbotlibrary.keywords.PeerEngineTestBase;

import org.junit.Before;
import org.junit.Test;

/** Function and no-wait function keywords calling functions that the peer publishes. */
public class FunctionRepositoryEngineTest extends PeerEngineTestBase {


    @Before
    public void startEngine() throws Exception {
        peer.peerStart("RFTEST");
        peer.publishFunction("PEER_Echo", "A:STR", "B:INT");
    }

    @Test
    public void functionCallIsVerifiedAndWaitsForPublication() throws Exception {
        FunctionRepository repo = new FunctionRepository();
        // Arguments after the function name are name/value pairs, and the echo function returns
        // them as results with the same names.
        repo.functionDefine("PEER", "Echo", "A", "x", "B", "7");
        repo.functionSetTimeout("2s");
        repo.functionSetVarArgs("1", "2.5", "z");
        repo.functionVerifyReturn("0", "OK");
        repo.functionVerifyRetCode(0);
        repo.functionVerifyResults("A", "x", "B", "7");
        // Var args come back as a single comma-joined result named VarArgs.
        repo.functionVerifyResults("VarArgs", "1,2.5,z");
        IFunctionCallResult result = repo.functionCall();
        assertEquals(Integer.valueOf(0), result.getErrorCode());
        assertEquals("7", result.getResultAsString("B"));

        repo.functionDefine("PEER", "Echo", "A", "x", "B", "7");
        // The call returns A as x, so expecting y can never be met and the call fails with the
        // unsatisfied expectation.
        repo.functionVerifyResults("A", "y");
        FailureException wrong = assertThrows(FailureException.class, repo::functionCall);
        assertContains(wrong.getMessage(), "Error: Test timed out.", "Unsatisfied expectation: ");

        repo.functionDefine("PEER", "Late");
        repo.functionSetTimeout("2s");
        // The peer publishes after a short delay, so functionWaitPublish is already blocking when
        // the name appears.
        Thread publisher = later(() -> peer.publishFunction("PEER_Late"));
        repo.functionWaitPublish();
        publisher.join();
        Thread unpublisher = later(() -> peer.unpublishFunction("PEER_Late"));
        repo.functionWaitUnpublish();
        unpublisher.join();
        repo.functionSetTimeout("500ms");
        // The name has been unpublished, so waiting for it again fails after 500 ms with a message
        // that names the function.
        FailureException gone = assertThrows(FailureException.class, repo::functionWaitPublish);
        assertContains(gone.getMessage(), "PEER_Late", "not found");
    }

    @Test
    public void noWaitFunctionIsCheckedAfterTheCall() throws Exception {
        FunctionRepository repo = new FunctionRepository();
        Function echo = repo.noWaitFunctionDefine("PEER", "Echo", "A", "x", "B", "7");
        int id = repo.noWaitFunctionGetId(echo);
        // The id leads back to the same handle, so this timeout applies to echo.
        repo.noWaitFunctionSetTimeout(repo.noWaitFunctionGetFunction(id), "2s");
        repo.noWaitFunctionSetVarArgs(id, "5");
        repo.noWaitFunctionVerifyReturn(echo, "0", "OK");
        repo.noWaitFunctionVerifyRetCode(echo, 0);
        repo.noWaitFunctionVerifyResults(echo, "A", "x", "VarArgs", "5");

        Function wrong = repo.noWaitFunctionDefine("PEER", "Echo", "A", "x", "B", "7");
        repo.noWaitFunctionSetTimeout(wrong, "2s");
        // Echo returns code 0, so expecting 1 makes this handle fail once its checks run.
        repo.noWaitFunctionVerifyRetCode(wrong, 1);

        repo.noWaitFunctionCall(echo);
        // Both calls go out before any check runs; noWaitFunctionExecuteChecks then waits for each
        // handle's result and applies its expectations.
        repo.noWaitFunctionCall(wrong);
        assertEquals("7", repo.noWaitFunctionExecuteChecks(echo).getResultAsString("B"));
        FailureException e = assertThrows(FailureException.class, () -> repo.noWaitFunctionExecuteChecks(wrong));
        assertContains(e.getMessage(), "Error: Test timed out.", "Expected Code 1");
    }
}
