package com.selvolix.robotframework.ionbotlibrary.keywords;

import com.selvolix.jmix.logging.ILogger;
import com.selvolix.mkv.Mkv;
import com.selvolix.mkv.events.MkvPublishListener;
import com.selvolix.mkv_wrappers.IMkv;
import com.selvolix.robotframework.ionbotlibrary.application.IMkvApplicationFactory;
import com.selvolix.robotframework.ionbotlibrary.application.ITimeParser;
import com.selvolix.robotframework.ionbotlibrary.application.MkvApplication;
import com.selvolix.robotframework.ionbotlibrary.application.MkvApplicationFactory;
import com.selvolix.robotframework.ionbotlibrary.application.MkvApplicationListener;
import com.selvolix.robotframework.ionbotlibrary.application.TimeParser;
import com.selvolix.robotframework.ionbotlibrary.base.IonBotLogFactory;
import com.selvolix.robotframework.ionbotlibrary.base.MkvInit;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.robotframework.javalib.annotation.RobotKeyword;
import org.robotframework.javalib.annotation.RobotKeywords;

/**
 * 
 * <p>
 * Fornisce un repository di funzionalità utilizzabili con il
 * Robot Framework per effettuare test.
 * </p>
 * <p>
 * Al suo interno sono raccolte le key words per interagire con il Robot Framework.
 * </p>
 */
@RobotKeywords()
public class IonBotRepository {

	public static final String ROBOT_LIBRARY_VERSION = "1.1.2";
	/**
	 * GLOBAL scope makes Robot Framework create one library instance for the whole run. The Mkv
	 * state here is static anyway.
	 */
	public static final String ROBOT_LIBRARY_SCOPE = "GLOBAL";

	private static final String LOGGER_KEY = IonBotRepository.class.getSimpleName();

	/**
	 * Not final so setMkvApplicationFactory can replace it. The replacement only takes effect at
	 * the next start().
	 */
	private static IMkvApplicationFactory APPLICATION_FACTORY = new MkvApplicationFactory();

	private static final MkvInit MKV_INIT = new MkvInit();

	/**
	 * Built eagerly so isStarted(), getMkv() and the listener methods have an object before the
	 * first start. start() replaces it.
	 */
	private static MkvApplication APPLICATION = APPLICATION_FACTORY.create(MKV_INIT);

	/**
	 * Read only inside start(), so waitForIdle must be called before applicationStart to have any
	 * effect.
	 */
	private static String WAIT_COMPONENT_NAME = "";

	private final ILogger logger;
	private final ITimeParser timeParser;

	private static final String ARG_PREFIX = "mkv.";

	/**
	 * 
	 * <p>
	 * Costruisce un nuovo oggetto {@link IonBotRepository}.
	 * </p>
	 */
	public IonBotRepository() {
		this(new IonBotLogFactory().createLogger());
	}

	/**
	 * 
	 * <p>
	 * Costruisce un nuovo oggetto {@link IonBotRepository}.
	 * </p>
	 * 
	 * @param logger {@link ILogger} da utilizzare per il logging.
	 */
	public IonBotRepository(ILogger logger) {
		this.logger = logger;
		this.timeParser = new TimeParser();
	}

	/**
	 * 
	 * Set del nome host del mkv.properties.
	 * 
	 * @param hostIP nome host del mkv.properties.
	 */
	@RobotKeyword
	public void mkvinitSetHost(String hostIP){
		MKV_INIT.setCshost(hostIP);
	}

	/**
	 * 
	 * Set del nome della porta del mkv.properties.
	 * 
	 * @param port nome della porta del mkv.properties.
	 */
	@RobotKeyword
	public void mkvinitSetPort(String port){
		MKV_INIT.setCsport(port);
	}

	/**
	 * 
	 * Set del nome dell'utente del mkv.properties..
	 * 
	 * @param user nome dell'utente del mkv.properties.
	 */
	@RobotKeyword
	public void mkvinitSetUser(String user){
		MKV_INIT.setUser(user);
	}

	/**
	 * 
	 * Set della password dell'utente.
	 * 
	 * @param pwd password.
	 */
	@RobotKeyword
	public void mkvinitSetPassword(String pwd){
		MKV_INIT.setPwd(pwd);
	}

	/**
	 * 
	 * Set del nome del componente del mkv.properties.
	 * 
	 * @param componentName nome del componente del mkv.properties.
	 */
	@RobotKeyword
	public void mkvinitSetComponentName(String componentName){
		MKV_INIT.setComponent(componentName);
	}

