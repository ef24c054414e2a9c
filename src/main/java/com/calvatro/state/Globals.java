package com.calvatro.state;

/**
 * Used for storing global variables.
 */

public final class Globals {
	
	/**
	 * Read and written from any thread; volatile makes each write visible to other threads at
	 * once.
	 */
	public volatile static int stateCode;
	
}
