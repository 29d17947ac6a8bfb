package com.calvetro.pipelinestools.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.calvetro.Dialogs;
import com.calvetro.StandIn;
import com.calvetro.utils.PreferenceManager;

import java.io.File;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The checks before a run: credentials set, then the account's licence, asked of the server. */
class PipelineExecutorTest {

	private static final File MARK = new File(StandIn.HOME, "PipelineExecutorTest");

	/**
	 * Before and after each test, so settings one test breaks never leak into the next.
	 */
	@BeforeEach
	@AfterEach
	void resetSettings() throws Exception {
		StandIn.start();
	}

	/** Runs a command that would leave a mark in the home; returns the titles of the dialogs shown. */
	private static List<String> run() {
		// The command would create MARK in the home; its absence proves the run was stopped, not
		// only reported.
		return Dialogs.answer(Display.getDefault(), null, true,
				() -> assertFalse(PipelineExecutor.runCommandWithHTTP("touch " + MARK.getName(), "", "", "")));
	}

	@Test
	void refusesTheRunBecauseTheLicenseHasExpired() {
		assertEquals(List.of("License expired"), run());
		assertFalse(MARK.exists());
	}

	@Test
	void refusesWithoutCredentialsAndWhenTheServerCannotConfirmTheLicense() throws Exception {
		PreferenceManager.getInstance().put("ssh_password", "");
		assertEquals(List.of("Server credentials not set"), run());

		PreferenceManager.getInstance().put("ssh_password", "wrong");
		assertEquals(List.of("License expired"), run());

		// Restores the password before the host is broken, so only the host is at fault.
		StandIn.start();
		// Nothing is expected to answer on port 9, so the licence request fails and counts as
		// expired.
		PreferenceManager.getInstance().put("ssh_host", "127.0.0.1:9");
		assertEquals(List.of("License expired"), run());
	}
}