	/**
	 * 
	 * Set del livello di LOG del mkv.properties.
	 * 
	 * @param logLevel nome del livello di LOG del mkv.properties.
	 */
	@RobotKeyword
	public void mkvinitSetLogLevel(String logLevel){
		MKV_INIT.setLoglevel(logLevel);
	}

	/**
	 * 
	 * Set della porta di Mkv per fare PUB del mkv.properties.
	 * 
	 * @param listenPort nome della porta di Mkv per fare PUB del mkv.properties.
	 */
	@RobotKeyword
	public void mkvinitSetListenPort(String listenPort){
		MKV_INIT.setListenport(listenPort);
	}

	/**
	 * 
	 * Set di custome variabili da aggiungere a quelle del mkv.properties.
	 * 
	 * @param varName nome della variabile.
	 * @param varValue valore della variabile.
	 */	
	@RobotKeyword
	public void mkvinitSetVariable(String varName, String... varValue){
		// Joins the values with single spaces, so ("a", "b", "c") gives "a b c" and no values
		// gives "".
		String value = "";

		for (int i = 0 ; i < varValue.length ; i ++){
			if (i != varValue.length -1)
				value = value.concat(varValue[i] + " "); 
			else
				value = value.concat(varValue[i]);
		}
		MKV_INIT.setCustomVar(varName, value);
	}

	/**
	 * 
	 * Ottiene il valore di una variabile del mkv.properties o della setCustomVar.
	 * 
	 * @param varName nome della variabile.
	 * 
	 * @return stringa con il valore della variabile.
	 * 
	 * @throws IllegalArgumentException
	 */
	@RobotKeyword
	public String mkvinitGetVariable(String varName) {

		String varValue = MKV_INIT.getCustomVar(varName);

		// Only null counts as unset. An empty value is returned as is.
		if (varValue == null)
			throw new IllegalArgumentException("Setting Variable {" + varName + "} not found.");
		else
			return varValue;
	}

	/**
	 * 
	 * Start di un'applicazione.
	 * 
	 * @param args nessun argomento oppure uno solo, la licenza.
	 * 
	 * @throws IllegalArgumentException
	 */
	@RobotKeyword
	public void applicationStart(Object... args) {
		if (args == null)
			throw new IllegalArgumentException(
					"Error: null arguments specified.");

		// The single optional argument is the licence. Supplying it always starts with encrypt set
		// to true.
		if (args.length > 1)
			throw new IllegalArgumentException(
					"Error: You can specify at most 1 license.");

		if (args.length == 0){
			start(null, false);
		}else{
			// The argument is converted with toString, so a number passed from Robot arrives as
			// its text.
			start(args[0].toString(), true);
		}
	}

	/**
	 * 
	 * Stop di un'applicazione.
	 */
	@RobotKeyword
	public void applicationStop() {
		if (!isStarted())
			throw new IllegalStateException(
					"Application must be started first");

		APPLICATION.stop();
	}

	/**
	 * 
	 * Connessione ai componenti di Mkv.
	 * 
	 * @param component nome del componente di Mkv.
	 * @param connType tipo di connessione {connected, connected_active, connected_passive}
	 * 
	 * @throws Exception, {@link MkvException} solleva un'eccezzione in caso la connessione fallisce.
	 * @throws IllegalStateException, {@link IllegalStateException} eccezione sollevata in caso Mkv engine non sia running.
	 */
	@RobotKeyword
	public void applicationConnect(String component, String connType) throws Exception {
		if (!IonBotRepository.isStarted()) {
			throw new IllegalStateException(
					"Application must be started first");
		}

		logger
		.key(LOGGER_KEY)
		.action("Connecting to")
		.token("Component", component)
		.end();

		APPLICATION.connect(component, connType);
	}

	/**
	 * 
	 * Disconnessione ai componenti di Mkv.
	 * 
	 * @param component nome del componente di Mkv.
	 * 
	 * @throws IllegalStateException, {@link IllegalStateException} eccezione sollevata in caso Mkv engine non sia running.
	 */
	@RobotKeyword
	public void applicationDisconnect(String component) {
		if (!IonBotRepository.isStarted()) {
			throw new IllegalStateException(
					"Application must be started first");
		}

		logger
		.key(LOGGER_KEY)
		.action("Disconnecting from")
		.token("Component", component)
		.end();

		APPLICATION.disconnect(component);
	}

