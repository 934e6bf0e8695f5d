/*
 * Crash-reporting backend contract: setup, a parameter string and logged messages.
 */
package com.evriren.analytics;

public interface ICrashlytics {
	void init();
	void setParams(String params);
	void logMessage(String message);
}
