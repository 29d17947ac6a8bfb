/*
 * Turns text dropped on a form control into remote paths. The constructor registers a text drop
 * target on the control, and each drop opens a new FTP connection with the stored credentials,
 * checks each entry's kind and extension, writes the accepted ones into the control and
 * disconnects. A Text keeps only the last accepted path, while a List gets one item per path.
 */
package com.calvetro.commons.model;

import java.io.IOException;
import java.util.StringTokenizer;

import org.apache.commons.net.ftp.FTPClient;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

/**
 * Lets a form field take the entries dragged from the FTP explorer ("ftp:/path|ftp:/path2|").
 * Type 3 takes files, type 4 folders; the kind of each entry is asked of the FTP server.
 */
public class DropManager {

	private static final int TYPE_FOLDER = 4;

	private Control target;
	private int type;
	private String host;
	private String port;
	private String user;
	private String password;
	private String filesFilter = "";

	public DropManager(Control target, int type, String host, String port, String user, String password) {
		this.target = target;
		this.type = type;
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
		DropTarget dropTarget = new DropTarget(target, DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK);
		dropTarget.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		dropTarget.addDropListener(new DropTargetAdapter() {
			public void drop(DropTargetEvent event) {
				// event.data is the dropped text, because TextTransfer is the only registered
				// transfer.
				dropFtpFiles((String) event.data);
			}
		});
	}

	/** Pipe-separated extensions ("|fastq|fasta"); an empty filter takes every file. */
	public void setFilesFilter(String filesFilter) {
		this.filesFilter = filesFilter.toLowerCase();
	}

	public void dropFtpFiles(String ftpFiles) {
		FTPClient client;
		try {
			// A non-numeric port also lands in this catch, so the whole drop is ignored after
			// printing the stack trace.
			client = FTPManager.getClient(host, Integer.parseInt(port), user, password);
			client.enterLocalPassiveMode();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
			StringTokenizer tokenizer = new StringTokenizer(ftpFiles, "|");
			while (tokenizer.hasMoreTokens()) {
				// "ftp:/data/a.fq" becomes "/data/a.fq"; tokens that are blank after trimming are
				// skipped below.
				String path = tokenizer.nextToken().replace("ftp:", "").trim();
				// An entry counts as a folder when the server lets the client change into it; it
				// is kept only if that matches the mode, and files must also pass the extension
				// filter.
				if (path.isEmpty() || client.changeWorkingDirectory(path) != (type == TYPE_FOLDER)
						|| (type != TYPE_FOLDER && !passesFilter(path)))
					continue;
				if (target instanceof Text) {
					((Text) target).setText(path);
					target.notifyListeners(SWT.FocusOut, new Event());
				} else if (target instanceof List) {
					((List) target).add(path);
					target.notifyListeners(SWT.Modify, new Event());
				}
			}
			client.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private boolean passesFilter(String path) {
		// "|" or "" means no filter; with "|fastq|fasta", "/d/A.FASTQ" passes because both sides
		// are compared lower-cased.
		if (filesFilter.replace("|", "").isEmpty())
			return true;
		for (String extension : filesFilter.split("\\|")) {
			if (!extension.isEmpty() && path.toLowerCase().endsWith("." + extension))
				return true;
		}
		return false;
	}
}
