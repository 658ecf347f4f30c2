package com.welvavex.ag.nabu.core.crash.report;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The header of an error report: application, version, version code, dimensions such as the
 * locale, and named properties such as "Username:" and "OrgId:". format() puts the header in
 * front of the log text that is sent.
 */
public class ErrorLogEntry {
	private transient Context context = null;
	private final String application;
	private final String versionName;
	private final String versionCode;
	private final Map<String, Object> dimensions = new LinkedHashMap<String, Object>();
	private final Map<String, String> properties = new LinkedHashMap<String, String>();
	private String report = null;

	public ErrorLogEntry(Context context, String application, String versionName, String versionCode,
			Map<String, Object> dimensions) {
		this.context = context;
		this.application = application;
		this.versionName = versionName;
		this.versionCode = versionCode;
		if (dimensions != null) {
			this.dimensions.putAll(dimensions);
		}
	}

	/** Sets a property; a later call with the same name replaces the value. */
	public synchronized void addProperty(String name, String value) {
		properties.put(name, value);
	}

	public synchronized String getProperty(String name) {
		return properties.get(name);
	}

	/** The header lines followed by the log text. */
	public synchronized String format(String logData) {
		StringBuilder sb = new StringBuilder();
		sb.append("Application: ").append(application).append('\n');
		sb.append("Version: ").append(versionName).append(" (").append(versionCode).append(")\n");
		for (Map.Entry<String, Object> e : dimensions.entrySet()) {
			sb.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
		}
		for (Map.Entry<String, String> e : properties.entrySet()) {
			sb.append(e.getKey()).append(' ').append(e.getValue()).append('\n');
		}
		if (logData != null) {
			sb.append('\n').append(logData);
		}
		return sb.toString();
	}

	/** The text of the report last built for sending. */
	public synchronized String getReport() {
		return report;
	}

	public synchronized void setReport(String report) {
		this.report = report;
	}

	public Context getContext() {
		return context;
	}
}
