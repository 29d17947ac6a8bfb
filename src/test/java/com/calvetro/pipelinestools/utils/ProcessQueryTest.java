package com.calvetro.pipelinestools.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetro.StandIn;
import com.calvetro.pipelineCommander.PipelineCommander;
import com.calvetro.utils.PreferenceManager;

import java.io.StringWriter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ProcessQueryTest {

	private static final String COMMAND = "sleep 4242";

	/** Before ProcessQuery loads: its URLs take ssh_host once. */
	@BeforeAll
	static void startServer() throws Exception {
		StandIn.start();
	}

	@AfterEach
	void resetSettings() throws Exception {
		StandIn.start();
	}

	private static ProcessModel find() throws Exception {
		for (ProcessModel process : ProcessQuery.getInstance().queryServer()) {
			if (process.getCmd().equals(COMMAND)) {
				return process;
			}
		}
		return null;
	}

	@Test
	void listsTheAccountsProcessesAndKillsOne() throws Exception {
		PipelineCommander commander = new PipelineCommander("127.0.0.1");
		commander.prepareCommandRequest(StandIn.USER, StandIn.PASSWORD, COMMAND + " >/dev/null 2>&1 &", true, "", false);
		commander.postPipelineRequest(new StringWriter());

		ProcessModel sleep = find();
		assertNotNull(sleep);
		assertTrue(ProcessQuery.getInstance().killProcess(Integer.parseInt(sleep.getPid())));
		assertNull(find());
	}

	@Test
	void asksNothingWithoutUserAndReportsARefusedKill() throws Exception {
		PreferenceManager.getInstance().put("ssh_user", "");
		assertTrue(ProcessQuery.getInstance().queryServer().isEmpty());

		StandIn.start();
		PreferenceManager.getInstance().put("ssh_password", "wrong");
		assertFalse(ProcessQuery.getInstance().killProcess(Integer.MAX_VALUE));
	}
}
