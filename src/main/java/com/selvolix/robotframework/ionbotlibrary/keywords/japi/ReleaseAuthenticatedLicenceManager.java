/*
 * Sends authenticated license releases through the license manager, either directly or through a
 * listener that collects the release outcomes under an ID. sendRequest takes the listener path
 * when an ID is given and the direct path when it is null. Both paths choose the call overload by
 * whether exactly one license is released. getListenerResults removes the listener and waits on
 * its event collector, so an ID must be defined before use and defined again after its results are
 * read.
 */
package com.selvolix.robotframework.ionbotlibrary.keywords.japi;

import com.selvolix.mkv.enums.MkvLicenseError;
import com.selvolix.mkv.events.MkvReleaseLicenseListener;
import com.selvolix.robotframework.ionbotlibrary.keywords.IonBotRepository;
import com.selvolix.robotframework.ionbotlibrary.keywords.japi.events.EventCollector;
import com.selvolix.robotframework.ionbotlibrary.keywords.japi.events.RelLicOnBehalfOfEvt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReleaseAuthenticatedLicenceManager {
    private final Map<String, RFReleaseLicenseListener> listeners;

    public ReleaseAuthenticatedLicenceManager() {
        this.listeners = new HashMap<>();
    }

    public void defineListener(final String id) {
        this.listeners.put(id, new RFReleaseLicenseListener());
    }

    public void sendRequest(final String listenerId,
                            final String token,
                            final String license,
                            final int numLicenses) {
        boolean res = false;
        // With an ID the listener is looked up and must exist; a null ID releases with no
        // listener, so no outcome can be read back.
        if (listenerId != null) {
            final RFReleaseLicenseListener lner = this.listeners.get(listenerId);
            if (lner == null) {
                throw new IllegalArgumentException("ListenerId {" + listenerId + "} not found!");
            }
            res = lner.sendRequest(token, license, numLicenses);
        } else if (numLicenses == 1) {
            // Only a count of exactly 1 passes numLicenses on; any other count uses the overload
            // that takes no count.
            res = IonBotRepository.getMkv()
                    .getLicenseManager()
                    .releaseAuthenticatedLicense(token, license, numLicenses);
        } else {
            res = IonBotRepository.getMkv()
                .getLicenseManager()
                .releaseAuthenticatedLicense(token, license);
        }

        // Both paths end here, where a false return from the license manager becomes
        // IllegalStateException.
        if (!res) {
            throw new IllegalStateException("Failed while trying to send the request to the registration daemon!");
        }
    }

    public List<RelLicOnBehalfOfEvt> getListenerResults(final String id, final long timeoutMs)
                                                        throws InterruptedException {
        final RFReleaseLicenseListener lner = this.listeners.remove(id);
        if (lner == null) {
            throw new IllegalArgumentException("ListenerId {" + id + "} not found!");
        }
        return lner.getResults(timeoutMs);
    }

    private class RFReleaseLicenseListener implements MkvReleaseLicenseListener {
        private final EventCollector<RelLicOnBehalfOfEvt> collector;

        public RFReleaseLicenseListener() {
            this.collector = new EventCollector<>();
        }

        boolean sendRequest(final String token, final String license, final int numLicenses) {
            // A pending request is recorded before the release call, even if that call then
            // returns false.
            this.collector.addPendingRequest();
            if ( numLicenses == 1) {
                return IonBotRepository.getMkv()
                    .getLicenseManager()
                    .releaseAuthenticatedLicense(token, license, numLicenses, this);
            } else {
                return IonBotRepository.getMkv()
                    .getLicenseManager()
                    .releaseAuthenticatedLicense(token, license, this);
            }
        }

        List<RelLicOnBehalfOfEvt> getResults(final long timeoutMs) throws InterruptedException {
            return this.collector.getCollectedEvents(timeoutMs);
        }

        @Override
        public void onCall(final String license, final MkvLicenseError res) {
            // Each callback becomes one event holding the license name and the error value the
            // manager reported.
            this.collector.collectEvent(new RelLicOnBehalfOfEvt(license, res));
        }

    }

}