	/**
	 * 
	 * Inizializza l'attesa della ricezione dell'IDLE.
	 * 
	 * @param compName nome del componente da aspettare prima di inviare l'IDLE.
	 */
	@RobotKeyword
	public void waitForIdle(String compName) {
		logger
		.key(LOGGER_KEY)
		.action("Waiting for PUBLISH_IDLE event from")
		.token("Component", compName)
		.end();
		// Only stored here. The wait is configured on the application created by the next start.
		WAIT_COMPONENT_NAME = compName;
	}

	/**
	 * 
	 * Run di un processo.
	 * 
	 * @param processName nome del processo da eseguire.
	 * @param executable nome dell'eseguibile.
	 * @param workingDir directory di lavoro del processo.
	 * @param args arguments dell'eseguibile {argomento1 argomento2}.
	 * 
	 * @throws Exception, {@link Exception} solleva un'eccezzione in caso il processo fallisce.
	 */
	@RobotKeyword
	public void runProcess(String processName, String executable, String workingDir, String[] args) throws Exception {
		// Logs and rethrows, so the keyword still fails in Robot with the original exception.
		try {
			logger
			.key(LOGGER_KEY)
			.action("Launching new process")
			.token("Name", processName)
			.token("Executable", executable)
			.token("WorkDir", workingDir)
			.token("Args", Arrays.toString(args))
			.end();
			IonBotProcess.create(processName, executable, workingDir, args);
		} catch (Exception e) {
			logger
			.low()
			.key(LOGGER_KEY)
			.action("Error while launching new process")
			.token("Name", processName)
			.throwable(e)
			.end();
			throw e;
		}
	}

	/**
	 * 
	 * Ottiene l'output del processo.
	 * 
	 * @param processName nome del processo.
	 * @param nLines numero massimo di linee da leggere.
	 * 
	 * @return Stringa dell'output del processo.
	 * 
	 * @throws Exception, {@link Exception} solleva un'eccezzione in caso il processo non esista o la lettura fallisca.
	 */
	@RobotKeyword
	public String getProcessOutput(String processName, int nLines) throws Exception{
		logger
		.key(LOGGER_KEY)
		.action("Getting output for process")
		.token("Name", processName)
		.end();
		return IonBotProcess.getProcess(processName).getOutput(nLines);
	}

	/**
	 * 
	 * Ottiene l'errore del processo.
	 * 
	 * @param processName nome del processo.
	 * @param nLines numero massimo di linee da leggere.
	 * 
	 * @return Stringa dell'errore del processo.
	 * 
	 * @throws Exception, {@link Exception} solleva un'eccezzione in caso il processo non esista o la lettura fallisca.
	 */
	@RobotKeyword
	public String getProcessError(String processName, int nLines) throws Exception{
		logger
		.key(LOGGER_KEY)
		.action("Getting error for process")
		.token("Name", processName)
		.end();
		return IonBotProcess.getProcess(processName).getError(nLines);
	}

	/**
	 * 
	 * Controlla l'esecuzione del processo.
	 *
	 * @param processName nome del processo.
	 * 
	 * @throws RuntimeException, {@link IllegalStateException} sollevata in caso il processo sia dead.
	 */
	@RobotKeyword
	public void processStillRunning(String processName) {
		logger
		.key(LOGGER_KEY)
		.action("Checking whether process is running")
		.token("Name", processName)
		.end();
		if (!IonBotProcess.getProcess(processName).running()) {
			throw new IllegalStateException("Process {" + processName + "} is dead!");
		}

		logger
		.key(LOGGER_KEY)
		.action("Process is running")
		.token("Name", processName)
		.end();
	}

	/**
	 * 
	 * Controlla il termine del processo.
	 *
	 * @param processName nome del processo.
	 * @param timeOut tempo massimo di attesa della terminazione del processo.
	 *
	 * @throws TimeoutException, {@link TimeoutException} sollevata in caso il processo sia hunged.
	 */
	@RobotKeyword
	public void waitProcessTermination(String processName, String timeOut) throws TimeoutException {
		logger
		.key(LOGGER_KEY)
		.action("Waiting for termination of process")
		.token("Name", processName)
		.end();

		// A malformed timeout throws IllegalArgumentException before any waiting starts.
		long timeoutInMillis = timeParser.parse(timeOut);

		IonBotProcess.getProcess(processName).waitForTermination(timeoutInMillis);
		logger
		.key(LOGGER_KEY)
		.action("Process terminated")
		.token("Name", processName)
		.end();
	}

	/**
	 * 
	 * Stop dell'esecuzione del processo.
	 *
	 * @param processName nome del processo.
	 */
	@RobotKeyword
	public void killProcess(String processName) {
		logger
		.key(LOGGER_KEY)
		.action("Killing process")
		.token("Name", processName)
		.end();
		IonBotProcess.getProcess(processName).kill();
	}

