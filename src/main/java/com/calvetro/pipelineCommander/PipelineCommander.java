package com.calvetro.pipelineCommander;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * HTTP client of the pipeline server: posts a shell command to run as the user in the user's home
 * and copies the server's reply to a Writer once the command has finished.
 */
public class PipelineCommander {

	private static final String COMMAND_PAGE = "/gpro/pipelineCommander/pipelineCommander.php";

	private String host;
	private String request;

	public PipelineCommander(String host) {
		if (!host.startsWith("http://")) {
			host = "http://" + host;
		}
		this.host = host;
	}

	/**
	 * Builds the form sent by {@link #postPipelineRequest(Writer)}; the two flags are sent on as
	 * given.
	 */
	public void prepareCommandRequest(String user, String password, String shellCommand, boolean flag1, String email,
			boolean flag2) {
		// Every value is URL-encoded, so "&", "=" and spaces in the command or password keep the
		// form intact. A null value throws.
		request = "userName=" + encode(user) + "&password=" + encode(password) + "&command=" + encode(shellCommand)
				+ "&email=" + encode(email) + "&flag1=" + flag1 + "&flag2=" + flag2;
	}

	/**
	 * Posts the prepared request, waits for the reply and copies its body into out, then flushes
	 * out. A reply other than 200 (403 on a bad login) throws with the server's message.
	 */
	public void postPipelineRequest(Writer out) throws IOException {
		// prepareCommandRequest must have run first. Each call opens a new connection, so the same
		// request can be posted again.
		HttpURLConnection connection = (HttpURLConnection) new URL(host + COMMAND_PAGE).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream body = connection.getOutputStream()) {
			body.write(request.getBytes(StandardCharsets.UTF_8));
		}

		// Blocks until the server replies, that is, until the command has finished.
		int code = connection.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			// The error stream can be null; read then gives "" and the HTTP status message is used
			// instead.
			String message = read(connection.getErrorStream()).trim();
			if (message.isEmpty()) {
				message = connection.getResponseMessage();
			}
			throw new IOException("Pipeline server replied " + code + ": " + message);
		}
		try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
			in.transferTo(out);
		}
		// out is flushed but not closed; the caller owns it.
		out.flush();
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try (InputStream stream = in) {
			return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
