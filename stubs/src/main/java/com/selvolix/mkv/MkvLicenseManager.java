/* Stand-in for the MKV platform API (not the maker's code): the engine's access to the licence server,
   which refuses every acquisition and lock; nothing is ever held, so every release says "not held". */
package com.selvolix.mkv;

import com.selvolix.mkv.enums.MkvLicenseError;
import com.selvolix.mkv.events.MkvLicenseEvent;
import com.selvolix.mkv.events.MkvLicenseListener;
import com.selvolix.mkv.events.MkvLicenseListenerExt;
import com.selvolix.mkv.events.MkvOnBehalfOfLicenseEvent;
import com.selvolix.mkv.events.MkvReleaseLicenseListener;

public class MkvLicenseManager {
    private final MkvDaemon d;
    private volatile MkvLicenseListener listener;
    private volatile MkvLicenseListenerExt onBehalfOfListener;

    MkvLicenseManager(MkvDaemon daemon) {
        this.d = daemon;
    }

    public void setLicenseListener(MkvLicenseListener listener) {
        this.listener = listener;
    }

    public void setOnBehalfOfLicenseListener(MkvLicenseListenerExt listener) {
        this.onBehalfOfListener = listener;
    }

    public void acquireLicenses(String feature, int num) {
        d.post(() -> {
            String reason = refusal(feature, num, null);
            MkvLicenseListener l = listener;
            if (l != null) {
                MkvDaemon.safely("license listener", () -> l.onLicenseAcquireFailed(new MkvLicenseEvent(feature, num), reason));
            }
        });
    }

    public void lockOnBehalfOf(String feature, String token) {
        acquireLicensesOnBehalfOf(feature, token, 1);
    }

    public void acquireLicensesOnBehalfOf(String feature, String token, int num) {
        d.post(() -> {
            String reason = refusal(feature, num, token);
            MkvLicenseListenerExt l = onBehalfOfListener;
            if (l != null) {
                MkvDaemon.safely("on-behalf-of license listener", () -> l.onBehalfOfLicenseAcquireFailed(
                        new MkvOnBehalfOfLicenseEvent(token, feature, num, 0), reason));
            }
        });
    }

    public boolean releaseAuthenticatedLicense(String token, String license) {
        return releaseAuthenticatedLicense(token, license, 1, null);
    }

    public boolean releaseAuthenticatedLicense(String token, String license, int num) {
        return releaseAuthenticatedLicense(token, license, num, null);
    }

    public boolean releaseAuthenticatedLicense(String token, String license, MkvReleaseLicenseListener l) {
        return releaseAuthenticatedLicense(token, license, 1, l);
    }

    public boolean releaseAuthenticatedLicense(String token, String license, int num, MkvReleaseLicenseListener l) {
        d.post(() -> {
            System.out.println("[MKV] License server: release of " + num + " x {" + license + "} for token {" + token
                    + "}: " + MkvLicenseError.NOT_HELD);
            if (l != null) {
                MkvDaemon.safely("release license listener", () -> l.onCall(license, MkvLicenseError.NOT_HELD));
            }
        });
        return true;
    }

    private String refusal(String feature, int num, String token) {
        String reason = "License server refused " + num + " x feature {" + feature + "}"
                + (token == null ? "" : " for token {" + token + "}") + ": no valid license";
        System.out.println("[MKV] " + reason);
        return reason;
    }
}
