/* Stand-in for the MKV platform API (not the maker's code): the engine's view of the platform: registration
   status, client connections, system messages and registrations on behalf of other components. */
package com.selvolix.mkv;

import com.selvolix.mkv.enums.MkvConnectionDir;
import com.selvolix.mkv.enums.MkvOnBehalfOfRegistrationResult;
import com.selvolix.mkv.enums.MkvOnBehalfOfUnRegistrationResult;
import com.selvolix.mkv.enums.MkvRegistrationStatus;
import com.selvolix.mkv.events.MkvOnBehalfOfRegistrationListener;
import com.selvolix.mkv.events.MkvOnBehalfOfUnRegistrationListener;
import com.selvolix.mkv.exceptions.MkvException;

import java.util.UUID;

public class MkvPlatform {
    private final MkvDaemon d;

    MkvPlatform(MkvDaemon daemon) {
        this.d = daemon;
    }

    public MkvRegistrationStatus getRegistrationStatus() {
        return d.status;
    }

    /** Connects to a component known to the daemon; its onConnect(name, true) follows. */
    public void createClient(String component, MkvConnectionDir dir) throws MkvException {
        if (d.status != MkvRegistrationStatus.OK) {
            throw new MkvException("Component {" + d.component + "} not registered: cannot connect to {" + component + "}");
        }
        if (component == null || !d.known(component)) {
            throw new MkvException("Component {" + component + "} unknown to the daemon");
        }
        d.post(() -> {
            d.connected.add(component);
            d.notifyConnect(component, true);
        });
    }

    public void deleteClient(String component) {
        d.post(() -> {
            if (d.connected.remove(component)) {
                d.notifyConnect(component, false);
            }
        });
    }

    public void sysMessage(int level, String text) {
        System.out.println("[MKV] SysMessage level=" + level + " component=" + d.component + ": " + text);
    }

    public boolean registerOnBehalfOf(String component, String user, String password, String license,
                                      MkvOnBehalfOfRegistrationListener listener) {
        return registerOnBehalfOf(component, user, password, null, license, listener);
    }

    /** @return whether the request was sent; the listener gets the daemon's answer */
    public boolean registerOnBehalfOf(String component, String user, String password, String newPassword,
                                      String license, MkvOnBehalfOfRegistrationListener listener) {
        if (d.status != MkvRegistrationStatus.OK || component == null || component.isEmpty()) {
            return false;
        }
        d.post(() -> {
            MkvOnBehalfOfRegistrationResult result;
            String token = "";
            if (d.known(component)) {
                result = MkvOnBehalfOfRegistrationResult.ALREADY_REGISTERED;
            } else if (license != null && !license.isEmpty()) {
                System.out.println("[MKV] License server: license {" + license + "} for component {" + component
                        + "} refused (no valid license exists)");
                result = MkvOnBehalfOfRegistrationResult.LICENSE_REFUSED;
            } else {
                token = UUID.randomUUID().toString();
                d.onBehalf.put(component, token);
                d.notifyComponent(component, true);
                result = MkvOnBehalfOfRegistrationResult.OK;
            }
            String sent = token;
            if (listener != null) {
                MkvDaemon.safely("registerOnBehalfOf listener", () -> listener.onCall(result, sent));
            }
        });
        return true;
    }

    public boolean unregisterOnBehalfOf(String component, String token) {
        return unregisterOnBehalfOf(component, token, null);
    }

    /** @return whether the request was sent; the listener gets the daemon's answer */
    public boolean unregisterOnBehalfOf(String component, String token, MkvOnBehalfOfUnRegistrationListener listener) {
        if (d.status != MkvRegistrationStatus.OK) {
            return false;
        }
        d.post(() -> {
            MkvOnBehalfOfUnRegistrationResult result = MkvOnBehalfOfUnRegistrationResult.UNKNOWN_TOKEN;
            if (component != null && token != null && token.equals(d.onBehalf.get(component))) {
                d.onBehalf.remove(component);
                if (d.connected.remove(component)) {
                    d.notifyConnect(component, false);
                }
                d.notifyComponent(component, false);
                result = MkvOnBehalfOfUnRegistrationResult.OK;
            }
            MkvOnBehalfOfUnRegistrationResult sent = result;
            if (listener != null) {
                MkvDaemon.safely("unregisterOnBehalfOf listener", () -> listener.onCall(token, sent));
            }
        });
        return true;
    }
}
