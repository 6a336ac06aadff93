/*
 * Reads a Subversion repository on local disk through SVNKit's look client, either for an
 * uncommitted transaction or for a committed revision, and writes file contents into a target
 * directory. Each constructor builds an authentication manager, using the id and password only
 * when both are nonblank, and fixes the repository path. getChangeList and getDeleteList each run
 * one change scan through a fresh handler that sorts file entries into changed and deleted. The
 * saving methods write changed files or named files, and use the transaction over the revision
 * whenever the transaction is nonblank.
 */
package jex.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jex.sys.excepiton.JexExceptionManager;

import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNWCUtil;
import org.tmatesoft.svn.core.wc.admin.ISVNChangeEntryHandler;
import org.tmatesoft.svn.core.wc.admin.SVNChangeEntry;
import org.tmatesoft.svn.core.wc.admin.SVNLookClient;

public class JexSVNLookClient
{
	/**
	 * Keys of the map taken by the Map constructor, which reads only repository (required),
	 * config, user and password.
	 */
	public final static String KEY_CONFIG_PATH = "config";
	public final static String KEY_USER_ID = "user";
	public final static String KEY_USER_PASSWORD = "password";
	public final static String KEY_TRANSACTION = "transaction";
	public final static String KEY_REPOSITORY = "repository";
	public final static String KEY_REVISION = "revision";
	public final static String KEY_GROUP_DEPTH = "gruppathdept";
	public final static String KEY_SOURCE_PATH = "sourcepath";
	public final static String KEY_META_FILE = "metafile";

	/**
	 * Collects one change scan: null and non-file entries are dropped, deletions go to one list
	 * and every other change type to the other; the getters return these lists themselves.
	 */
	class JexSVNChangeEntryHandler implements ISVNChangeEntryHandler
	{
		private List<SVNChangeEntry> _listChange = new LinkedList<SVNChangeEntry>();
		private List<SVNChangeEntry> _listDelete = new LinkedList<SVNChangeEntry>();

		public void handleEntry(SVNChangeEntry entry) throws SVNException
		{
			if (entry == null || !(entry.getKind() == SVNNodeKind.FILE)) return;
			if (entry.getType() == SVNChangeEntry.TYPE_DELETED)
			{
				_listDelete.add(entry);
			}
			else
			{
				_listChange.add(entry);
			}
		}

		public List<SVNChangeEntry> getSVNChangeEntry()
		{
			return _listChange;
		}

		public List<SVNChangeEntry> getSVNDeleteEntry()
		{
			return _listDelete;
		}
	}

	SVNLookClient _look = null;
	File _respsitory = null;

	public JexSVNLookClient(JexSVNLookClientConfig config)
	{
		this(config.getRepository(), config.getId(), config.getPassword());
	}

	/**
	 * A blank configDir throws a runtime exception; the same path serves as the authentication
	 * configuration directory and as the repository, so the config-object constructor passes its
	 * repository for both.
	 */
	public JexSVNLookClient(String configDir, String id, String password)
	{
		ISVNAuthenticationManager manager = null;

		if (StringUtil.isBlank(configDir)) throw JexExceptionManager.toJexRuntimeException("JEXS0000002", configDir);

		if (StringUtil.isBlank(id) || StringUtil.isBlank(password))
		{
			manager = SVNWCUtil.createDefaultAuthenticationManager(new File(configDir));
		}
		else
		{
			manager = SVNWCUtil.createDefaultAuthenticationManager(new File(configDir), id, password);
		}

		_look = new SVNLookClient(manager, SVNWCUtil.createDefaultOptions(true));
		_respsitory = new File(configDir);
	}

	public JexSVNLookClient(Map<String, String> config)
	{
		ISVNAuthenticationManager manager = null;
		if (StringUtil.isBlank(config.get(KEY_REPOSITORY))) throw JexExceptionManager.toJexRuntimeException("JEXS0000002");

		// A blank config path gives null for the authentication configuration directory, while the
		// repository path is kept separately.
		File configDir = StringUtil.isBlank(config.get(KEY_CONFIG_PATH)) ? null : new File(config.get(KEY_CONFIG_PATH));

		if (StringUtil.isBlank(config.get(KEY_USER_ID)) || StringUtil.isBlank(config.get(KEY_USER_PASSWORD)))
		{
			manager = SVNWCUtil.createDefaultAuthenticationManager(configDir);
		}
		else
		{
			manager = SVNWCUtil.createDefaultAuthenticationManager(configDir, config.get(KEY_USER_ID), config.get(KEY_USER_PASSWORD));
		}

		_look = new SVNLookClient(manager, SVNWCUtil.createDefaultOptions(true));
		_respsitory = new File(config.get(KEY_REPOSITORY));
	}

