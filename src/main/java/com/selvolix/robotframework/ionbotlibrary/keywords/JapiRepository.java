package com.selvolix.robotframework.ionbotlibrary.keywords;

import com.selvolix.jmix.logging.ILogger;
import com.selvolix.robotframework.ionbotlibrary.application.ITimeParser;
import com.selvolix.robotframework.ionbotlibrary.application.TimeParser;
import com.selvolix.robotframework.ionbotlibrary.base.IonBotLogFactory;
import com.selvolix.robotframework.ionbotlibrary.keywords.japi.LicOnBehalfOfDataStruct;
import com.selvolix.robotframework.ionbotlibrary.keywords.japi.RegOnBehalfOfDataStruct;
import com.selvolix.robotframework.ionbotlibrary.keywords.japi.ReleaseAuthenticatedLicenceManager;
import com.selvolix.robotframework.ionbotlibrary.keywords.japi.UnRegisterOnBehalfOfManager;
import com.selvolix.robotframework.ionbotlibrary.keywords.japi.events.AcqLicOnBehalfOfEvt;
import com.selvolix.robotframework.ionbotlibrary.keywords.japi.events.RegOnBehalfOfEvt;
import com.selvolix.robotframework.ionbotlibrary.keywords.japi.events.RelLicOnBehalfOfEvt;
import com.selvolix.robotframework.ionbotlibrary.keywords.japi.events.UnRegOnBehalfOfEvt;

import java.util.List;

import org.robotframework.javalib.annotation.RobotKeyword;
import org.robotframework.javalib.annotation.RobotKeywords;

/**
 * Keywords for the on-behalf-of register, unregister, acquire and release requests. Each flow uses
 * a listener id: Define creates it, Call sends requests tied to it, and GetResults waits for the
 * collected events. The actual work is done by the four managers.
 */
@RobotKeywords
public class JapiRepository {
    public static final String ROBOT_LIBRARY_VERSION = "0.0.1";
    /**
     * GLOBAL scope means one instance for the whole run, so the managers and the listeners they
     * hold persist across test cases.
     */
    public static final String ROBOT_LIBRARY_SCOPE = "GLOBAL";
    private static final String LOGGER_KEY = "JapiRepository";

    /** Mkv's Logger */
    private final ILogger logger;
    private final ITimeParser timeParser;

    /**
     * Librarian that is in charge of register on behalf of
     * 	requests.
     */
    private final RegOnBehalfOfDataStruct registerOnBehalfOfManager;
    private final LicOnBehalfOfDataStruct acquireLicenseManager;

    private final UnRegisterOnBehalfOfManager unregisterOnBehalfManager;

    private final ReleaseAuthenticatedLicenceManager releaseLicenseManager;

    /**
     * Wires the real collaborators. The other constructor accepts substitutes for every
     * dependency.
     */
    public JapiRepository() {
        this(new IonBotLogFactory().createLogger(),
             new TimeParser(),
             new RegOnBehalfOfDataStruct(),
             new LicOnBehalfOfDataStruct(),
             new UnRegisterOnBehalfOfManager(),
             new ReleaseAuthenticatedLicenceManager());
    }

    public JapiRepository(
            final ILogger logger,
            final ITimeParser timeParser,
            final RegOnBehalfOfDataStruct registerOnBehalfOfManager,
            final LicOnBehalfOfDataStruct acquireLicenseManager,
            final UnRegisterOnBehalfOfManager unregisterOnBehalfManager,
            final ReleaseAuthenticatedLicenceManager releaseLicenseManager) {
        this.logger = logger;
        this.timeParser = timeParser;
        this.registerOnBehalfOfManager = registerOnBehalfOfManager;
        this.acquireLicenseManager = acquireLicenseManager;
        this.unregisterOnBehalfManager = unregisterOnBehalfManager;
        this.releaseLicenseManager = releaseLicenseManager;
    }

    // Register On Behalf Keywords

    /**
     * Defines a listener whose ID is 'lnerId' for the
     * 	'Register On Behalf' request.
     * 
     * @param lnerId ID of the new listener.
     */
    @RobotKeyword
    public void APIRegOnBehalfOfListenerDefine(final String lnerId) {
        this.logger.key("RegisterOnBehalfOf")
                   .action("Define")
                   .token("Listener", lnerId)
                   .end();
        registerOnBehalfOfManager.defineListener(lnerId);
    }

