/*
 * Checks the repository's settings and process keywords: setters and updateCommandLine store
 * mkvinit settings that mkvinitGetVariable reads back by case-insensitive name, and processes are
 * started under a name, their output and error read line by line, waited for, killed and their
 * names reused once they end. updateCommandLine is static, yet this instance reads what it stored,
 * so settings are shared.
 */
package com.selvolix.robotframework.ionbotlibrary.keywords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeoutException;

import org.junit.Test;

public class IonBotRepositoryTest {

    private final IonBotRepository repo = new IonBotRepository();

    @Test
    public void settingKeywordsStoreTheMkvSettings() {
        // Each setter writes a fixed setting name: host to cshost, port to csport, user to user,
        // password to pwd, component to component, log level to debug and listen port to listen.
        repo.mkvinitSetHost("host1");
        repo.mkvinitSetPort("1234");
        repo.mkvinitSetUser("usr");
        repo.mkvinitSetPassword("secret");
        repo.mkvinitSetComponentName("COMP");
        repo.mkvinitSetLogLevel("5");
        repo.mkvinitSetListenPort("4321");
        // Several values are joined with single spaces, giving "a b c"; a name with no values
        // stores the empty string.
        repo.mkvinitSetVariable("testJoined", "a", "b", "c");
        repo.mkvinitSetVariable("testNoValue");

        assertEquals("host1", repo.mkvinitGetVariable("cshost"));
        assertEquals("1234", repo.mkvinitGetVariable("csport"));
        assertEquals("usr", repo.mkvinitGetVariable("user"));
        assertEquals("secret", repo.mkvinitGetVariable("pwd"));
        assertEquals("COMP", repo.mkvinitGetVariable("component"));
        assertEquals("5", repo.mkvinitGetVariable("debug"));
        assertEquals("4321", repo.mkvinitGetVariable("listen"));
        // The name was set as "testJoined" and is read as "TESTJOINED", so lookup ignores case.
        assertEquals("a b c", repo.mkvinitGetVariable("TESTJOINED"));
        assertEquals("", repo.mkvinitGetVariable("testNoValue"));

        // A name never set fails rather than returning null or an empty string.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> repo.mkvinitGetVariable("testUnknown"));
        assertEquals("Setting Variable {testUnknown} not found.", e.getMessage());
    }

    @Test
    public void updateCommandLineParsesNameValuePairs() {
        // The expected results show the rules: the MKV. prefix is dropped, spaces and tabs
        // separate settings, spaces around = and inside a name are ignored, only the first =
        // splits, and quotes group text with its inner spaces kept while the quotes themselves are
        // removed, so x"y z"w gives xy zw.
        IonBotRepository.updateCommandLine(
                "MKV.CmdHost=h1  cmdUser = \"John  Doe\"\tcmd Eq=a=b cmdMix=x\"y z\"w");

        assertEquals("h1", repo.mkvinitGetVariable("cmdhost"));
        assertEquals("John  Doe", repo.mkvinitGetVariable("CMDUSER"));
        assertEquals("a=b", repo.mkvinitGetVariable("cmdEq"));
        assertEquals("xy zw", repo.mkvinitGetVariable("cmdmix"));
    }

    @Test
    public void updateCommandLineRejectsSettingWithoutValue() {
        // A trailing name without = fails, yet settings parsed before it, here cmdSet=1, stay
        // stored.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> IonBotRepository.updateCommandLine("cmdSet=1 cmdOrphan"));
        assertEquals("No value specified for setting cmdOrphan", e.getMessage());
        assertEquals("1", repo.mkvinitGetVariable("cmdset"));
    }