	public SVNLookClient getSVNLookClient()
	{
		return _look;
	}

	public File getRespository()
	{
		return _respsitory;
	}

	/**
	 * Writes the HEAD content of sourceFile to targetPath/sourceFile and creates parent folders;
	 * for targetPath "out" and sourceFile "trunk/a.txt" the result is out/trunk/a.txt.
	 */
	public File saveSVNFileData(String targetPath, String sourceFile) throws IOException, SVNException
	{
		FileOutputStream out = null;
		File file = new File(targetPath, sourceFile);
		File path = file.getParentFile();
		if (path != null && !path.isDirectory()) path.mkdirs();

		try
		{
			out = new FileOutputStream(file);
			this.getSVNLookClient().doCat(_respsitory, sourceFile, SVNRevision.HEAD, out);
			// Closing and nulling here means the finally block closes the stream only after a
			// failure, where close errors are ignored so that the original exception propagates.
			out.flush();
			out.close();
			out = null;
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (Exception e)
				{
				}
				out = null;
			}
		}

		return file;
	}

	/**
	 * Writes every non-deleted file changed in the transaction or revision under targetPath at its
	 * repository path and returns that change list; if one write fails the exception propagates,
	 * and files already written stay.
	 */
	public List<SVNChangeEntry> saveSVNFileData(String targetPath, String transactionNo, String revisionNo) throws IOException, SVNException
	{
		FileOutputStream out = null;
		File file = null;
		File path = null;
		SVNChangeEntry entry = null;
		List<SVNChangeEntry> list = this.getChangeList(transactionNo, revisionNo);
		Iterator<SVNChangeEntry> ite = list.iterator();

		while (ite.hasNext())
		{
			entry = ite.next();

			if (entry == null) continue;

			try
			{
				file = new File(targetPath, entry.getPath());
				path = file.getParentFile();
				if (path != null && !path.isDirectory()) path.mkdirs();

				out = new FileOutputStream(file);

				if (!StringUtil.isBlank(transactionNo))
				{
					this.getSVNLookClient().doCat(_respsitory, entry.getPath(), transactionNo, out);
				}
				else
				{
					this.getSVNLookClient().doCat(_respsitory, entry.getPath(), SVNRevision.parse(revisionNo), out);
				}
				out.flush();
				out.close();
				out = null;
			}
			finally
			{
				if (out != null)
				{
					try
					{
						out.close();
					}
					catch (Exception e)
					{
					}
					out = null;
				}
			}
		}

		return list;
	}

	/**
	 * The argument order is sourceFile then targetPath, the reverse of the two-argument overload.
	 */
	public File saveSVNFileData(String sourceFile, String targetPath, String transactionNo, String revisionNo) throws IOException, SVNException
	{
		FileOutputStream out = null;
		File file = null;
		File path = null;

		try
		{
			file = new File(targetPath, sourceFile);
			path = file.getParentFile();

			if (path != null && !path.isDirectory()) path.mkdirs();

			out = new FileOutputStream(file);

			if (!StringUtil.isBlank(transactionNo))
			{
				this.getSVNLookClient().doCat(_respsitory, sourceFile, transactionNo, out);
			}
			else
			{
				this.getSVNLookClient().doCat(_respsitory, sourceFile, SVNRevision.parse(revisionNo), out);
			}
			out.flush();
			out.close();
			out = null;
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (Exception e)
				{
				}
				out = null;
			}
		}

		return file;
	}

	/**
	 * Each list method runs a full change scan, so calling both walks the changes twice.
	 */
	public List<SVNChangeEntry> getDeleteList(String transactionNo, String revisionNo) throws SVNException
	{
		JexSVNChangeEntryHandler handler = new JexSVNChangeEntryHandler();

		if (!StringUtil.isBlank(transactionNo))
		{
			this.getSVNLookClient().doGetChanged(this.getRespository(), transactionNo, handler, true);
		}
		else
		{
			this.getSVNLookClient().doGetChanged(this.getRespository(), SVNRevision.parse(revisionNo), handler, true);
		}

		return handler.getSVNDeleteEntry();
	}

	public List<SVNChangeEntry> getChangeList(String transactionNo, String revisionNo) throws SVNException
	{
		JexSVNChangeEntryHandler handler = new JexSVNChangeEntryHandler();

		if (!StringUtil.isBlank(transactionNo))
		{
			this.getSVNLookClient().doGetChanged(this.getRespository(), transactionNo, handler, true);
		}
		else
		{
			this.getSVNLookClient().doGetChanged(this.getRespository(), SVNRevision.parse(revisionNo), handler, true);
		}

		return handler.getSVNChangeEntry();
	}
}
