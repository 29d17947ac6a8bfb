/*
 * Checks PipelineCommander against the StandIn server, started once for both tests. A prepared
 * command request is posted and its output is either copied into a Writer or the server's refusal
 * is raised as an IOException carrying the status and message.
 */
package com.calvetro.pipelineCommander;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calvetro.StandIn;

import java.io.IOException;
import java.io.StringWriter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PipelineCommanderTest {

	@BeforeAll
	static void startServer() throws Exception {
		StandIn.start();
	}

	@Test
	void runsTheCommandInTheUsersHomeAndCopiesItsOutput() throws Exception {
		PipelineCommander commander = new PipelineCommander("127.0.0.1");
		commander.prepareCommandRequest(StandIn.USER, StandIn.PASSWORD, "echo hello; pwd", true, "", false);
		StringWriter out = new StringWriter();
		commander.postPipelineRequest(out);
		assertEquals("hello\n" + StandIn.HOME + "\n", out.toString());
	}

	@Test
	void refusesABadLogin() {
		// The host is given here with its scheme and in the first test without one, so both forms
		// must reach the same server.
		PipelineCommander commander = new PipelineCommander("http://127.0.0.1");
		commander.prepareCommandRequest(StandIn.USER, "wrong", "echo hello", true, "", false);
		IOException refused = assertThrows(IOException.class, () -> commander.postPipelineRequest(new StringWriter()));
		assertEquals("Pipeline server replied 403: Invalid user or password", refused.getMessage());
	}
}
