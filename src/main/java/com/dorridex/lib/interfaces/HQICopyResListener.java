package com.dorridex.lib.interfaces;

public interface HQICopyResListener
{
	/**
	 * File copy progress notification method.
	 * 
	 * @param current_progress Current progress
	 */
	void onCopyStep( float current_progress );
	
	/**
	 * Copy process fail.
	 */
	void onCopyFail();
	
	/**
	 * Copy process success.
	 */
	void onCopySuccess();
}
