/*
 * Sends register-on-behalf-of requests to the platform and gathers their outcomes per listener ID.
 * Each listener counts the requests sent through it and queues every result the platform calls
 * back with. getListenerResults removes the listener and waits until as many results as requests
 * have arrived or the timeout runs out. A listener must be defined before requests use it, and it
 * is gone once its results are read.
 */
package com.selvolix.robotframework.ionbotlibrary.keywords.japi;

import com.selvolix.mkv.enums.MkvOnBehalfOfRegistrationResult;
import com.selvolix.mkv.events.MkvOnBehalfOfRegistrationListener;
import com.selvolix.robotframework.ionbotlibrary.keywords.IonBotRepository;
import com.selvolix.robotframework.ionbotlibrary.keywords.japi.events.RegOnBehalfOfEvt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class RegOnBehalfOfDataStruct {
    final Map<String, RFOnBehalfOfRegistrationListener> listeners = new HashMap<>();

    public void defineListener(final String id) {
        this.listeners.put(id, new RFOnBehalfOfRegistrationListener());
    }


    public List<RegOnBehalfOfEvt> getListenerResults(final String lnerId, final long timeoutMs) {
        final RFOnBehalfOfRegistrationListener lner = this.listeners.remove(lnerId);
        if (lner == null) {
            throw new IllegalArgumentException("ListenerId {" + lnerId + "} not found!");
        }
        return lner.getResults(timeoutMs);
    }

    public void sendRequest(final String lnerId,
                            final String component,
                            final String user,
                            final String password,
                            final String license) {
        // A null new password selects the platform call without a password change in the overload
        // below.
        sendRequest(lnerId, component, user, password, null, license);
    }

    public void sendRequest(final String lnerId,
                            final String component,
                            final String user,
                            final String password,
                            final String newPassword,
                            final String license) {
        final RFOnBehalfOfRegistrationListener lner = this.listeners.get(lnerId);
        if (lner == null) {
            throw new IllegalArgumentException("Listener {" + lnerId + "} not found!");
        } else {
            // The count is raised before sending so that the wait in collectResults expects this
            // result.
            lner.incrReqCount();
        }

        boolean res;
        if (newPassword == null) {
            res = IonBotRepository.getMkv()
                    .getPlatform()
                    .registerOnBehalfOf(component, user, password, license, lner);
            } else {
                res = IonBotRepository.getMkv()
                    .getPlatform()
                    .registerOnBehalfOf(component, user, password, newPassword, license, lner);
            }
        // On a false return the count is undone, so a later wait does not expect a result for this
        // request, and IllegalStateException is thrown.
        if (!res) {
            lner.reqCount--;
            throw new IllegalStateException("Failed while trying to send the request to the registration daemon!");
        }
    }

    private class RFOnBehalfOfRegistrationListener implements MkvOnBehalfOfRegistrationListener {
        private final BlockingQueue<RegOnBehalfOfEvt> queue = new LinkedBlockingQueue<>();
        /**
         * Requests still waiting for a result; it drops as results are drained and can go below
         * zero if more results arrive than were counted.
         */
        private int reqCount = 0;

        public final void incrReqCount() {
            this.reqCount++;
        }

        public void onCall(final MkvOnBehalfOfRegistrationResult res, final String token) {
            this.queue.add(new RegOnBehalfOfEvt(res, token));
        }

        public final List<RegOnBehalfOfEvt> getResults(final long timeOutMs) {
            try {
                return  collectResults(timeOutMs);
            } catch (InterruptedException e) {
                // Interruption becomes an unchecked IllegalStateException, so callers need not
                // declare InterruptedException.
                throw new IllegalStateException("Interrupted while retrieving registration results.");
            }
        }

        private List<RegOnBehalfOfEvt> collectResults(final long timeOutMs) throws InterruptedException {
            List<RegOnBehalfOfEvt> results = new ArrayList<>(1);
            long elapsedTime = 0;
            // The remaining wait shrinks by the measured length of each poll, and elapsedTime
            // starts at 0 because the update runs only after a poll. Example: a 5000 ms timeout
            // with two requests, where one result arrives after 1200 ms, leaves one request and
            // 3800 ms; if nothing more comes, the poll returns null after about 3800 ms, the wait
            // drops to 0 or below and the loop ends.
            for (long waitTime = timeOutMs;
                    (waitTime>0 && this.reqCount > 0);
                    waitTime -= elapsedTime) {

                final long startTime = System.currentTimeMillis();

                final RegOnBehalfOfEvt res = this.queue.poll(waitTime, TimeUnit.MILLISECONDS);

                elapsedTime = (System.currentTimeMillis()-startTime);
                if (res != null) {
                    results.add(res);
                    // Takes every other result already queued, not just one, and lowers the count
                    // by all of them plus the polled one.
                    final int removedElements = this.queue.drainTo(results);
                    this.reqCount -= (removedElements + 1);
                }
            }

            // A zero or negative timeout skips the loop, so this throws at once whenever any
            // request is outstanding; otherwise the list holds every result taken, possibly more
            // than were requested.
            if (this.reqCount > 0) {
                throw new RuntimeException("Timeout occurred (Received Events=" + results + ")");
            }

            return results;
        }
    }
}
