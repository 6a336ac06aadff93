/*
 * Makes a local FSFS repository with two commits through the svnkit commit editor, then checks
 * what JexSVNClient and JexSVNLookClient report for revision 2. Revision 1 adds trunk with a.txt
 * and b.txt. Revision 2 changes a.txt, adds c.txt and deletes b.txt. Results are gathered into
 * TreeSets so the order in which the clients return changes does not matter.
 */
package jex.util.svn;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.io.diff.SVNDeltaGenerator;
import org.tmatesoft.svn.core.wc.admin.SVNChangeEntry;

import jex.util.FileUtil;
import jex.util.JexSVNLookClient;

/** JexSVNClient and JexSVNLookClient on a local FSFS repository made here with svnkit. */
class JexSVNClientTest {

	/**
	 * Writes one file inside an open commit edit: addFile for a new path, openFile for an existing
	 * one. sendDelta streams the whole text as a delta against an empty base and returns the
	 * checksum, which closeFile needs to finish the file.
	 */
	private static void put(ISVNEditor editor, String path, String text, boolean add) throws Exception {
		if (add)
			editor.addFile(path, null, -1);
		else
			editor.openFile(path, -1);
		editor.applyTextDelta(path, null);
		String sum = new SVNDeltaGenerator().sendDelta(path, new ByteArrayInputStream(text.getBytes()), editor, true);
		editor.closeFile(path, sum);
	}

	@Test
	void changedPathsOfARevision() throws Exception {
		File root = new File(System.getProperty("JEX_HOME"), "../../../target/util/svn").getCanonicalFile();
		// Deletes the previous run's repository and output first; otherwise creating the
		// repository and exporting files into old folders would mix in stale state.
		FileUtil.delete(root);
		// Registers the local file repository protocol so SVNRepositoryFactory can open the file
		// URL.
		FSRepositoryFactory.setup();
		SVNURL url = SVNRepositoryFactory.createLocalRepository(new File(root, "repo"), true, false);
		SVNRepository repository = SVNRepositoryFactory.create(url);
		ISVNEditor editor = repository.getCommitEditor("r1", null);
		editor.openRoot(-1);
		editor.addDir("trunk", null, -1);
		put(editor, "trunk/a.txt", "one", true);
		put(editor, "trunk/b.txt", "bee", true);
		// The first closeDir closes trunk and the second the root; closeEdit then commits revision
		// 1.
		editor.closeDir();
		editor.closeDir();
		editor.closeEdit();
		editor = repository.getCommitEditor("r2", null);
		editor.openRoot(-1);
		// Revision 2 has to open trunk again before it can change, add or delete entries in it.
		editor.openDir("trunk", -1);
		put(editor, "trunk/a.txt", "two", false);
		put(editor, "trunk/c.txt", "sea", true);
		editor.deleteEntry("trunk/b.txt", -1);
		editor.closeDir();
		editor.closeDir();
		editor.closeEdit();
		// Closes the svnkit session before the clients under test open the repository themselves.
		repository.closeSession();

		JexSVNClient client = new JexSVNClient(new File(root, "repo").getPath(), "util", "util");
		// files only; a path deleted in the revision is reported, and getFiles leaves it out
		assertEquals("[/trunk/a.txt M, /trunk/b.txt D, /trunk/c.txt A]", new TreeSet<>(client.getFileInfos(2).stream()
				.map(f -> f.getPath() + " " + f.getFileActionType()).collect(Collectors.toList())).toString());
		assertEquals("/trunk/c.txt", client.getAddFileInfos(2).get(0).getPath());
		// Exports the files of revision 2 under out; only a.txt and c.txt are written, since b.txt
		// was deleted.
		List<File> files = client.getFiles(new File(root, "out").getPath(), 2);
		assertEquals(2, files.size());
		// The exported a.txt must hold the revision 2 content, not revision 1's "one".
		assertEquals("two", Files.readString(new File(root, "out/trunk/a.txt").toPath()));

		JexSVNLookClient look = new JexSVNLookClient(new File(root, "repo").getPath(), null, null);
		// Saves the changed files of revision "2" under look and returns their entries; the
		// deleted b.txt is not among them.
		List<SVNChangeEntry> changes = look.saveSVNFileData(new File(root, "look").getPath(), null, "2");
		assertEquals("[/trunk/a.txt, /trunk/c.txt]", new TreeSet<>(changes.stream().map(SVNChangeEntry::getPath).collect(Collectors.toList())).toString());
		// The deletion is reported separately by getDeleteList.
		assertEquals("/trunk/b.txt", look.getDeleteList(null, "2").get(0).getPath());
		assertEquals("sea", Files.readString(new File(root, "look/trunk/c.txt").toPath()));
	}
}
