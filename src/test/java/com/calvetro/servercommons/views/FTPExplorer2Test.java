package com.calvetro.servercommons.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetro.Dialogs;
import com.calvetro.StandIn;
import com.calvetro.servercommons.actions.ftpexplorer.FtpCompressAction;
import com.calvetro.servercommons.actions.ftpexplorer.FtpDeleteAction;
import com.calvetro.servercommons.actions.ftpexplorer.FtpNewFolderAction;
import com.calvetro.servercommons.actions.ftpexplorer.FtpRefreshAction;
import com.calvetro.servercommons.actions.ftpexplorer.FtpRenameAction;
import com.calvetro.servercommons.actions.ftpexplorer.FtpUncompressAction;
import com.calvetro.servercommons.fileexplorer.FileExplorer;
import com.calvetro.servercommons.jobs.ftp.FTPDownloadJob2;
import com.calvetro.servercommons.jobs.ftp.FTPDownloadRunnable;
import com.calvetro.servercommons.jobs.ftp.FTPUploadRunnable;
import com.calvetro.utils.PreferenceManager;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.net.ftp.FTPFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.part.ViewPart;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pipelineserver.PipelineServerStub;

/** The FTP explorer view and its actions against the stand-in, in the test's folder of the home. */
class FTPExplorer2Test {

	/**
	 * FOLDER is on the local disk, so FileUtils writes here show up in the explorer as
	 * "/FTPExplorer2Test".
	 */
	private static final File FOLDER = new File(StandIn.HOME, "FTPExplorer2Test");

	private final Display display = Display.getDefault();
	private Shell shell;
	private FTPExplorer2 explorer;

	@BeforeEach
	void openExplorer() throws Exception {
		StandIn.start();
		// Deleting first keeps leftovers from a failed test out of the listing that every test
		// asserts on.
		FileUtils.deleteDirectory(FOLDER);
		FileUtils.writeStringToFile(new File(FOLDER, "sub/inner.txt"), "inner", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(FOLDER, "f10.txt"), "ten", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(FOLDER, "f2.txt"), "two", StandardCharsets.UTF_8);
		shell = new Shell(display);
		explorer = new FTPExplorer2();
		create(explorer);
		// setelectPath returns true once the path is opened and listed.
		assertTrue(explorer.setelectPath("/FTPExplorer2Test"));
	}

	@AfterEach
	void closeExplorer() throws Exception {
		// The explorer can end a test with no client, as when the password is empty, so it is
		// disconnected only when one exists.
		if (explorer.getFtpClient() != null) {
			explorer.disconnectClient();
		}
		shell.dispose();
		FileUtils.deleteDirectory(FOLDER);
	}

