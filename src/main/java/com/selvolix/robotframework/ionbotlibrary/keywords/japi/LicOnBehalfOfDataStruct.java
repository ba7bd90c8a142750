/*
 * Tracks license acquisitions made on behalf of another party, grouped under listener IDs that a
 * test defines, uses and then reads back. sendRequest routes each acquire through the listener for
 * its ID. getResults removes that listener and waits on the event collector that the license
 * manager's callbacks fill. The expected order is defineListener, one or more sendRequest calls,
 * then getResults, and an ID must be defined again after its results have been read.
 */
package com.selvolix.robotframework.ionbotlibrary.keywords.japi;

import com.selvolix.mkv.events.MkvLicenseEvent;
import com.selvolix.mkv.events.MkvLicenseListenerExt;
import com.selvolix.mkv.events.MkvOnBehalfOfLicenseEvent;
import com.selvolix.robotframework.ionbotlibrary.keywords.IonBotRepository;
import com.selvolix.robotframework.ionbotlibrary.keywords.japi.events.AcqLicOnBehalfOfEvt;
import com.selvolix.robotframework.ionbotlibrary.keywords.japi.events.EventCollector;

import java.util.HashMap;
import java.util.List;

public class LicOnBehalfOfDataStruct {
    /**
     * Defining an ID that already exists replaces the earlier listener, whose collected events can
     * then no longer be read.
     */
    private final HashMap<String, RFByFeatureLicenseLner> listeners = new HashMap<>();

    public void defineListener(final String id) {
        this.listeners.put(id, new RFByFeatureLicenseLner());
    }

    public void sendRequest(final String listenerId,
                            final String token,
                            final String license,
                            final int numLicenses) {
        final RFByFeatureLicenseLner lner = this.listeners.get(listenerId);
        if (lner == null) {
            throw new IllegalArgumentException("Listener {" + listenerId + "} not found!");
        }

        lner.sendRequest(token, license, numLicenses);
    }

    public List<AcqLicOnBehalfOfEvt> getResults(final String listenerId, final long timeoutMs)
                                                                                throws InterruptedException {
        // The listener is removed before waiting, so a second getResults for the same ID fails
        // with IllegalArgumentException, even after a timeout.
        final RFByFeatureLicenseLner lner = this.listeners.remove(listenerId);
        if (lner == null) {
            throw new IllegalArgumentException("ListenerId {" + listenerId + "} not found!");
        }

        return lner.getResults(timeoutMs);
    }

    private class RFByFeatureLicenseLner implements MkvLicenseListenerExt {
        private final EventCollector<AcqLicOnBehalfOfEvt> collector = new EventCollector<>();

        void sendRequest(final String token, final String license, final int numLicenses) {
            // One pending request is recorded per call, whatever numLicenses is.
            this.collector.addPendingRequest();
            IonBotRepository.getMkv().getLicenseManager().setOnBehalfOfLicenseListener(this);
            // A count of exactly 1 uses the lock call; any other count, including 0 or a negative
            // one, goes unchanged to acquireLicensesOnBehalfOf.
            if (numLicenses == 1) { // One License Lock:
                IonBotRepository.getMkv().getLicenseManager().lockOnBehalfOf(license, token);
            } else { // Multiple Licenses:
                IonBotRepository.getMkv().getLicenseManager().acquireLicensesOnBehalfOf(license, token, numLicenses);
            }
        }

        List<AcqLicOnBehalfOfEvt> getResults(final long timeoutMs) throws InterruptedException {
            return this.collector.getCollectedEvents(timeoutMs);
        }

        /**
         * Shared by the three on-behalf-of callbacks, which tag the event OK, FAILED or LOST; only
         * the failure callback carries a message, the others pass an empty string.
         */
        void onBehalfOfLicenseEvent(final MkvOnBehalfOfLicenseEvent event, 
                                final AcqLicOnBehalfOfEvt.ErrorCode errCode,
                                final String errorMessage) {
            this.collector.collectEvent(new AcqLicOnBehalfOfEvt(event, errCode, errorMessage));
        }

        public void onBehalfOfLicenseAcquired(final MkvOnBehalfOfLicenseEvent event) {
            onBehalfOfLicenseEvent(event, AcqLicOnBehalfOfEvt.ErrorCode.OK, "");
        }

        public void onBehalfOfLicenseAcquireFailed(final MkvOnBehalfOfLicenseEvent event, final String errMsg) {
            onBehalfOfLicenseEvent(event, AcqLicOnBehalfOfEvt.ErrorCode.FAILED, errMsg);
        }

        public void onBehalfOfLicenseLost(final MkvOnBehalfOfLicenseEvent event) {
            onBehalfOfLicenseEvent(event, AcqLicOnBehalfOfEvt.ErrorCode.LOST, "");
        }

        /**
         * Plain license callbacks are ignored, so only on-behalf-of events reach the collector.
         */
        public void onLicenseAcquired(final MkvLicenseEvent event) {}
        public void onLicenseAcquireFailed(final MkvLicenseEvent event, final String msg) {}
        public void onLicenseLost(final MkvLicenseEvent event) {}
    }
}
