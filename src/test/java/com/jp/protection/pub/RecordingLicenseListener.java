package com.jp.protection.pub;

import java.util.ArrayList;
import java.util.List;

/**
 * Records every event that a licence host or reader tells, one line each.
 */
public class RecordingLicenseListener extends LicenseAdapter {

	public List<String> fEvents = new ArrayList<String>();

	public RecordingLicenseListener() {
		super(false);
	}

	/**
	 * A detail, when present, follows after one space, as in "featureChecked export=true".
	 */
	protected void print(String event, License license, Object detail) {
		fEvents.add(event + (detail != null ? " " + detail : ""));
	}
}
