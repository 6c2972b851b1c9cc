package com.dorsatix.android.interfaces;

/**
 * Interface that contains the callback method for the asynchronous tasks
 * 
 */
public interface JsonParserInterface {

	/**
	 * Method called by a task when it finishes its work
	 */
	public void jsonParsingEnded(int type);

}
