/*
 * Checks ProcessQuery's edge cases: no query is made without a user, a refused kill comes back as
 * false, and the host is read again after the singleton has already queried once. The @AfterEach
 * call to StandIn.start() undoes the settings each test changes.
 */
package com.calvetro.pipelinestools.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetro.StandIn;
import com.calvetro.utils.PreferenceManager;

import java.io.IOException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ProcessQueryTest {

	@BeforeAll
	static void startServer() throws Exception {
		StandIn.start();
	}

	@AfterEach
	void resetSettings() throws Exception {
		StandIn.start();
	}

	@Test
	void asksNothingWithoutUserAndReportsARefusedKill() throws Exception {
		PreferenceManager.getInstance().put("ssh_user", "");
		assertTrue(ProcessQuery.getInstance().queryServer().isEmpty());

		StandIn.start();
		PreferenceManager.getInstance().put("ssh_password", "wrong");
		assertFalse(ProcessQuery.getInstance().killProcess(Integer.MAX_VALUE));
	}

	@Test
	void queriesTheHostSetLast() throws Exception {
		// This first query succeeds, so the failure after it shows that the newly set host is
		// used, not the one from before.
		ProcessQuery.getInstance().queryServer();
		PreferenceManager.getInstance().put("ssh_host", "127.0.0.1:9");
		assertThrows(IOException.class, () -> ProcessQuery.getInstance().queryServer());
	}
}