    /**
     * Registers a new communication component with the given parameters.
     * The request is collected inside the listener matching the ID
     * 	provided.
     * 
     * @param lnerId ID of the listener where to store the result
     * @param component ID of the communication component to be registered
     * @param user user ID
     * @param password password
     * @param license name of the feature license
     */
    @RobotKeyword
    public void APIRegOnBehalfOfListenerCall(final String lnerId,
                                             final String component,
                                             final String user,
                                             final String password,
                                             final String license) {
        // Only the log masks the passwords. The real values are still passed to the manager.
        logger.key("RegisterOnBehalfOf")
              .action("Call")
              .token("Listener", lnerId)
              .token("Component", component)
              .token("User", user)
              .token("Password", "****")
              .token("License", license)
              .end();
        registerOnBehalfOfManager.sendRequest(lnerId, component, user, password, license);
    }

    /**
     * Registers a new communication component with the given parameters.
     * The request is collected inside the listener matching the ID
     * 	provided.
     * Also, this function allows to change the password to 'newPassword'.
     * 
     * @param lnerId ID of the listener where to store the result
     * @param component ID of the communication component to be registered
     * @param user user ID
     * @param password password
     * @param newPassword new password
     * @param license name of the feature license
     */
    @RobotKeyword
    public void APIRegOnBehalfOfListenerCallWithPasswordChange(final String lnerId,
                                                               final String component,
                                                               final String user,
                                                               final String password,
                                                               final String newPassword,
                                                               final String license) {
        // Both the old and new passwords are masked in the log and passed unchanged to the
        // manager.
        logger.key("RegisterOnBehalfOf")
              .action("Call With Password Change")
              .token("Listener", lnerId)
              .token("Component", component)
              .token("User", user)
              .token("Password", "****")
              .token("New Password", "****")
              .token("License", license)
              .end();
        registerOnBehalfOfManager.sendRequest(lnerId, component, user, password, newPassword, license);
    }

    /**
     * Removes the listener whose ID is 'lnerId' and returns the collected
     * 	events. The operation blocks for a maximum amount of time equal to
     * 	'timeout'. If the expected result is not collected before the timeout,
     * 	an exception is thrown.
     * 
     * @param lnerId ID of the listener to query for results.
     * @param timeout Maximum time to wait for result collection.
     * 	Format: hh:mm:ss or hh:mm:ss.nnn
     * 
     * @return List containing the results.
     */
    @RobotKeyword
    public List<RegOnBehalfOfEvt> APIRegOnBehalfOfListenerGetResults(final String lnerId,
                                                                     final String timeout) {
        this.logger.key("RegisterOnBehalfOf")
                   .action("Remove")
                   .token("Listener", lnerId)
                   .token("Timeout", timeout)
                   .end();

        // The timeout goes through TimeParser, so it takes forms like "5s" or "500 ms". A
        // malformed value throws IllegalArgumentException before the manager is queried.
        final long timeoutMs = timeParser.parse(timeout);
        final List<RegOnBehalfOfEvt> results = registerOnBehalfOfManager.getListenerResults(lnerId, timeoutMs);
        // Results are logged as an object token, so the log shows the list's string form.
        this.logger.key("RegisterOnBehalfOf")
                   .action("Get Results")
                   .token("Listener", lnerId)
                   .token("Timeout", timeout)
                   .token("Results", results)
                   .end();
        return results;
    }

    // UnRegister On Behalf Keywords

    /**
     * Unregisters the requested communication component.
     * 
     * @param component ID of the communication component
     *  to be unregistered.
     * @param token Token of the component to unregister.
     */
    @RobotKeyword
    public void APIUnRegOnBehalfOf(final String component,
                                   final String token) {
        logger.key("UnRegisterOnBehalfOf")
              .action("Call")
              .token("Component", component)
              .token("Token", token)
              .end();
        // Passes no listener id, so this call is not tied to any listener defined here. The
        // manager takes the token before the component, the reverse of the keyword's parameter
        // order.
        unregisterOnBehalfManager.sendRequest(null, token, component);
    }

