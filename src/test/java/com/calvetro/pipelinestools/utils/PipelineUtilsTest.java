/*
 * Exercises PipelineUtils' listing of the server's BLAST and HMM system databases and its import,
 * which links a chosen database into the user's home under a relative path. Each test gets fresh
 * database directories under /tmp/pipeline-server/db and a folder in StandIn.HOME, and all three
 * are removed afterwards, so a link left by one run cannot make the next one pass.
 */
package com.calvetro.pipelinestools.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetro.Dialogs;
import com.calvetro.StandIn;
import com.calvetro.utils.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The system databases of the stand-in (blastdb.dir, hmmdb.dir of stub.properties). */
class PipelineUtilsTest {

	private static final File BLAST_DB = new File("/tmp/pipeline-server/db/blast/PipelineUtilsTest");
	private static final File HMM_DB = new File("/tmp/pipeline-server/db/hmm/PipelineUtilsTest");
	private static final File FOLDER = new File(StandIn.HOME, "PipelineUtilsTest");

	@BeforeEach
	void createDatabases() throws Exception {
		StandIn.start();
		BLAST_DB.mkdirs();
		HMM_DB.mkdirs();
		FOLDER.mkdirs();
	}

	@AfterEach
	void removeDatabases() throws Exception {
		StandIn.start();
		// The link is deleted on its own before the folder that holds it is removed.
		Files.deleteIfExists(new File(FOLDER, "nr").toPath());
		FileUtils.deleteDirectory(FOLDER);
		FileUtils.deleteDirectory(BLAST_DB);
		FileUtils.deleteDirectory(HMM_DB);
	}

	@Test
	void listsTheServersDatabasesAndLinksOneIntoTheHome() throws Exception {
		assertTrue(List.of(PipelineUtils.getBlastSystemDatabases()).contains(BLAST_DB.getPath()));
		assertTrue(List.of(PipelineUtils.getHmmSystemDatabases()).contains(HMM_DB.getPath()));

		// The second argument is relative to the home, so the link must appear at FOLDER/nr and
		// point straight at the database path.
		PipelineUtils.importSystemDatabase(BLAST_DB.getPath(), "PipelineUtilsTest/nr");
		assertEquals(BLAST_DB.toPath(), Files.readSymbolicLink(new File(FOLDER, "nr").toPath()));
	}

	@Test
	void listsNothingFromADownServerAndWarnsOfARefusedImport() throws Exception {
		// A host that nothing answers on must give an empty array rather than an exception.
		PreferenceManager.getInstance().put("ssh_host", "127.0.0.1:9");
		assertEquals(0, PipelineUtils.getBlastSystemDatabases().length);

		// StandIn.start() puts the host back before the password is spoiled, so the import fails
		// only on the login and must show its warning dialog and leave no link.
		StandIn.start();
		PreferenceManager.getInstance().put("ssh_password", "wrong");
		List<String> titles = Dialogs.answer(Display.getDefault(), null, true,
				() -> PipelineUtils.importSystemDatabase(BLAST_DB.getPath(), "PipelineUtilsTest/nr"));
		assertEquals(List.of("Import system database"), titles);
		assertFalse(Files.isSymbolicLink(new File(FOLDER, "nr").toPath()));
	}
}
