/*
 * Runs the repository's application keywords against an engine brought up by the shared peer base:
 * a start refused by the licence check, a stop that works once and a connect accepted only for a
 * component the engine knows. isStarted is static, so started state is shared by all repository
 * instances.
 */
package com.selvolix.robotframework.ionbotlibrary.keywords;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.selvolix.mkv.exceptions.MkvException;

import org.junit.Test;

/** Application Start/Stop/Connect/Disconnect against the engine, started behind the licence check by the peer. */
public class IonBotRepositoryEngineTest extends PeerEngineTestBase {


    /** Slow (about 60 s): the application's own one-minute login wait. */
    @Test
    public void applicationStartIsRefusedByTheLicenceCheckAndStopsTheEngine() {
        IonBotRepository repo = new IonBotRepository();
        // Start must fail after the login wait and leave the repository reported as not started.
        RuntimeException e = assertThrows(RuntimeException.class, () -> repo.applicationStart(new Object[0]));
        // The refusal and the timeout text may be split between the exception and its cause, so
        // both messages are joined before they are checked.
        String messages = e.getMessage() + " / " + (e.getCause() == null ? "" : e.getCause().getMessage());
        assertTrue(messages, messages.contains("RF NotRegistered"));
        assertTrue(messages, messages.contains("Timeout expired on login"));
        assertFalse(IonBotRepository.isStarted());
    }

    @Test
    public void applicationStopStopsTheEngineOnce() throws Exception {
        peer.peerStart("RFTEST");
        // This repository never called applicationStart, yet the test expects it to stop the
        // engine the peer started.
        IonBotRepository repo = new IonBotRepository();
        repo.applicationStop();
        assertFalse(IonBotRepository.isStarted());

        // Once stopped, a second stop and any connect are refused with the same message.
        IllegalStateException again = assertThrows(IllegalStateException.class, repo::applicationStop);
        assertTrue(again.getMessage(), again.getMessage().contains("Application must be started first"));
        IllegalStateException connect = assertThrows(IllegalStateException.class,
                () -> repo.applicationConnect("RFTEST", "in"));
        assertTrue(connect.getMessage(), connect.getMessage().contains("Application must be started first"));
    }

    @Test
    public void applicationConnectsToAKnownComponentOnly() throws Exception {
        peer.peerStart("RFTEST");
        // The peer publishes a function before the connect; "PEER" is then accepted, while
        // "NOBODY" fails with an MkvException that names it.
        peer.publishFunction("PEER_Echo", "A:STR");
        IonBotRepository repo = new IonBotRepository();

        repo.applicationConnect("PEER", "in");
        repo.applicationDisconnect("PEER");

        MkvException unknown = assertThrows(MkvException.class, () -> repo.applicationConnect("NOBODY", "inout"));
        assertTrue(unknown.getMessage(), unknown.getMessage().contains("NOBODY"));
    }
}