    /**
     * Defines a new listener associated with the given ID.
     * 
     * @param lnerId The ID that will be used to associate the new
     * 	listener with the 'Unregister On Behalf' function.
     */
    @RobotKeyword
    public void APIUnRegOnBehalfOfListenerDefine(final String lnerId) {
        logger.key("UnRegisterOnBehalfOf")
            .action("Define")
            .token("Listener", lnerId)
            .end();
        unregisterOnBehalfManager.defineListener(lnerId);
    }

    /**
     * Unregisters the requested communication component using
     * 	the specified listener. Results of the unregistration
     * 	can be collected using the listener's ID.
     * 
     * @param lnerId ID of the listener used to unregister
     * 	the component
     * @param component ID of the communication component
     *  to be unregistered.
     * @param token Token of the component to unregister.
     */
    @RobotKeyword
    public void APIUnRegOnBehalfOfListenerCall(final String lnerId,
                                               final String component,
                                               final String token) {
        logger.key("UnRegisterOnBehalfOf")
            .action("Call")
            .token("Listener", lnerId)
            .token("Component", component)
            .token("Token", token)
            .end();
        // Same request as above but bound to lnerId, again with the token before the component.
        unregisterOnBehalfManager.sendRequest(lnerId, token, component);
    }

    /**
     * Retrieves the result of the un-register of all the components
     * 	requested using the listener provided. The operation is blocking,
     * 	for a maximum of 'timeout'.
     * 
     * @param lnerId Identifier of the listener to query for results.
     * @param timeout Maximum time to wait for result collection.
     * 	Format: hh:mm:ss or hh:mm:ss.nnn
     * 
     * @return List of the gathered events.
     * @throws InterruptedException if the collection thread is
     * 	interrupted
     */
    @RobotKeyword
    public List<UnRegOnBehalfOfEvt> APIUnRegOnBehalfOfListenerGetResults(final String lnerId,
                                                                         final String timeout)
                                                                         throws InterruptedException {
        logger.key("UnRegisterOnBehalfOf")
            .action("Remove")
            .token("Listener", lnerId)
            .token("Timeout", timeout)
            .end();
        // Parsed first so a bad timeout fails without waiting on the listener.
        final long timeoutMs = this.timeParser.parse(timeout);
        final List<UnRegOnBehalfOfEvt> results = this.unregisterOnBehalfManager.getListenerResults(lnerId, timeoutMs);
        logger.key("UnRegisterOnBehalfOf")
            .action("Get Results")
            .token("Listener", lnerId)
            .token("Timeout", timeout)
            .token("Results", results)
            .end();
        return results;
    }

    // Acquire Feature License On Behalf Of Keywords

    /**
     * Defines a new listener associated with the given ID.
     * 
     * @param lnerId The ID that will be used to associate the new
     * 	listener with the 'Acquire By Feature License On Behalf Of' function.
     */
    @RobotKeyword
    public void APIAcquireByFeatureLicOnBehalfOfListenerDefine(final String lnerId) {
        logger.key("AcquireByFeatureLicOnBehalfOf")
            .action("Define")
            .token("Listener", lnerId)
            .end();
        this.acquireLicenseManager.defineListener(lnerId);
    }

    /**
     * Acquires the given number of licenses and stores the result inside
     * 	the listener requested.
     * 
     * @param lnerId ID of the listener where to store the results.
     * @param token Token associated with the requester.
     * @param license Name of the license to acquire.
     * @param numLicenses Number of licenses to acquire.
     */
    @RobotKeyword
    public void APIAcquireByFeatureLicOnBehalfOfListenerCall(final String lnerId,
                                                             final String token,
                                                             final String license,
                                                             final int numLicenses) {
        logger.key("AcquireByFeatureLicOnBehalfOf")
            .action("Call")
            .token("Listener", lnerId)
            .token("License", license)
            .token("NumLicenses", numLicenses)
            .token("Token", token)
            .end();
        // The manager takes the token before the licence name, unlike the logging order above.
        acquireLicenseManager.sendRequest(lnerId, token, license, numLicenses);
    }

