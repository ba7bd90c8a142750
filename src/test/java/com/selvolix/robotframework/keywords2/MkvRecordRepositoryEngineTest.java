/*
 * Tests the record keywords against one record, R1. The peer publishes it with a two-field type
 * and then updates, filters and unpublishes it while the test runs. Each scenario defines a
 * handle, sets a timeout and expectations, then subscribes. Expectations made after the subscribe
 * are checked against live updates. The later helper runs a peer action on its own thread after a
 * pause, so that a keyword can already be blocking. assertContains is shared with the other engine
 * tests in this package.
 */
package com.selvolix.robotframework.keywords2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.selvolix.robotframework.base.IReadableRecord;
import com.selvolix.robotframework.exception.FailureException;
import com.selvolix.robotframework.ionbotlibrary.keywords.PeerEngineTestBase;

import org.junit.Before;
import org.junit.Test;

/** Record keywords against records that the peer publishes, supplies and unpublishes. */
public class MkvRecordRepositoryEngineTest extends PeerEngineTestBase {

    private static final String R1 = "EUR.PRICE.PEER.R1";

    @Before
    public void startEngine() throws Exception {
        peer.peerStart("RFTEST");
        peer.publishType("T", "Bid:REAL", "Qty:INT");
        peer.publishRecord(R1, "T", "Bid=1.5", "Qty=10");
    }

    @Test
    public void recordIsVerifiedOnSubscribeSnapshotAndUnpublish() throws Exception {
        MkvRecordRepository repo = new MkvRecordRepository();
        String name = repo.recordDefine("PEER", "PRICE", "EUR", "R1");
        assertEquals(R1, name);
        repo.recordSetTimeout(name, "2s");
        // Values come back typed by the record type: the REAL field as a double and the INT field
        // as an integer.
        IReadableRecord got = repo.recordVerifyFields(name, "Bid", "1.5", "Qty", "10");
        repo.recordSubscribe(name);
        assertEquals(1.5, got.getFieldValue("Bid"));
        assertEquals(10, got.getFieldValue("Qty"));

        // live updates reach the subscription; a value never supplied times out with the comparison
        peer.supplyRecord(R1, "Qty=20");
        // After the subscribe, a verify waits for an event carrying the pairs, and the supply of
        // Qty=20 satisfies it.
        repo.recordVerifyFields(name, "Bid", "1.5", "Qty", "20");
        peer.supplyRecord(R1, "Bid=2.5");
        repo.recordSetTimeout(name, "1s");
        // Qty is still 20, so 99 never arrives. After 1 s the failure lists the expected and
        // received values and the last event.
        FailureException wrong = assertThrows(FailureException.class, () -> repo.recordVerifyFields(name, "Qty", "99"));
        assertContains(wrong.getMessage(), "Error: Test timed out.", "Unsatisfied expectation: ", "Qty ~ 99",
                "Received Values: Qty ~ 20", "Last event received: ");

        String snapshot = repo.recordDefine("PEER", "PRICE", "EUR", "R1");
        // A new handle receives the current image, which by now holds both earlier supplies: Bid
        // 2.5 and Qty 20.
        IReadableRecord image = repo.recordSubscribeWaitingSnapshotRecord(snapshot);
        assertEquals(2.5, image.getFieldValue("Bid"));
        assertEquals(20, image.getFieldValue("Qty"));

        // a filtered record sees only the events holding one of the filter's pairs
        String filtered = repo.recordDefine("PEER", "PRICE", "EUR", "R1");
        repo.recordSetTimeout(filtered, "1s");
        repo.recordFilter(filtered, "Qty", "30");
        repo.recordSubscribe(filtered);
        peer.supplyRecord(R1, "Bid=4.5");
        // The Bid-only supply does not carry the pair Qty 30, so the filtered handle ignores it
        // and the verify times out.
        assertThrows(FailureException.class, () -> repo.recordVerifyFields(filtered, "Bid", "4.5"));
        peer.supplyRecord(R1, "Qty=30");
        // This supply carries the filter pair, so it reaches the handle with Bid 4.5 and Qty 30.
        repo.recordVerifyFields(filtered, "Bid", "4.5", "Qty", "30");

        String unpublished = repo.recordDefine("PEER", "PRICE", "EUR", "R1");
        repo.recordSetTimeout(unpublished, "2s");
        // The unpublish wait is registered before the subscribe, so the subscribe blocks until the
        // delayed unpublish and then returns null.
        repo.recordWaitUnpublish(unpublished);
        Thread peerLater = later(() -> peer.unpublishRecord(R1));
        assertNull(repo.recordSubscribe(unpublished));
        peerLater.join();

        String missing = repo.recordDefine("PEER", "PRICE", "EUR", "R2");
        repo.recordSetTimeout(missing, "1s");
        // R2 is never published, so the subscribe times out and reports Record Not Published.
        repo.recordVerifyFields(missing, "Bid", "1.5");
        FailureException e = assertThrows(FailureException.class, () -> repo.recordSubscribe(missing));
        assertContains(e.getMessage(), "Error: Test timed out.", "Unsatisfied expectation: ", "Record Not Published");
    }

    /** Runs the peer's action on another thread once the keyword under test is waiting. */
    static Thread later(Runnable action) {
        Thread t = new Thread(() -> {
            try {
                // The 300 ms pause is what lets the caller reach its blocking keyword first. If
                // the thread is interrupted during the pause, the action is skipped. Callers join
                // the returned thread so the action has finished before the test ends.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
            action.run();
        });
        t.start();
        return t;
    }

    /**
     * Fails on the first part that is not found. A null actual string fails on the first part, and
     * the message shows both texts in braces.
     */
    static void assertContains(String actual, String... parts) {
        for (String part : parts) {
            assertTrue("{" + part + "} not in {" + actual + "}", actual != null && actual.contains(part));
        }
    }
}
