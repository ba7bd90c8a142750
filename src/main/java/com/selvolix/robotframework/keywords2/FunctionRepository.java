/*
 * Provides Robot Framework keywords that define remote function calls, set their timeouts and
 * argument lists, queue expectations on their results and make the calls. The blocking keywords
 * act on a single active Function, which each functionDefine call replaces. The no-wait keywords
 * instead take a Function or its id and keep each defined one in a map by id. Each is dropped from
 * that map when its checks run. The Function itself does all calling and checking.
 */
package com.selvolix.robotframework.keywords2;

import com.selvolix.jmix.logging.ILogger;
import com.selvolix.jmix.subscribe.function.IFunctionCallResult;
import com.selvolix.robotframework.base.FunctionFactory;
import com.selvolix.robotframework.base.IFunctionFactory;
import com.selvolix.robotframework.base.MkvLibraryLogFactory;
import com.selvolix.robotframework.ionbotlibrary.application.ITimeParser;
import com.selvolix.robotframework.ionbotlibrary.application.TimeParser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

import org.robotframework.javalib.annotation.RobotKeyword;
import org.robotframework.javalib.annotation.RobotKeywords;

@RobotKeywords
public final class FunctionRepository {
	public static final String ROBOT_LIBRARY_SCOPE = "TEST CASE";
	/**
	 * Used when no separator is given, so source "S" and name "F" name the function "S_F".
	 */
	public static final String DEFAULT_SEPARATOR = "_";
	private final static String LOGGER_KEY="FunctionRepository";	

	private final ILogger logger;
	
	/**
	 * Set by functionDefine or functionDefineWithSeparator. Every other blocking keyword uses it,
	 * so one of those must run first in the test case.
	 */
	private Function activeFunction;
	private final IFunctionFactory functionFactory;
	private final ITimeParser timeParser;
	/**
	 * Holds only the no-wait functions that have been defined and not yet checked, keyed by their
	 * sequence id.
	 */
	private final HashMap<Integer, Function> noWaitFunctions;
		
	public FunctionRepository() {
		this(new FunctionFactory(), new TimeParser());
	}
	
	public FunctionRepository(IFunctionFactory pFunctionFactory, ITimeParser timeParser) {
		this(new MkvLibraryLogFactory().createLogger(), pFunctionFactory, timeParser);
		
	}

	public FunctionRepository(ILogger logger, IFunctionFactory pFunctionFactory, ITimeParser timeParser) {
		this.logger = logger;
		this.functionFactory = pFunctionFactory;
		this.timeParser = timeParser;
		noWaitFunctions = new HashMap<Integer, Function>();
	}
	
	@RobotKeyword
	public void functionDefine(String source, String name, Object... args) {
		functionDefineWithSeparator(source, name, DEFAULT_SEPARATOR, args);
	}

	@RobotKeyword
	public void functionDefineWithSeparator(String source, String name, String separator, Object... args) {
		Object[] parseArgs = args;		
		// Any previous active function is replaced and can no longer be reached from these
		// keywords.
		activeFunction = functionFactory.create(source, name, separator, parseArgs);
		logger.key(LOGGER_KEY).action("Function Defined").
		token("Source",source).token("Name",name).token("Separator",separator).
		token("Args",Arrays.toString(parseArgs)).end();
	}
	
	@RobotKeyword
	public void functionSetTimeout(String timeout) {
		// The time parser turns the text into milliseconds, and the value applies only to the
		// function active now. A later define starts from whatever timeout the new Function has.
		long timeoutInMillis = timeParser.parse(timeout);
		activeFunction.setTimeoutInMillis(timeoutInMillis);
	}
	
	@RobotKeyword
	public IFunctionCallResult functionCall() throws Exception {
		logger.key(LOGGER_KEY).action("Calling").
		token("Function", activeFunction).
		end();
		// Blocks as Function.functionCall does and returns its result after verification has been
		// switched on.
		return activeFunction.functionCall();
	}
	