	/**
	 * 
	 * Start del componente. 
	 * 
	 */
	public static void applicationStart() {
		start(null, false);
	}

	/**
	 * 
	 * Controlla lo stato del componente. 
	 * 
	 */
	public static boolean isStarted() {
		// Reports started when either the application says so or a Mkv instance exists. A Mkv
		// instance alone is enough.
		if (!APPLICATION.isStarted() && Mkv.getInstance() == null) {
			return false;
		}

		return true;
	}

	/**
	 * 
	 * Ottiene il getInstance del componente. 
	 * 
	 */
	public static Mkv getMkv() {
		return APPLICATION.getMkv();
	}

	/**
	 * 
	 * Ottiene l'IMkv del componente. 
	 * 
	 */
	public static IMkv getIMkv() {
		return APPLICATION.getIMkv();
	}

	/**
	 * Refuses a second start. Each start builds a new application from the current factory and
	 * MKV_INIT, so settings made before it apply. Listeners added to the previous application are
	 * not carried over unless the factory returns the same object.
	 */
	private static void start(String licenceKey, boolean encrypt) {

		if (isStarted())
			throw new IllegalStateException("Mkv engine already started!");

		APPLICATION = APPLICATION_FACTORY.create(MKV_INIT);
		APPLICATION.setComponentNameForWaitForIdle(WAIT_COMPONENT_NAME);
		if(licenceKey == null) {
			APPLICATION.startExt(null, false);
		} else {
			APPLICATION.startExt(licenceKey, encrypt);
		}

	}

	/**
	 * 
	 * Aggiunge il listener per la ricezione dei dati di Mkv.
	 * 
	 * @param lner, {@link MkvPublishListener}.
	 */
	public static void addMkvPublishListener(MkvPublishListener lner) {
		APPLICATION.addMkvPublishListener(lner);
	}

	/**
	 * 
	 * Aggiunge il listener per la ricezione degli eventi di Mkv.
	 * 
	 * @param lner, {@link MkvApplicationListener}.
	 */
	public static void addApplicationListener(MkvApplicationListener lner) {
		APPLICATION.addApplicationListener(lner);
	}

	/**
	 * 
	 * Rimuove il listener per la ricezione degli eventi di Mkv.
	 * 
	 * @param lner, {@link MkvApplicationListener}.
	 */
	public void removeApplicationListener(MkvApplicationListener lner) {
		APPLICATION.removeApplicationListener(lner);
	}

	/**
	 * Named child processes kept in a static map. Entries are never removed, only replaced by
	 * create.
	 */
	private static class IonBotProcess {
		private final static HashMap<String, IonBotProcess> PROCESSES = new HashMap<String, IonBotProcess>();

		private final static long SLEEP_INTERVAL_MS = 100;

		private final Process systemProcess;
		private final BufferedReader outputReader;
		private final BufferedReader errorReader;
		private final String name;
		private boolean killRequested;

		public static void create(String processName, String executable, String workingDirPath, String[] args) throws IOException {
			IonBotProcess proc = PROCESSES.get(processName);
			// A name can be reused only after kill was requested. A process that exited on its own
			// still holds its name.
			if (proc != null && proc.killRequested() == false) {
				throw new IllegalArgumentException("A process named {" + processName + "} is already registered in IonBot, " +
						"you should kill it before creating a new one with the same name.");
			}
			proc = new IonBotProcess(processName, executable, workingDirPath, args);
			PROCESSES.put(processName, proc);
		}

		private IonBotProcess(String processName, String executable, String workingDirPath, String[] args) throws IOException {
			// Checked before launching so a bad path fails with a clear message rather than a
			// ProcessBuilder error.
			File workingDir = new File(workingDirPath);
			if (workingDir.exists() == false) {
				throw new RuntimeException("Working dir {" + workingDirPath + "} does not exist for executable {" + executable + "}.");
			}
			ProcessBuilder builder = new ProcessBuilder();
			builder.directory(workingDir);
			List<String> arguments = new ArrayList<String>();
			// The executable is the first command element and the arguments follow in order.
			arguments.add(executable);
			for (String arg : args) {
				arguments.add(arg);
			}
			builder.command(arguments);
			this.name = processName;
			this.systemProcess = builder.start();
			this.outputReader = new BufferedReader(new InputStreamReader(new BufferedInputStream(systemProcess.getInputStream())));
			this.errorReader = new BufferedReader(new InputStreamReader(new BufferedInputStream(systemProcess.getErrorStream())));
			this.killRequested = false;
		}

