package com.selvolix.robotframework.ionbotlibrary.keywords;

import com.selvolix.robotframework.mkvpeer.keywords.MkvPeerKeywords;

import org.junit.After;

/** The peer that starts the engine behind the licence check and publishes; each test ends with Application Stop. */
public abstract class PeerEngineTestBase {

    protected final MkvPeerKeywords peer = new MkvPeerKeywords();

    @After
    public void stopEngine() {
        // Stop only runs when the engine started, so a test whose setup failed raises no second
        // error here.
        if (IonBotRepository.isStarted()) {
            new IonBotRepository().applicationStop();
        }
    }
}
