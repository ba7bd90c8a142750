package com.selvolix.robotframework.ionbotlibrary.keywords.japi;

import com.selvolix.mkv.enums.MkvOnBehalfOfUnRegistrationResult;
import com.selvolix.mkv.events.MkvOnBehalfOfUnRegistrationListener;
import com.selvolix.robotframework.ionbotlibrary.keywords.IonBotRepository;
import com.selvolix.robotframework.ionbotlibrary.keywords.japi.events.EventCollector;
import com.selvolix.robotframework.ionbotlibrary.keywords.japi.events.UnRegOnBehalfOfEvt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listeners are created by id, used for one or more un-register requests, and then drained once
 * through getListenerResults.
 */
public class UnRegisterOnBehalfOfManager {
    private final Map<String, RFOnBehalfOfUnRegListener> listeners = new HashMap<>();

    /**
     * Redefining an id discards the earlier listener together with any events it has already
     * collected.
     */
    public void defineListener(final String id) {
        listeners.put(id, new RFOnBehalfOfUnRegListener());
    }

    /**
     * Sends the un-register request with the given parameters.
     * 
     * @param listenerId ID of the listener to use for the request;
     *  If null, no listener will be used.
     * @param token The token that was returned when registering on behalf of.
     * @param component The identification number of the communication component
     * 	to unregister
     */
    public void sendRequest(final String listenerId,
                            final String token,
                            final String component) {
        boolean res = false;
        if (listenerId != null) {
            final RFOnBehalfOfUnRegListener lner = this.listeners.get(listenerId);
            if (lner == null) {
                throw new IllegalArgumentException("ListenerId {" + listenerId + "} not found!");
            }
            res = lner.sendRequest(token, component);
        } else {
            // The platform call takes the component before the token, the reverse of this method's
            // parameter order.
            res =  IonBotRepository.getMkv().getPlatform().unregisterOnBehalfOf(component, token);
        }

        // A false result only means sending failed; the un-registration result itself reaches a
        // listener through onCall.
        if (!res) {
            throw new IllegalStateException("Failed while trying to send the request to the registration daemon!");
        }
    }

    /**
     * Removes the listener associated with the given ID and returns
     * 	the results collected.
     * 
     * @param id ID of the listener to query for results
     * 
     * @return List of collected events
     * 
     * @throws InterruptedException if the running thread was
     *  interrupted before the number of events to be collected was
     *  reached.
     */
    public List<UnRegOnBehalfOfEvt> getListenerResults(final String id, final long timeoutMs)
                                                        throws InterruptedException {
        // The listener is removed before waiting, so each id can be read only once. A repeat call
        // or an undefined id throws.
        final RFOnBehalfOfUnRegListener lner = this.listeners.remove(id);
        if (lner == null) {
            throw new IllegalArgumentException("ListenerId {" + id + "} not found!");
        }
        return lner.getResults(timeoutMs);
    }

    private class RFOnBehalfOfUnRegListener implements MkvOnBehalfOfUnRegistrationListener {
        private final EventCollector<UnRegOnBehalfOfEvt> collector;

        public RFOnBehalfOfUnRegListener() {
            this.collector = new EventCollector<>();
        }

        boolean sendRequest(final String token, final String component) {
            // The request is counted as pending before sending, so a callback that arrives during
            // the send is still expected by the collector.
            this.collector.addPendingRequest();
            return IonBotRepository.getMkv().getPlatform().unregisterOnBehalfOf(component, token, this);
        }

        List<UnRegOnBehalfOfEvt> getResults(final long timeoutMs) throws InterruptedException {
            return this.collector.getCollectedEvents(timeoutMs);
        }

        @Override
        public void onCall(final String token, final MkvOnBehalfOfUnRegistrationResult res) {
            // One event is recorded per callback, keyed by the token the platform reports back.
            this.collector.collectEvent(new UnRegOnBehalfOfEvt(token, res));
        }

    }


}
