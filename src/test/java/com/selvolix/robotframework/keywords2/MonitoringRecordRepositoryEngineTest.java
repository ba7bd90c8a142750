/*
 * Tests monitoring records. A monitoring record collects the supplies of one record from start
 * until stop and then matches them against the expected supplies according to a monitoring type.
 * Besides the type, that call takes a maximum wait and a field/value pair; a supply carrying that
 * pair ends the monitoring early. Expectations are added after start, the peer then supplies, and
 * stop does the waiting and the matching, throwing on any mismatch.
 */
package com.selvolix.robotframework.keywords2;

import static com.selvolix.robotframework.keywords2.MkvRecordRepositoryEngineTest.assertContains;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.selvolix.robotframework.base.IReadableRecord;
import com.selvolix.robotframework.exception.FailureException;
import com.selvolix.robotframework.ionbotlibrary.keywords.PeerEngineTestBase;

import org.junit.Before;
import org.junit.Test;

/** Monitoring records: supplies collected from start to stop, checked at stop as the monitoring type says. */
public class MonitoringRecordRepositoryEngineTest extends PeerEngineTestBase {

    private static final String R1 = "EUR.PRICE.PEER.R1";

    @Before
    public void startEngine() throws Exception {
        peer.peerStart("RFTEST");
        peer.publishType("T", "Bid:REAL", "Qty:INT");
        peer.publishRecord(R1, "T", "Bid=1.5", "Qty=10");
    }

    @Test
    public void monitoringRecordChecksTheSuppliesUpToItsStopCondition() throws Exception {
        MonitoringRecordRepository repo = new MonitoringRecordRepository();
        String name = repo.monitoringRecordDefine("PEER", "PRICE", "EUR", "R1");
        // STRICT_ORDERED with the stop pair Bid 3.5, so monitoring can end at the third supply
        // instead of waiting the full 10 s.
        repo.monitoringRecordSetMonitoringType(name, "STRICT_ORDERED", "10s", "Bid", "3.5");
        repo.monitoringRecordStart(name);
        // The record's published values, before any supply, meet the Bid 1.5 expectation, and its
        // Qty of 10 is read after stop.
        IReadableRecord first = repo.monitoringRecordExpectSupply(name, "Bid", "1.5");
        repo.monitoringRecordExpectSupply(name, "Bid", "2.5", "Qty", "20");
        repo.monitoringRecordExpectSupply(name, "Bid", "3.5");
        peer.supplyRecord(R1, "Bid=2.5", "Qty=20");
        peer.supplyRecord(R1, "Bid=3.5");

        long start = System.currentTimeMillis();
        repo.monitoringRecordStop(name);
        long elapsed = System.currentTimeMillis() - start;
        // Stop should return soon after Bid 3.5 arrives. The 5 s bound leaves room for a slow run
        // while still staying under the 10 s limit.
        assertTrue("stop waited " + elapsed + " ms despite the stop condition", elapsed < 5000);
        assertEquals(10, first.getFieldValue("Qty"));
    }

    @Test
    public void orderedMonitoringFailsOnOtherOrderAndStrictOnUnmatchedSupplies() throws Exception {
        MonitoringRecordRepository repo = new MonitoringRecordRepository();
        String ordered = repo.monitoringRecordDefine("PEER", "PRICE", "EUR", "R1");
        repo.monitoringRecordSetMonitoringType(ordered, "ORDERED", "2s", "Bid", "3.5");
        repo.monitoringRecordStart(ordered);
        repo.monitoringRecordExpectSupply(ordered, "Bid", "2.5");
        // The published Bid 1.5 is seen before the 2.5 supply, which is the reverse of the
        // expected order, so ORDERED fails at stop.
        repo.monitoringRecordExpectSupply(ordered, "Bid", "1.5");
        peer.supplyRecord(R1, "Bid=2.5");
        peer.supplyRecord(R1, "Bid=3.5");
        FailureException order = assertThrows(FailureException.class, () -> repo.monitoringRecordStop(ordered));
        assertContains(order.getMessage(), "Expectation not satisfied by corresponding event in the ordering!");

        String strict = repo.monitoringRecordDefine("PEER", "PRICE", "EUR", "R1");
        // STRICT_UNORDERED accepts any order but requires every collected event to match an
        // expectation. The image still holds Bid 3.5 from the first scenario, and nothing expects
        // it.
        repo.monitoringRecordSetMonitoringType(strict, "STRICT_UNORDERED", "2s", "Bid", "4.5");
        repo.monitoringRecordStart(strict);
        repo.monitoringRecordExpectSupply(strict, "Bid", "4.5");
        peer.supplyRecord(R1, "Bid=4.5");
        FailureException unmatched = assertThrows(FailureException.class, () -> repo.monitoringRecordStop(strict));
        assertContains(unmatched.getMessage(), "Unmatched events found in cache!", "Bid=3.5");
    }
}
