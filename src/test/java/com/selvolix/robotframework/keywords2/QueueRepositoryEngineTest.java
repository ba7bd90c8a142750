/*
 * Tests the queue keywords. Calling the peer's OpenQ function with a queue name opens that queue.
 * The peer adds ORD1 (BUY) and ORD2 (SELL) beforehand and later updates them, deletes them and
 * sends user actions on the queue. A queue handle collects filters, batch markers and record
 * expectations before queueCall; verify calls made afterwards wait on the live queue. The tests
 * cover lookup by record id, deletes, user actions, negative checks that wait out their timeout,
 * var args, and a live list of all records.
 */
package com.selvolix.robotframework.keywords2;

import static com.selvolix.robotframework.keywords2.MkvRecordRepositoryEngineTest.assertContains;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.selvolix.robotframework.base.IReadableRecord;
import com.selvolix.robotframework.base.QueueRecord;
import com.selvolix.robotframework.exception.FailureException;
import com.selvolix.robotframework.ionbotlibrary.keywords.PeerEngineTestBase;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** Queue keywords: the peer's function opens queue Q1, whose records and user actions the peer makes. */
public class QueueRepositoryEngineTest extends PeerEngineTestBase {


    @Before
    public void startEngine() throws Exception {
        peer.peerStart("RFTEST");
        peer.publishType("O", "Px:REAL", "Side:STR");
        peer.publishFunction("PEER_OpenQ", "QueueName:STR");
        peer.queueAddRecord("Q1", "ORD1", "O", "Px=1.5", "Side=BUY");
        peer.queueAddRecord("Q1", "ORD2", "O", "Px=2.5", "Side=SELL");
    }

    @Test
    public void queueRecordsAndUserActionsAreVerified() throws Exception {
        QueueRepository repo = new QueueRepository();
        String filtered = repo.queueDefine("PEER", "OpenQ", "QueueName", "Q1");
        repo.queueSetTimeout(filtered, "500ms");
        // The BUY filter hides ORD2, so the BUY record can be verified but a SELL expectation
        // times out after 500 ms.
        repo.queueFilter(filtered, "Side", "BUY");
        repo.queueCall(filtered);
        repo.queueVerifyRecord(filtered, "Side", "BUY");
        assertThrows(FailureException.class, () -> repo.queueVerifyRecord(filtered, "Side", "SELL"));

        String q = repo.queueDefine("PEER", "OpenQ", "QueueName", "Q1");
        repo.queueSetTimeout(q, "2s");
        repo.queueVerifyBatchStart(q);
        // The first argument selects ORD2 by id, and Px > 0 is a comparison rather than an
        // equality check.
        IReadableRecord byId = repo.queueVerifyRecord(q, "Ord_Id=ORD2", "Px", ">", "0");
        IReadableRecord buy = repo.queueVerifyRecord(q, "Side", "BUY");
        repo.queueVerifyBatchEnd(q);
        assertEquals(Integer.valueOf(0), repo.queueCall(q).getErrorCode());
        assertEquals("ORD2", byId.getRecordName());
        assertEquals(1.5, buy.getFieldValue("Px"));
        // Both queue records are counted once the call has returned.
        assertEquals(2, repo.queueGetNumRecs(q));

        peer.queueDeleteRecord("Q1", "ORD1");
        // After the peer deletes ORD1, the delete verify finds it through its fields, and the
        // count drops to 1.
        repo.queueVerifyRecordDelete(q, "Side", "BUY");
        assertEquals(1, repo.queueGetNumRecs(q));

        peer.queueSendUserAction("Q1", "3", "Done");
        repo.queueVerifyUserAction(q, "3", "Done");
        repo.queueSetTimeout(q, "500ms");
        // A negative check passes only after the full 500 ms goes by with no matching action or
        // record.
        repo.queueVerifyUserActionDoesntExist(q, "4", "Other");
        repo.queueVerifyRecordDoesntExist(q, "Side", "HOLD");

        peer.queueSendUserAction("Q1", "4", "Other");
        // Once the peer has actually sent action 4, the same negative check fails and names the
        // unwanted action.
        FailureException action = assertThrows(FailureException.class,
                () -> repo.queueVerifyUserActionDoesntExist(q, "4", "Other"));
        assertContains(action.getMessage(), "Error: Test timed out.", "Not expecting the following action");
        peer.queueUpdateRecord("Q1", "ORD2", "Px=3.5");
        // The update gives ORD2 the Px 3.5 that the check must not see, so it fails and names the
        // fields.
        FailureException record = assertThrows(FailureException.class,
                () -> repo.queueVerifyRecordDoesntExist(q, "Px", "3.5"));
        assertContains(record.getMessage(), "Error: Test timed out.", "Not expecting the following fields");
    }

    @Test
    public void varArgsWithoutQueueIdAndTheListOfAllRecords() throws Exception {
        QueueRepository repo = new QueueRepository();
        String q = repo.queueDefine("PEER", "OpenQ", "QueueName", "Q1");
        repo.queueSetVarArgs("a", "b"); // no queue id: all of them go to the last defined queue
        // The function returns the var args joined with commas.
        assertEquals("a,b", repo.queueCall(q).getResultAsString("VarArgs"));

        List<QueueRecord> all = repo.queueCallWaitingAllQueueRecords(q);
        assertEquals(2, all.size());
        peer.queueUpdateRecord("Q1", "ORD1", "Px=9.5");
        peer.queueDeleteRecord("Q1", "ORD1");
        // The returned list stays live: deleting ORD1 after the list was returned shrinks it to
        // ORD2 alone.
        assertEquals(1, all.size());
        assertEquals("ORD2", all.get(0).getRecordName());
    }
}
