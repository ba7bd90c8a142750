package com.selvolix.robotframework.main;

/**
 * Anchor of the MkvLibrary resources (/mkvlibrary.properties).
 */
public final class MkvLibraryConstants {

	/**
	 * Private so the class cannot be instantiated from outside it.
	 */
	private MkvLibraryConstants() {
	}
}