	@RobotKeyword
	public void functionVerifyResults(String... args) {
		activeFunction.functionVerifyResults(args);
	}
	
	@RobotKeyword
	public void functionVerifyLikeResult(String likeResult) {
		activeFunction.functionVerifyLikeResult(likeResult);
	}
	
	@RobotKeyword
	public void functionVerifyRetCode(int pCode) {
		activeFunction.functionVerifyRetCode(pCode);
	}

	@RobotKeyword
	public void functionVerifyReturn(String pCode, String pMessage) {
		activeFunction.functionVerifyReturn(pCode, pMessage);
	}
	
	@RobotKeyword
	public void functionWaitPublish() throws TimeoutException  {
		activeFunction.waitPublish();
	}

	@RobotKeyword
	public void functionWaitUnpublish() throws TimeoutException  {
		activeFunction.waitUnpublish();
	}

	@RobotKeyword
	public void functionSetVarArgs(Object... args) {
		activeFunction.functionSetVarArgs(args);
	}

	@RobotKeyword
	public Function noWaitFunctionDefine(String source, String name, Object... args) {
		return noWaitFunctionDefineWithSeparator(source, name, DEFAULT_SEPARATOR, args);
	}

	@RobotKeyword
	public Function noWaitFunctionDefineWithSeparator(String source, String name, String separator, Object... args) {
		Object[] parseArgs = args;
		Function myFunction = functionFactory.create(source, name, separator, parseArgs);
		logger.key(LOGGER_KEY).action("No Wait Function Defined").
		token("Source",source).token("Name",name).token("Separator",separator).
		token("Args",Arrays.toString(parseArgs)).end();
		// Stored under the Function's sequence id, so noWaitFunctionGetFunction and
		// noWaitFunctionSetVarArgs can find it by number.
		noWaitFunctions.put(myFunction.getId(), myFunction);
		return myFunction; 
	}
	
	@RobotKeyword
	public int noWaitFunctionGetId(Function func) {
		return func.getId();
	}

	@RobotKeyword
	public Function noWaitFunctionGetFunction(int id) {
		// Returns null for an id that was never defined or was already removed by
		// noWaitFunctionExecuteChecks.
		return noWaitFunctions.get(id);
	}
	
	@RobotKeyword
	public void noWaitFunctionSetTimeout(Function func, String timeout) {
		long timeoutInMillis = timeParser.parse(timeout);
		func.setTimeoutInMillis(timeoutInMillis);
	}
	
	@RobotKeyword
	public void noWaitFunctionCall(Function func) throws Exception {
		logger.key(LOGGER_KEY).action("Calling").
		token("Function", func).
		end();
		// Starts the call without waiting for its result; noWaitFunctionExecuteChecks collects the
		// outcome later.
		func.noWaitFunctionCall();
	}
	
	@RobotKeyword
	public void noWaitFunctionVerifyResults(Function func, String... args) {
		func.functionVerifyResults(args);
	}
	
	@RobotKeyword
	public void noWaitFunctionVerifyLikeResult(Function func, String likeResult) {
		func.functionVerifyLikeResult(likeResult);
	}
	
	@RobotKeyword
	public void noWaitFunctionVerifyRetCode(Function func, int pCode) {
		func.functionVerifyRetCode(pCode);
	}

	@RobotKeyword
	public void noWaitFunctionVerifyReturn(Function func, String pCode, String pMessage) {
		func.functionVerifyReturn(pCode, pMessage);
	}
	
	@RobotKeyword
	public void noWaitFunctionSetVarArgs(int funcId, Object... args) {
		// Looks the function up by id, so the id must belong to a function still in the map.
		noWaitFunctions.get(funcId).functionSetVarArgs(args);
	}
	
	@RobotKeyword
	public IFunctionCallResult noWaitFunctionExecuteChecks(Function func) throws Exception {		
		// Removes the function from the map before checking, so even after a failing check its id
		// no longer resolves.
		noWaitFunctions.remove(func.getId());
		return func.executeChecks();
	}	
}
