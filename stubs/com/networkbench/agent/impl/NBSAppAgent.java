package com.networkbench.agent.impl;

import android.content.Context;

/**
 * Stand-in for the NetworkBench monitoring agent: set up and started by the splash screen, it
 * monitors nothing.
 */
public class NBSAppAgent {
	public static NBSAppAgent setLicenseKey(String licenseKey) {
		return new NBSAppAgent();
	}

	public NBSAppAgent withLocationServiceEnabled(boolean enabled) {
		return this;
	}

	public void start(Context context) {
	}
}