    /**
     * Retrieves the result of the acquisition of the given numbers of licenses.
     * The listener related is removed as part of the retrieval operation.
     * In case there are pending requests, the operation is blocking and
     * 	waits for a maximum of 'timeout' time.
     * 
     * @param lnerId ID of the listener to query for results.
     * @param timeout Maximum time to wait for result collection.
     * 	Format: hh:mm:ss or hh:mm:ss.nnn
     * 
     * @return List containing the results.
     */
    @RobotKeyword
    public List<AcqLicOnBehalfOfEvt> APIAcquireByFeatureLicOnBehalfOfListenerGetResults(final String lnerId,
                                                                                        final String timeout)
                                                                                        throws InterruptedException {
        logger.key("AcquireByFeatureLicOnBehalfOf")
            .action("Remove")
            .token("Listener", lnerId)
            .token("Timeout", timeout)
            .end();
        // Same timeout rules as the other GetResults keywords.
        final long timeoutMs = this.timeParser.parse(timeout);
        final List<AcqLicOnBehalfOfEvt> results = this.acquireLicenseManager.getResults(lnerId, timeoutMs);

        logger.key("AcquireByFeatureLicOnBehalfOf")
            .action("Get Results")
            .token("Listener", lnerId)
            .token("Timeout", timeout)
            .token("Results", results)
            .end();
        return results;
    }

    // Release By Feature License On Behalf Of Service

    /**
     * Releases the requested licenses.
     * 
     * @param token Token associated with the releaser.
     * @param license The feature license to be released.
     * @param numLicenses The number of licenses to be released.
     */
    @RobotKeyword
    public void APIReleaseByFeatureLicOnBehalfOf(final String token,
                                                 final String license,
                                                 final int numLicenses) {
        logger.key("ReleaseByFeatureLicOnBehalfOf")
            .action("Call")
            .token("License", license)
            .token("NumLicenses", numLicenses)
            .token("Token", token)
            .end();
        // No listener id, so this release is not tied to any listener defined here.
        releaseLicenseManager.sendRequest(null, token, license, numLicenses);
    }

    /**
     * Defines a new listener associate with the given ID.
     * 
     * @param lnerId ID of the new listener.
     */
    @RobotKeyword
    public void APIReleaseByFeatureLicOnBehalfOfListenerDefine(final String lnerId) {
        logger.key("ReleaseByFeatureLicOnBehalfOf")
            .action("Define")
            .token("Listener", lnerId)
            .end();
        releaseLicenseManager.defineListener(lnerId);
    }

    /**
     * Releases the given number of licenses and stores the result inside
     * 	the listener requested.
     * 
     * @param lnerId ID of the listener where to store the results
     * @param token Token associated with the requester.
     * @param license Name of the license to release.
     * @param numLicenses Number of licenses to release.
     */
    @RobotKeyword
    public void APIReleaseByFeatureLicOnBehalfOfListenerCall(final String lnerId,
                                                             final String token,
                                                             final String license,
                                                             final int numLicenses) {
        logger.key("ReleaseByFeatureLicOnBehalfOf")
            .action("Call")
            .token("Listener", lnerId)
            .token("License", license)
            .token("NumLicenses", numLicenses)
            .token("Token", token)
            .end();
        releaseLicenseManager.sendRequest(lnerId, token, license, numLicenses);
    }

    /**
     * Waits up to the parsed timeout for the release results collected under lnerId. The timeout
     * takes forms like "5s" or "500 ms".
     */
    @RobotKeyword
    public List<RelLicOnBehalfOfEvt> APIReleaseByFeatureLicOnBehalfOfGetResults(final String lnerId,
                                                                                final String timeout)
                                                                                throws InterruptedException {
        logger.key("ReleaseByFeatureLicOnBehalfOf")
            .action("Remove")
            .token("Listener", lnerId)
            .token("Timeout", timeout)
            .end();
        final long timeoutMs = this.timeParser.parse(timeout);
        final List<RelLicOnBehalfOfEvt> results = this.releaseLicenseManager.getListenerResults(lnerId, timeoutMs);
        logger.key("ReleaseByFeatureLicOnBehalfOf")
            .action("Get Results")
            .token("Listener", lnerId)
            .token("Timeout", timeout)
            .token("Results", results)
            .end();
        return results;
    }
}