		public final void kill() {
			this.killRequested = true;
			this.systemProcess.destroy();
		}

		public static IonBotProcess getProcess(String name) {
			IonBotProcess proc = PROCESSES.get(name);
			if (proc == null) {
				throw new IllegalArgumentException("Process {" + name + "} not found in map!");
			}
			return proc;
		}

		/**
		 * Polls every 100 ms. With a 1000 ms timeout, the check runs at remaining 1000, 900, …, 0,
		 * which is 11 checks, before TimeoutException. Time is deducted before sleeping, so an
		 * interrupted sleep still counts.
		 */
		public final void waitForTermination(long timeoutInMillis) throws TimeoutException {
			long remainingTime = timeoutInMillis;
			while (remainingTime >= 0) {
				if (!this.running()) {
					return;
				}

				try {
					remainingTime -= SLEEP_INTERVAL_MS;
					Thread.sleep(SLEEP_INTERVAL_MS);
				} catch (InterruptedException e) {
					// Ignore, need to wait
				}
			}
			throw new TimeoutException("Process {" + this.getName() + "} hadn't terminated before timeout expired! {timeOut= " + timeoutInMillis + " ms}");
		}

		public final boolean running() {
			try {
				// exitValue throws IllegalThreadStateException while the process is alive. That
				// exception is the "running" signal.
				systemProcess.exitValue();
				return false;
			} catch (IllegalThreadStateException e) {
				return true;
			}
		}

		public final String getOutput(int nLines) throws IOException{
			String result = "";
			BufferedReader br = outputReader;

			String read = null;
			// Reads at most nLines lines, and only while data is ready or the process has ended.
			// Lines are joined without separators, so "a" and "b" give "ab". nLines <= 0 gives "".
			while (nLines-- > 0 && (br.ready() || !running()) && (read = br.readLine()) != null) {
				result += read;
			}

			return result;
		}


		public final String getError(int nLines) throws IOException{
			String result = "";
			BufferedReader br = errorReader;

			String read = null;
			while (nLines-- > 0 && (br.ready() || !running()) && (read = br.readLine()) != null) {
				result += read;
			}

			return result;
		}

		public final boolean killRequested() {
			return killRequested;
		}

		public final String getName() {
			return name;
		}
	}

	/**
	 * Parses whitespace-separated name=value pairs into MKV_INIT. Names are lowercased with
	 * whitespace removed and a leading "mkv." stripped. Double quotes group a value and are
	 * themselves dropped. Example: mkv.User=bob Path="a b" sets user=bob and path=a b.
	 */
	public static void updateCommandLine(String cmdLineParameters) {
		String varName = "";
		String varValue = "";
		StringBuffer buffer = new StringBuffer("");
		boolean readingName = true;
		boolean inQuote = false;
		for (int i = 0; i < cmdLineParameters.length(); i++) {
			if (readingName) {
				if (cmdLineParameters.charAt(i) == '=') {
					// Name read
					readingName = false;
					varName = buffer.toString().toLowerCase();
					if (varName.startsWith(ARG_PREFIX)) {
						varName = varName.substring(ARG_PREFIX.length());
					}
					buffer.setLength(0);
				} else {
					if (!Character.isWhitespace(cmdLineParameters.charAt(i))) {
						buffer.append(cmdLineParameters.charAt(i));
					}
				}
			} else {
				if (cmdLineParameters.charAt(i) == '\"') {
					inQuote = !inQuote;
				} else if (inQuote || !Character.isWhitespace(cmdLineParameters.charAt(i))) {
					buffer.append(cmdLineParameters.charAt(i));
				} else if (buffer.length() != 0){
					// Value Read
					readingName = true;
					varValue = buffer.toString();
					MKV_INIT.setCustomVar(varName, varValue);
					buffer.setLength(0);
				}
			}
		}
		// A value still being read is stored even if empty, so a trailing "a=" sets a to "". A
		// trailing name with no '=' throws.
		if (!readingName) {
			varValue = buffer.toString();
			MKV_INIT.setCustomVar(varName, varValue);
		} else if (buffer.length() > 0){
			// the buffer holds the name of the setting that has no value
			throw new IllegalArgumentException("No value specified for setting " + buffer.toString());
		}
	}

	public static void setMkvApplicationFactory(IMkvApplicationFactory factory) {
		APPLICATION_FACTORY = factory;
	}

	/**
	 * Resets MKV_INIT. An application that has already started keeps the settings it was built
	 * with.
	 */
	public void mkvinitClear() {
		MKV_INIT.clear();
	}
}
