/*
 * Wraps a jmix logger so that every call first asks the repository whether the engine is started.
 * While it is not, the call does nothing, the delegate is dropped and the fluent methods still
 * return this wrapper, so a chain such as low().key().action().end() runs to completion without
 * effect. Once the engine is running, the next call creates a fresh delegate under the stored
 * category. Each fluent call replaces the delegate with whatever the delegate returned. Any
 * exception from the delegate is swallowed, and the level queries answer false instead.
 */
package com.selvolix.robotframework.ionbotlibrary.base;

import com.selvolix.jmix.logging.ILogFactory;
import com.selvolix.jmix.logging.ILogger;
import com.selvolix.jmix.logging.LogFactory;
import com.selvolix.jmix.logging.TracePriority;
import com.selvolix.robotframework.ionbotlibrary.keywords.IonBotRepository;

/**
 *
 * <p>
 * Implementazione di {@link ILogger} che tiene conto dello stato di MKV. 
 * </p>
 *
 */
public class MkvStatusAwareLogger implements ILogger {

	/**
	 * Static, so every wrapper shares one factory to build its delegates.
	 */
	private static final ILogFactory JMIX_FACTORY = new LogFactory();

	/**
	 * Passed to the factory each time a delegate is rebuilt; IonBotLogFactory uses "IONBOT".
	 */
	private final String category;

	/**
	 * Null until the first call made while started, and set back to null by every call made while
	 * not started.
	 */
	private ILogger logger = null;

	public MkvStatusAwareLogger(String category) {
		this.category = category;
	}

