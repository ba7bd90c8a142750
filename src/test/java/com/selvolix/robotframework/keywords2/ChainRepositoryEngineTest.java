/*
 * Runs the chain keywords against a live engine. The peer feeds it a type, two records and a chain
 * that lists R1 then R2. Each scenario defines a fresh handle for the same chain, registers
 * expectations, filters or content fields, and only then subscribes. The subscribe is where the
 * expectations are matched and where failures are thrown. The scenarios cover download start and
 * end markers, field filters, waiting for the snapshot's record names, and content checks in which
 * every chain record must match one expected row.
 */
package com.selvolix.robotframework.keywords2;

import static com.selvolix.robotframework.keywords2.MkvRecordRepositoryEngineTest.assertContains;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.selvolix.robotframework.base.IReadableRecord;
import com.selvolix.robotframework.exception.FailureException;
import com.selvolix.robotframework.ionbotlibrary.keywords.PeerEngineTestBase;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** Chain keywords against a chain of two records that the peer publishes. */
public class ChainRepositoryEngineTest extends PeerEngineTestBase {

    private static final String R1 = "EUR.PRICE.PEER.R1";
    private static final String R2 = "EUR.PRICE.PEER.R2";

    @Before
    public void startEngine() throws Exception {
        peer.peerStart("RFTEST");
        peer.publishType("T", "Bid:REAL", "Qty:INT");
        peer.publishRecord(R1, "T", "Bid=1.5", "Qty=10");
        peer.publishRecord(R2, "T", "Bid=2.5", "Qty=20");
        peer.publishChain("EUR.PRICE.PEER.CH", R1, R2);
    }

    @Test
    public void chainIsVerifiedOnDownloadSnapshotAndContent() throws Exception {
        ChainRepository repo = new ChainRepository();
        // The four parts are joined in reverse order as currency.type.source.name, which gives
        // EUR.PRICE.PEER.CH.
        String chain = repo.chainDefine("PEER", "PRICE", "EUR", "CH");
        assertEquals("EUR.PRICE.PEER.CH", chain);
        repo.chainSetTimeout(chain, "2s");
        repo.chainVerifyDownloadStart(chain);
        // The returned record is read only after chainSubscribe, which is when this expectation is
        // matched to R2 and its typed values become available.
        IReadableRecord second = repo.chainVerifyRecord(chain, "Bid", "2.5", "Qty", "20");
        repo.chainVerifyDownloadEnd(chain);
        repo.chainSubscribe(chain);
        assertEquals(R2, second.getRecordName());
        assertEquals(20, second.getFieldValue("Qty"));

        // a filtered chain sees only the records holding one of the filter's pairs
        String kept = repo.chainDefine("PEER", "PRICE", "EUR", "CH");
        repo.chainSetTimeout(kept, "2s");
        // The filter pair Qty 20 lets only R2 through to this handle, so an expectation on R2's
        // Bid 2.5 can be met.
        repo.chainFilter(kept, "Qty", "20");
        repo.chainVerifyRecord(kept, "Bid", "2.5");
        repo.chainSubscribe(kept);
        String dropped = repo.chainDefine("PEER", "PRICE", "EUR", "CH");
        repo.chainSetTimeout(dropped, "1s");
        repo.chainFilter(dropped, "Qty", "20");
        // Bid 1.5 belongs to R1, and R1's Qty of 10 is filtered out, so this expectation cannot be
        // met within 1 s and the subscribe fails.
        repo.chainVerifyRecord(dropped, "Bid", "1.5");
        assertThrows(FailureException.class, () -> repo.chainSubscribe(dropped));

        String snapshot = repo.chainDefine("PEER", "PRICE", "EUR", "CH");
        // With no expectations, the subscribe waits for the snapshot and returns the member names
        // in chain order.
        assertEquals(Arrays.asList(R1, R2), repo.chainSubscribeWaitingSnapshotRecords(snapshot));

        String exact = repo.chainDefine("PEER", "PRICE", "EUR", "CH");
        repo.chainContentSetFields(exact, new String[] {"Bid", "Qty"});
        repo.chainContentVerifyRecord(exact, "2.5", "20");
        repo.chainContentVerifyRecord(exact, "1.5", "10");
        // Both records match an expected row, so the subscribe returns their names in chain order,
        // whatever order the verify calls were made in.
        assertEquals(Arrays.asList(R1, R2), repo.chainContentSubscribe(exact, 1));

        String partial = repo.chainDefine("PEER", "PRICE", "EUR", "CH");
        repo.chainContentSetFields(partial, new String[] {"Bid", "Qty"});
        repo.chainContentVerifyRecord(partial, "1.5", "10");
        FailureException extra = assertThrows(FailureException.class, () -> repo.chainContentSubscribe(partial, 1));
        // Only R1's row is expected, so R2 is reported as an additional record, with its values
        // shown in braces.
        assertContains(extra.getMessage(), "Chain contains additional records", "{2.5}{20}");
    }
}