	/** Creates the view's controls as the workbench does, on a site that only has the shell. */
	private void create(ViewPart view) throws Exception {
		// The site answers only getShell; every other method returns null.
		view.init((IViewSite) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IViewSite.class },
				(proxy, method, args) -> method.getName().equals("getShell") ? shell : null));
		try {
			view.createPartControl(shell);
		} catch (IllegalStateException noWorkbench) {
			// FTPExplorer2's last step, its part listener, needs the running workbench
		}
	}

	/**
	 * Reads the rows in table order, which is the viewer's sorted order.
	 */
	private List<String> names() {
		TableViewer viewer = explorer.getFTPViewer();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < viewer.getTable().getItemCount(); i++) {
			names.add(((FTPFile) viewer.getElementAt(i)).getName());
		}
		return names;
	}

	/**
	 * Selects the rows whose names are given; names not in the listing are ignored.
	 */
	private void select(String... names) {
		List<FTPFile> selected = new ArrayList<>();
		TableViewer viewer = explorer.getFTPViewer();
		for (int i = 0; i < viewer.getTable().getItemCount(); i++) {
			FTPFile file = (FTPFile) viewer.getElementAt(i);
			if (List.of(names).contains(file.getName())) {
				selected.add(file);
			}
		}
		viewer.setSelection(new StructuredSelection(selected));
	}

	@Test
	void listsFoldersFirstOpensOneByDoubleClickAndRefreshes() throws Exception {
		// ".." comes first, then folders, then files in natural order, so f2.txt precedes f10.txt
		// although plain string order would put f10.txt first.
		assertEquals(List.of("..", "sub", "f2.txt", "f10.txt"), names());

		select("sub");
		Event doubleClick = new Event();
		// Item 1 is "sub", because item 0 is "..". SWT.DefaultSelection is the event a double
		// click sends to a table.
		doubleClick.item = explorer.getFTPViewer().getTable().getItem(1);
		explorer.getFTPViewer().getTable().notifyListeners(SWT.DefaultSelection, doubleClick);
		assertEquals(List.of("..", "inner.txt"), names());

		FileUtils.writeStringToFile(new File(FOLDER, "sub/new.txt"), "new", StandardCharsets.UTF_8);
		// The refresh lists the folder now shown, "sub", so it picks up new.txt, which was written
		// on disk behind the explorer's back.
		new FtpRefreshAction(explorer).run();
		assertEquals(List.of("..", "inner.txt", "new.txt"), names());
	}

	@Test
	void uploadsDroppedFilesAndFolders(@TempDir Path local) throws Exception {
		File file = local.resolve("up.txt").toFile();
		FileUtils.writeStringToFile(file, "up", StandardCharsets.UTF_8);
		File folder = local.resolve("updir").toFile();
		FileUtils.writeStringToFile(new File(folder, "x.txt"), "x", StandardCharsets.UTF_8);

		// A file and a folder are uploaded into the shown folder; the folder's content is copied
		// too, and the listing refreshes.
		new FTPUploadRunnable(explorer, new File[] { file, folder }, "/FTPExplorer2Test").run(new NullProgressMonitor());

		assertEquals("up", FileUtils.readFileToString(new File(FOLDER, "up.txt"), StandardCharsets.UTF_8));
		assertEquals("x", FileUtils.readFileToString(new File(FOLDER, "updir/x.txt"), StandardCharsets.UTF_8));
		assertTrue(names().containsAll(List.of("updir", "up.txt")));
	}

	@Test
	void downloadsTheSelectedFtpItemsIntoTheLocalFolder(@TempDir Path local) throws Exception {
		// The workspace preference points at the temporary folder and is removed at the end of the
		// test.
		PreferenceManager.getInstance().put("workspace", local.toString());
		FileExplorer fileExplorer = new FileExplorer();
		create(fileExplorer);
		select("sub", "f2.txt");

		FTPFile[] selected = (FTPFile[]) explorer.getSelectedFiles().toList().toArray(new FTPFile[0]);
		// The download uses the explorer's own FTP client; "sub" is fetched with its content.
		new FTPDownloadRunnable(fileExplorer, explorer.getFtpClient(), selected, local.toString())
				.run(new NullProgressMonitor());

		assertEquals("inner", FileUtils.readFileToString(local.resolve("sub/inner.txt").toFile(), StandardCharsets.UTF_8));
		assertEquals("two", FileUtils.readFileToString(local.resolve("f2.txt").toFile(), StandardCharsets.UTF_8));
		PreferenceManager.getInstance().remove("workspace");
	}

	@Test
	void aDownloadWithAFailedTransferEndsInError(@TempDir Path local) throws Exception {
		FileExplorer fileExplorer = new FileExplorer();
		create(fileExplorer);
		// A hand-built FTPFile names a file the server lacks, so its transfer fails.
		FTPFile gone = new FTPFile();
		gone.setName("gone.txt");
		gone.setType(FTPFile.FILE_TYPE);

		FTPDownloadJob2 job = new FTPDownloadJob2(fileExplorer, explorer, new FTPFile[] { gone }, local.toString());
		job.schedule();
		// join waits for the job to end before its result is read.
		job.join();

		assertEquals(IStatus.ERROR, job.getResult().getSeverity());
		assertEquals(List.of(gone), job.getErrorFTP());
	}

	@Test
	void newFolderReplacesBlanksWithUnderscores() {
		// The dialog is answered with "my data", and the blank becomes an underscore in the folder
		// name.
		Dialogs.answer(display, "my data", true, new FtpNewFolderAction(explorer)::run);

		assertTrue(new File(FOLDER, "my_data").isDirectory());
		assertTrue(names().contains("my_data"));
	}

	@Test
	void renamesTheSelectedFile() {
		select("f2.txt");
		Dialogs.answer(display, "renamed.txt", true, new FtpRenameAction(explorer)::run);

		assertTrue(new File(FOLDER, "renamed.txt").isFile());
		assertFalse(new File(FOLDER, "f2.txt").exists());
		// After the rename the listing re-sorts, so renamed.txt comes after f10.txt.
		assertEquals(List.of("..", "sub", "f10.txt", "renamed.txt"), names());
	}

	@Test
	void deletesTheSelectedFileAndFolderWithItsContent() {
		select("sub", "f10.txt");
		// Exactly one dialog, the delete confirmation, must appear.
		List<String> titles = Dialogs.answer(display, null, true, new FtpDeleteAction(explorer)::run);

		assertEquals(List.of("Delete files"), titles);
		assertEquals(List.of("f2.txt"), List.of(FOLDER.list()));
		assertEquals(List.of("..", "f2.txt"), names());
	}

	@Test
	void compressesAndUncompressesInTheShownFolder() throws Exception {
		select("f2.txt");
		// The archive is named after the file without its extension: f2.txt gives f2.zip.
		new FtpCompressAction(explorer).run();
		assertTrue(new File(FOLDER, "f2.zip").isFile());

		new File(FOLDER, "f2.txt").delete();
		// Re-listing makes f2.zip a row, since select matches only rows already shown.
		explorer.updateFTPList();
		select("f2.zip");
		new FtpUncompressAction(explorer).run();
		assertEquals("two", FileUtils.readFileToString(new File(FOLDER, "f2.txt"), StandardCharsets.UTF_8));
		assertTrue(names().contains("f2.txt"));
	}

	@Test
	void connectsToAHostThatServesFtpButNoWebPages() throws Exception {
		Properties settings = new Properties();
		settings.put("bind", "127.0.0.2");
		settings.put("http.port", "0");
		settings.put("ftp.port", "21");
		settings.put("account." + StandIn.USER + ".password", StandIn.PASSWORD);
		PipelineServerStub ftpOnly = PipelineServerStub.start(settings);
		PreferenceManager.getInstance().put("ssh_host", "127.0.0.2");
		FTPExplorer2 other = new FTPExplorer2();
		try {
			// create runs inside Dialogs.answer so that any dialog it opens gets answered; its
			// checked exception is wrapped because the runnable cannot throw.
			List<String> titles = Dialogs.answer(display, null, true, () -> {
				try {
					create(other);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});

			// Connecting must show no dialog at all.
			assertEquals(List.of(), titles);
			assertNotNull(other.getFtpClient());
			other.disconnectClient();
		} finally {
			ftpOnly.stop();
			StandIn.start();
		}
	}

	@Test
	void connectsOnlyWithCredentialsToAServerThatAcceptsThem() throws Exception {
		PreferenceManager.getInstance().put("ssh_password", "");
		explorer.setConnectionSettings();
		// With an empty password no connection is made, and no exception is thrown.
		assertNull(explorer.getFtpClient());

		PreferenceManager.getInstance().put("ssh_password", "wrong");
		// A wrong password makes setConnectionSettings throw.
		assertThrows(Exception.class, explorer::setConnectionSettings);

		StandIn.start();
		PreferenceManager.getInstance().put("ssh_host", "127.0.0.2");
		assertThrows(Exception.class, explorer::setConnectionSettings);
		StandIn.start();
	}
}