    @Test
    public void processRunsAndItsOutputAndErrorAreRead() throws Exception {
        // Runs the shell in the current directory with a script writing two lines to standard
        // output and one to standard error, then waits at most five seconds for it to end.
        repo.runProcess("testEcho", "/bin/sh", ".", new String[] {"-c", "echo hi; echo there; echo err >&2"});
        repo.waitProcessTermination("testEcho", "5s");

        // Output is consumed as it is read: the first call takes one line, and the second gets the
        // one line left although ten were asked for.
        assertEquals("hi", repo.getProcessOutput("testEcho", 1));
        assertEquals("there", repo.getProcessOutput("testEcho", 10));
        assertEquals("err", repo.getProcessError("testEcho", 10));
        // After the process ends, processStillRunning throws instead of returning false.
        IllegalStateException e = assertThrows(IllegalStateException.class,
                () -> repo.processStillRunning("testEcho"));
        assertEquals("Process {testEcho} is dead!", e.getMessage());
    }

    /**
     * The 20-second limit ends the test should the 30-second sleep below not be killed.
     */
    @Test(timeout = 20000)
    public void runningProcessTimesOutIsKilledAndItsNameReused() throws Exception {
        // exec makes sleep take over the shell's process, so killProcess ends the sleep itself
        // rather than only the shell.
        String[] sleep = {"-c", "echo down >&2; echo up; exec sleep 30"};
        repo.runProcess("testSleep", "/bin/sh", ".", sleep);
        try {
            repo.processStillRunning("testSleep");
            // fewer lines than asked for: what is there comes back, without waiting for the process
            String out = "";
            // Polls every 50 ms for up to five seconds, since the line may not have been read from
            // the process yet.
            for (long end = System.currentTimeMillis() + 5000; out.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(50)) {
                out = repo.getProcessOutput("testSleep", 5);
            }
            assertEquals("up", out);
            assertEquals("down", repo.getProcessError("testSleep", 5));
            // A 300 ms wait runs out while the process still sleeps, so it throws
            // TimeoutException.
            TimeoutException timeout = assertThrows(TimeoutException.class,
                    () -> repo.waitProcessTermination("testSleep", "300ms"));
            assertTrue(timeout.getMessage().contains("{testSleep} hadn't terminated"));

            // While the process runs, its name stays registered and a second start under it is
            // rejected.
            IllegalArgumentException dup = assertThrows(IllegalArgumentException.class,
                    () -> repo.runProcess("testSleep", "/bin/sh", ".", sleep));
            assertTrue(dup.getMessage().startsWith("A process named {testSleep} is already registered"));
        } finally {
            // finally kills the process even when an assertion above failed, so the sleep does not
            // outlive the test.
            repo.killProcess("testSleep");
        }
        repo.waitProcessTermination("testSleep", "5s");
        assertThrows(IllegalStateException.class, () -> repo.processStillRunning("testSleep"));

        // The ended process no longer holds its name, so a new process can start under it.
        repo.runProcess("testSleep", "/bin/sh", ".", new String[] {"-c", "echo again"});
        repo.waitProcessTermination("testSleep", "5s");
        assertEquals("again", repo.getProcessOutput("testSleep", 1));
    }

    @Test
    public void unknownProcessOrWorkingDirFails() {
        // Each process keyword given an unknown name throws IllegalArgumentException.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> repo.getProcessOutput("testNone", 1));
        assertEquals("Process {testNone} not found in map!", e.getMessage());
        assertThrows(IllegalArgumentException.class, () -> repo.getProcessError("testNone", 1));
        assertThrows(IllegalArgumentException.class, () -> repo.processStillRunning("testNone"));
        assertThrows(IllegalArgumentException.class, () -> repo.killProcess("testNone"));
        assertThrows(IllegalArgumentException.class, () -> repo.waitProcessTermination("testNone", "1s"));

        // A missing working directory fails the start with a message naming the directory.
        RuntimeException dir = assertThrows(RuntimeException.class,
                () -> repo.runProcess("testNoDir", "/bin/true", "/no/such/dir", new String[0]));
        assertTrue(dir.getMessage().startsWith("Working dir {/no/such/dir} does not exist"));
    }
}
