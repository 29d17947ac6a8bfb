package com.calvetro.commons.model;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * FTP helpers over commons-net. Remote names are paths, absolute or relative to the client's
 * working directory, which these methods never change. Negative server replies throw an
 * IOException carrying the reply. Progress is reported with monitor.worked in bytes transferred.
 */
public class FTPManager {

	/**
	 * 8 KiB per read, which is also the largest single monitor.worked step.
	 */
	private static final int BUFFER_SIZE = 8192;

	/**
	 * Connects, logs in and sets binary file type. Callers set passive mode and timeouts.
	 */
	public static FTPClient getClient(String host, int port, String user, String password) throws IOException {
		FTPClient client = new FTPClient();
		client.connect(host, port);
		if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
			// The exception is built before disconnecting, so its message carries the server's
			// reply.
			IOException e = failure(client, "FTP server " + host + " refused the connection");
			client.disconnect();
			throw e;
		}
		if (!client.login(user, password)) {
			IOException e = failure(client, "FTP login of " + user + " failed");
			client.disconnect();
			throw e;
		}
		// Binary type, so files arrive byte for byte; ASCII type would rewrite line ends.
		client.setFileType(FTP.BINARY_FILE_TYPE);
		return client;
	}

	/** Connects, logs in and logs out; any failure throws. */
	public static void testConnection(String host, int port, String user, String password) throws IOException {
		FTPClient client = getClient(host, port, user, password);
		client.logout();
		client.disconnect();
	}

	/** Creates a folder; the exception message is the server's reply. */
	public static void createDirectory2(FTPClient client, String name) throws IOException {
		if (!client.makeDirectory(name)) {
			// Unlike failure, no prefix: the message is the server's reply alone.
			throw new IOException(client.getReplyString().trim());
		}
	}

	public static void deleteFile(FTPClient client, String name) throws IOException {
		if (!client.deleteFile(name)) {
			throw failure(client, "Cannot delete " + name);
		}
	}

	/** Deletes a folder and everything in it. */
	public static void removeDirectory(FTPClient client, String name) throws IOException {
		// Guards the ".." entry a listing can return.
		if (name.equals("..")) {
			throw new IOException("Cannot remove the parent folder");
		}
		// Children go first, because the server removes only an empty folder.
		for (FTPFile child : list(client, name)) {
			// Listing names are joined to the folder: "dir" and "a.txt" give "dir/a.txt".
			String path = join(name, child.getName());
			if (child.isDirectory()) {
				removeDirectory(client, path);
			} else {
				deleteFile(client, path);
			}
		}
		if (!client.removeDirectory(name)) {
			throw failure(client, "Cannot remove folder " + name);
		}
	}

	/** Downloads remote.getName() into localDir, keeping its base name. */
	public static void downloadFile(FTPClient client, String localDir, FTPFile remote) throws IOException {
		// Only the last segment names the local file: "/data/run1/a.fq" goes to localDir/a.fq. No
		// progress is reported.
		retrieve(client, remote.getName(), new File(localDir, baseName(remote.getName())), null);
	}

	/** Like downloadFile, but returns false when the client is null or the remote file is missing. */
	public static boolean downloadFileIfExist(FTPClient client, String localDir, FTPFile remote) throws IOException {
		// An empty listing counts as missing.
		if (client == null || client.listFiles(remote.getName()).length == 0) {
			return false;
		}
		downloadFile(client, localDir, remote);
		return true;
	}

	/**
	 * Downloads remote.getName() into localDir. total is the caller's task total in bytes; the
	 * progress itself is the bytes read.
	 */
	public static void downloadFile2(FTPClient client, String localDir, FTPFile remote, long total,
			IProgressMonitor monitor) throws IOException {
		downloadFile2(client, localDir, remote.getName(), total, monitor);
	}

	/** Downloads remotePath (for example a link target) into localDir, keeping its base name. */
	public static void downloadFile2(FTPClient client, String localDir, String remotePath, long total,
			IProgressMonitor monitor) throws IOException {
		retrieve(client, remotePath, new File(localDir, baseName(remotePath)), monitor);
	}

	/** Downloads a remote folder into localParent/&lt;its last path segment&gt;. */
	public static void downloadFolder(FTPClient client, String localParent, FTPFile remoteDir) throws IOException {
		retrieveFolder(client, remoteDir.getName(), new File(localParent, baseName(remoteDir.getName())), null);
	}

	/** Like downloadFolder, with progress. */
	public static void downloadFolder2(FTPClient client, String localDir, FTPFile remoteDir, IProgressMonitor monitor)
			throws IOException {
		retrieveFolder(client, remoteDir.getName(), new File(localDir, baseName(remoteDir.getName())), monitor);
	}

	/**
	 * Downloads one entry below local, at its path relative to baseRemoteParent: for example
	 * "/data/run1/a.fq" with base "/data" goes to local/run1/a.fq.
	 */
	public static void downloadFiles(FTPClient client, FTPModel remote, String local, String baseRemoteParent)
			throws IOException {
		String name = remote.getName();
		// A name outside the base keeps only its last segment: "/other/b.fq" goes to local/b.fq.
		String relative = name.startsWith(baseRemoteParent) ? name.substring(baseRemoteParent.length()) : baseName(name);
		File target = new File(local, relative);
		if (remote.isDirectory()) {
			retrieveFolder(client, name, target, null);
		} else {
			// A file gets its parent folders made here; retrieveFolder makes its own.
			target.getParentFile().mkdirs();
			retrieve(client, name, target, null);
		}
	}

	/** Stores the file as remoteFolder/&lt;its name&gt;. */
	public static void uploadFile2(FTPClient client, File file, IProgressMonitor monitor, String remoteFolder)
			throws IOException {
		// store closes the file stream, on failure too.
		store(client, new FileInputStream(file), join(remoteFolder, file.getName()), monitor);
	}

	/** Uploads the folder and its content into remoteFolder/&lt;its name&gt;. */
	public static void uploadFolder2(FTPClient client, File dir, IProgressMonitor monitor, String remoteFolder)
			throws IOException {
		String path = join(remoteFolder, dir.getName());
		// the folder may exist already: its content is then merged
		client.makeDirectory(path);
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				uploadFolder2(client, file, monitor, path);
			} else {
				uploadFile2(client, file, monitor, path);
			}
		}
	}

	/** Stores content (UTF-8) as remoteFolder/fileName. */
	public static void uploadFileFromString(FTPClient client, String content, String fileName, IProgressMonitor monitor,
			String remoteFolder) throws IOException {
		store(client, new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), join(remoteFolder, fileName),
				monitor);
	}

	private static void retrieve(FTPClient client, String remotePath, File local, IProgressMonitor monitor)
			throws IOException {
		// The local file is created before the remote request. On any failure it is deleted after
		// the stream is closed, so no partial file stays behind.
		try (OutputStream out = new FileOutputStream(local)) {
			InputStream in = client.retrieveFileStream(remotePath);
			if (in == null) {
				throw failure(client, "Cannot download " + remotePath);
			}
			try {
				copy(in, out, monitor);
			} finally {
				// The data stream must be closed before completePendingCommand reads the server's
				// final transfer reply.
				in.close();
			}
			if (!client.completePendingCommand()) {
				throw failure(client, "Download of " + remotePath + " failed");
			}
		} catch (IOException e) {
			local.delete();
			throw e;
		}
	}

	private static void retrieveFolder(FTPClient client, String remotePath, File localDir, IProgressMonitor monitor)
			throws IOException {
		// Made even when the listing is empty, so an empty remote folder gives an empty local one.
		localDir.mkdirs();
		for (FTPFile child : list(client, remotePath)) {
			String path = join(remotePath, child.getName());
			if (child.isDirectory()) {
				retrieveFolder(client, path, new File(localDir, child.getName()), monitor);
			} else {
				retrieve(client, path, new File(localDir, child.getName()), monitor);
			}
		}
	}

	private static void store(FTPClient client, InputStream input, String remotePath, IProgressMonitor monitor)
			throws IOException {
		try (InputStream in = input) {
			OutputStream out = client.storeFileStream(remotePath);
			if (out == null) {
				throw failure(client, "Cannot upload " + remotePath);
			}
			try {
				copy(in, out, monitor);
			} finally {
				// Closed before completePendingCommand, for the same reason as in retrieve.
				out.close();
			}
			if (!client.completePendingCommand()) {
				throw failure(client, "Upload of " + remotePath + " failed");
			}
		}
	}

	private static void copy(InputStream in, OutputStream out, IProgressMonitor monitor) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
			if (monitor != null) {
				// A 20000-byte transfer whose reads fill the buffer reports 8192, 8192, then 3616.
				monitor.worked(read);
			}
		}
	}

	/** The folder's entries without "." and "..". */
	private static List<FTPFile> list(FTPClient client, String folder) throws IOException {
		List<FTPFile> children = new ArrayList<>();
		for (FTPFile file : client.listFiles(folder)) {
			// Recursing into these entries would never end.
			if (!file.getName().equals(".") && !file.getName().equals("..")) {
				children.add(file);
			}
		}
		return children;
	}

	private static String join(String folder, String name) {
		// "" and "a" give "a"; "/" and "a" give "/a"; "dir" and "a" give "dir/a".
		return folder.isEmpty() || folder.endsWith("/") ? folder + name : folder + "/" + name;
	}

	/** The last segment of a path: "/a/b/" and "a/b" both give "b". */
	private static String baseName(String path) {
		// Stops at length 1 so a lone "/" is kept. A name with no slash is returned as is.
		while (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	private static IOException failure(FTPClient client, String what) {
		// For example "Cannot delete a.txt: " followed by the server's reply.
		return new IOException(what + ": " + client.getReplyString().trim());
	}
}