	private boolean checkEngineStatus() {

		// IonBotRepository.isStarted is false only when the application is not started and
		// Mkv.getInstance() is null. If the engine stops partway through a chain, the builder
		// state gathered so far is lost, and the later steps and end() record nothing.
		if (!IonBotRepository.isStarted()) {
			logger = null;
			return false;
		}

		// Created lazily, so a wrapper built before start (as in the listener's constructor) still
		// logs after start.
		if (logger == null)
			logger = JMIX_FACTORY.createLogger(category);

		return true;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.selvolix.jmix.logging.ILogger#action(java.lang.CharSequence)
	 */
	@Override
	public ILogger action(CharSequence action) {
		try {
			// Storing the returned object keeps the chain's state in the delegate. Returning this
			// rather than the delegate keeps every later step under the status check.
			if (checkEngineStatus())
				logger = logger.action(action);
		} catch (Exception e) {

		}

		return this;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.selvolix.jmix.logging.ILogger#end()
	 */
	@Override
	public void end() {
		try {
			// end leaves the delegate in place, so the next chain starts from the object the
			// previous chain's last call returned.
			if (checkEngineStatus())
				logger.end();
		} catch (Exception e) {

		}

    }

	/*
	 * (non-Javadoc)
	 *
	 * @see com.selvolix.jmix.logging.ILogger#high()
	 */
	@Override
	public ILogger high() {

		try {
			if (checkEngineStatus())
				logger = logger.high();
		} catch (Exception e) {

		}

		return this;
    }

	/*
	 * (non-Javadoc)
	 *
	 * @see com.selvolix.jmix.logging.ILogger#isHighLevelEnabled()
	 */
	@Override
	public boolean isHighLevelEnabled() {
		try {
			// Reports false both while stopped and when the delegate throws, so callers cannot
			// tell the two cases apart.
			if (!checkEngineStatus())
				return false;

			return logger.isHighLevelEnabled();
		} catch (Exception e) {
			return false;
		}

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.selvolix.jmix.logging.ILogger#isLowLevelEnabled()
	 */
	@Override
	public boolean isLowLevelEnabled() {
		try {
			if (!checkEngineStatus())
				return false;

			return logger.isLowLevelEnabled();
		} catch (Exception e) {
			return false;
		}

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.selvolix.jmix.logging.ILogger#isMediumLevelEnabled()
	 */
	@Override
	public boolean isMediumLevelEnabled() {
		try {
			if (!checkEngineStatus())
				return false;

			return logger.isMediumLevelEnabled();
		} catch (Exception e) {
			return false;
		}

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.selvolix.jmix.logging.ILogger#key(java.lang.String)
	 */
	@Override
	public ILogger key(String key) {
		try {
			if (checkEngineStatus())
				logger = logger.key(key);
		} catch (Exception e) {

		}

		return this;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.selvolix.jmix.logging.ILogger#low()
	 */
	@Override
	public ILogger low() {
		try {
			if (checkEngineStatus())
				logger = logger.low();
		} catch (Exception e) {

		}

		return this;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.selvolix.jmix.logging.ILogger#low(com.selvolix.jmix.logging
	 * .TracePriority)
	 */
	@Override
	public ILogger low(TracePriority priority) {
		try {
			// The priority is forwarded unchanged. If the engine is stopped it is discarded with
			// the rest of the call.
			if (checkEngineStatus())
				logger = logger.low(priority);
		} catch (Exception e) {

		}

		return this;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.selvolix.jmix.logging.ILogger#medium()
	 */
	@Override
	public ILogger medium() {
		try {
			if (checkEngineStatus())
				logger = logger.medium();
		} catch (Exception e) {

		}

		return this;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.selvolix.jmix.logging.ILogger#throwable(java.lang.Throwable)
	 */
	@Override
	public ILogger throwable(Throwable throwable) {

		try {
			// The throwable is only attached while started; otherwise it is dropped without a
			// trace.
			if (checkEngineStatus())
				logger = logger.throwable(throwable);
		} catch (Exception e) {

		}

		return this;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.selvolix.jmix.logging.ILogger#token(java.lang.String,
	 * java.lang.CharSequence)
	 */
	@Override
	public ILogger token(String name, CharSequence value) {
		try {
			// Each token overload forwards to the matching delegate overload, so the overload is
			// chosen by the argument's static type at the call site.
			if (checkEngineStatus())
				logger = logger.token(name, value);
		} catch (Exception e) {

		}

		return this;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.selvolix.jmix.logging.ILogger#token(java.lang.String,
	 * boolean)
	 */
	@Override
	public ILogger token(String name, boolean value) {
		try {
			if (checkEngineStatus())
				logger = logger.token(name, value);
		} catch (Exception e) {

		}

		return this;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.selvolix.jmix.logging.ILogger#token(java.lang.String,
	 * char)
	 */
	@Override
	public ILogger token(String name, char value) {

		try {
			if (checkEngineStatus())
				logger = logger.token(name, value);
		} catch (Exception e) {

		}

		return this;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.selvolix.jmix.logging.ILogger#token(java.lang.String,
	 * int)
	 */
	@Override
	public ILogger token(String name, int value) {
		try {
			if (checkEngineStatus())
				logger = logger.token(name, value);
		} catch (Exception e) {

		}

		return this;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.selvolix.jmix.logging.ILogger#token(java.lang.String,
	 * long)
	 */
	@Override
	public ILogger token(String name, long value) {
		try {
			if (checkEngineStatus())
				logger = logger.token(name, value);
		} catch (Exception e) {

		}

		return this;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.selvolix.jmix.logging.ILogger#token(java.lang.String,
	 * float)
	 */
	@Override
	public ILogger token(String name, float value) {
		try {
			if (checkEngineStatus())
				logger = logger.token(name, value);
		} catch (Exception e) {

		}

		return this;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.selvolix.jmix.logging.ILogger#token(java.lang.String,
	 * double)
	 */
	@Override
	public ILogger token(String name, double value) {
		try {
			if (checkEngineStatus())
				logger = logger.token(name, value);
		} catch (Exception e) {

		}

		return this;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.selvolix.jmix.logging.ILogger#token(java.lang.String,
	 * java.lang.Object)
	 */
	@Override
	public ILogger token(String name, Object value) {
		// Catch-all overload for non-primitive values; the listener's default case passes the
		// event object through here.
		try {
			if (checkEngineStatus())
				logger = logger.token(name, value);
		} catch (Exception e) {

		}

		return this;
	}

}
