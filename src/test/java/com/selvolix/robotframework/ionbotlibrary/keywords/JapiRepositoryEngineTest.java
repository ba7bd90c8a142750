/*
 * Exercises the on-behalf-of keywords against an engine started before each test: for each request
 * kind a listener is defined under an id, calls are made through it, and GetResults returns that
 * listener's results in call order, after which the id is gone.
 */
package com.selvolix.robotframework.ionbotlibrary.keywords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.selvolix.robotframework.ionbotlibrary.keywords.japi.events.AcqLicOnBehalfOfEvt;
import com.selvolix.robotframework.ionbotlibrary.keywords.japi.events.RegOnBehalfOfEvt;
import com.selvolix.robotframework.ionbotlibrary.keywords.japi.events.RelLicOnBehalfOfEvt;
import com.selvolix.robotframework.ionbotlibrary.keywords.japi.events.UnRegOnBehalfOfEvt;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** Register/unregister and licences on behalf of other components, with the results the listeners collect. */
public class JapiRepositoryEngineTest extends PeerEngineTestBase {

    @Before
    public void startEngine() throws Exception {
        // The engine is started before each test, so every listener call has a running peer.
        peer.peerStart("RFTEST");
    }

    @Test
    public void onBehalfOfRequestsCollectTheirResults() throws Exception {
        JapiRepository japi = new JapiRepository();

        // Expected outcomes: the first registration succeeds with a token, the one naming a
        // licence fails with a licence message, and registering COMP_A again, even with a password
        // change, fails as already registered.
        japi.APIRegOnBehalfOfListenerDefine("reg");
        japi.APIRegOnBehalfOfListenerCall("reg", "COMP_A", "user", "pwd", "");
        japi.APIRegOnBehalfOfListenerCall("reg", "COMP_B", "user", "pwd", "SOME_LICENCE");
        japi.APIRegOnBehalfOfListenerCallWithPasswordChange("reg", "COMP_A", "user", "pwd", "pwd2", "");
        List<RegOnBehalfOfEvt> reg = japi.APIRegOnBehalfOfListenerGetResults("reg", "2s");
        assertEquals(3, reg.size());
        assertEquals(0, reg.get(0).getErrCode());
        // This token is reused below for the unregister and licence calls.
        String token = reg.get(0).getToken();
        assertFalse(token.isEmpty());
        assertTrue(reg.get(1).getErrMsg(), reg.get(1).getErrMsg().toLowerCase().contains("licen"));
        assertTrue(reg.get(2).getErrMsg(), reg.get(2).getErrMsg().toLowerCase().contains("already registered"));
        assertNotEquals(0, reg.get(1).getErrCode());
        assertNotEquals(0, reg.get(2).getErrCode());

        japi.APIUnRegOnBehalfOfListenerDefine("unreg");
        // The wrong token fails as unknown before the real token succeeds, and the results keep
        // that order.
        japi.APIUnRegOnBehalfOfListenerCall("unreg", "COMP_A", "wrong-token");
        japi.APIUnRegOnBehalfOfListenerCall("unreg", "COMP_A", token);
        List<UnRegOnBehalfOfEvt> unreg = japi.APIUnRegOnBehalfOfListenerGetResults("unreg", "2s");
        assertEquals(2, unreg.size());
        assertTrue(unreg.get(0).getErrMsg(), unreg.get(0).getErrMsg().toLowerCase().contains("unknown token"));
        assertEquals(0, unreg.get(1).getErrCode());

        japi.APIAcquireByFeatureLicOnBehalfOfListenerDefine("acq");
        // Defining "other" after "acq" does not divert acq's results, as they are kept per
        // listener id.
        japi.APIAcquireByFeatureLicOnBehalfOfListenerDefine("other"); // defined later, yet acq's results stay acq's
        japi.APIAcquireByFeatureLicOnBehalfOfListenerCall("acq", token, "FEAT", 2);
        japi.APIAcquireByFeatureLicOnBehalfOfListenerCall("acq", token, "FEAT", 1);
        List<AcqLicOnBehalfOfEvt> acq = japi.APIAcquireByFeatureLicOnBehalfOfListenerGetResults("acq", "2s");
        assertEquals(2, acq.size());
        for (int i = 0; i < 2; i++) {
            AcqLicOnBehalfOfEvt evt = acq.get(i);
            assertEquals(AcqLicOnBehalfOfEvt.ErrorCode.FAILED, evt.getErrCode());
            // Both requests come back FAILED with nothing acquired, echoing the requested count 2
            // then 1, the feature and the token.
            assertEquals(2 - i, evt.getRequested());
            assertEquals(0, evt.getAcquired());
            assertEquals("FEAT", evt.getFeature());
            assertEquals(token, evt.getToken());
        }

        japi.APIReleaseByFeatureLicOnBehalfOfListenerDefine("rel");
        // The single release comes back naming the feature and reporting it as not held.
        japi.APIReleaseByFeatureLicOnBehalfOfListenerCall("rel", token, "FEAT", 1);
        List<RelLicOnBehalfOfEvt> rel = japi.APIReleaseByFeatureLicOnBehalfOfGetResults("rel", "2s");
        assertEquals(1, rel.size());
        assertEquals("FEAT", rel.get(0).getLicense());
        assertTrue(rel.get(0).getErrMsg(), rel.get(0).getErrMsg().toLowerCase().contains("not held"));

        // the results were taken: the listener is gone, as is one never defined
        IllegalArgumentException gone = assertThrows(IllegalArgumentException.class,
                () -> japi.APIRegOnBehalfOfListenerGetResults("reg", "1s"));
        assertEquals("ListenerId {reg} not found!", gone.getMessage());
        IllegalArgumentException unknown = assertThrows(IllegalArgumentException.class,
                () -> japi.APIAcquireByFeatureLicOnBehalfOfListenerCall("nope", token, "FEAT", 1));
        assertEquals("Listener {nope} not found!", unknown.getMessage());
    }
}
