package jex.util.svn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.tmatesoft.svn.core.ISVNLogEntryHandler;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.BasicAuthenticationManager;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

/**
 * Wraps two repository connections to one URL: _repository serves log and file reads, _repository2
 * serves the path-kind lookups made while a log is being streamed.
 */
public class JexSVNClient {

	/**
	 * Log callback that turns changed paths into JexSvnFileInfo entries, keeping only files and,
	 * unless the filter is ' ', only one action type.
	 */
	class JexSVNClientHandler implements ISVNLogEntryHandler {

		private List<JexSvnFileInfo>	_list			= null;

		private char					_charListType	= ' ';	// ' ' for all, otherwise one of JexSvnFileInfo.TYPE_*

		JexSVNClientHandler(List<JexSvnFileInfo> list, char listType) {

			_list = list;
			// A null list gets a fresh one, so getResultList never returns null.
			if ( _list == null ) {
				_list = new LinkedList<JexSvnFileInfo>();
			}
			_charListType = listType;
		}

		/**
		 * Collects the changed files of a log entry that match the requested action type.
		 */
		@Override
		@SuppressWarnings({"rawtypes", "unchecked"})
		public void handleLogEntry(SVNLogEntry logEntry) throws SVNException {

			if ( logEntry.getChangedPaths() != null ) {

				// Raw iteration over the changed-paths map; values that are not SVNLogEntryPath
				// are skipped.
				Iterator ite = logEntry.getChangedPaths().keySet().iterator();
				Object objKey = null;
				Object objValue = null;
				SVNLogEntryPath entryPath = null;
				JexSvnFileInfo info = null;
				SVNNodeKind nodeKind = null;

				while ( ite.hasNext() ) {

					objKey = ite.next();
					objValue = logEntry.getChangedPaths().get( objKey );

					if ( objValue instanceof SVNLogEntryPath ) {

						entryPath = (SVNLogEntryPath) objValue;

						// Asks for the node kind at the log entry's own revision (the one before
						// it for deleted paths), through the second connection because the first
						// is busy delivering this log.
						nodeKind = _repository2.checkPath( entryPath.getPath(),
								entryPath.getType() == SVNLogEntryPath.TYPE_DELETED ? logEntry.getRevision() - 1 : logEntry.getRevision() );

						// A deleted path does not exist at the revision it was deleted in, so its
						// kind is taken from the revision before.
						if ( nodeKind == SVNNodeKind.FILE ) { // directories are skipped
							if ( _charListType == ' ' || _charListType == entryPath.getType() ) {

								info = new JexSvnFileInfo( entryPath.getPath(), entryPath.getType(), logEntry.getRevision() );
								_list.add( info );
							}
						}
					}
				}
			}
		}

		public List<JexSvnFileInfo> getResultList() {

			return _list;
		}
	}

	protected SVNRepository	_repository		= null;

	protected SVNRepository	_repository2	= null;

	public JexSVNClient(String url, String id, String pw) throws SVNException {

		ISVNAuthenticationManager auth = new BasicAuthenticationManager( id, pw );

		if ( !url.toLowerCase().startsWith( "http://" ) && !url.toLowerCase().startsWith( "https://" ) ) {

			if ( url.toLowerCase().startsWith( "svn://" ) ) {

				SVNRepositoryFactoryImpl.setup();

				_repository = SVNRepositoryFactory.create( SVNURL.parseURIEncoded( url ) );
				_repository2 = SVNRepositoryFactory.create( SVNURL.parseURIEncoded( url ) );
			}
			else {

				FSRepositoryFactory.setup();

				// Non-URL input goes through File, so a relative path resolves against the working
				// directory.
				_repository = FSRepositoryFactory.create( SVNURL.fromFile( new File( url ) ) );
				_repository2 = FSRepositoryFactory.create( SVNURL.fromFile( new File( url ) ) );
			}
		}
		else {

			DAVRepositoryFactory.setup();

			_repository = DAVRepositoryFactory.create( SVNURL.parseURIEncoded( url ) );
			_repository2 = DAVRepositoryFactory.create( SVNURL.parseURIEncoded( url ) );
		}
		_repository.setAuthenticationManager( auth );
		_repository2.setAuthenticationManager( auth );
	}

	public boolean commit(String commant, File[] files) throws SVNException {

		return true;
	}

	/**
	 * Downloads all files changed in the given revision.
	 *
	 * @param saveRootPath local directory the files are saved under
	 * @param revisionNo revision number
	 * @return saved files
	 * @throws SVNException
	 */
	public List<File> getFiles(String saveRootPath, long revisionNo) throws SVNException {

		// Fetches every file action in the revision but deletions, whose files no longer exist there.
		List<JexSvnFileInfo> list = getFileInfos( revisionNo );

		List<File> result = new ArrayList<File>();

		for (JexSvnFileInfo fileInfo : list) {
			if ( fileInfo.getFileActionType() == JexSvnFileInfo.TYPE_DELETED ) continue;
			result.add( getFile( saveRootPath, fileInfo.getPath(), revisionNo ) );
		}
		return result;
	}

	/**
	 * Downloads the file described by the given file info.
	 *
	 * @param saveRootPath local directory the file is saved under
	 * @param fileInfo repository file info
	 * @return saved file
	 * @throws SVNException
	 */
	public File getFile(String saveRootPath, JexSvnFileInfo fileInfo) throws SVNException {

		return getFile( saveRootPath, fileInfo.getPath(), fileInfo.getRevisionNo() );
	}

	/**
	 * Downloads a repository file at the given revision.
	 *
	 * @param saveRootPath local directory the file is saved under
	 * @param sourceFile repository path of the file
	 * @param revisionNo revision number
	 * @return saved file
	 * @throws SVNException
	 */
	public File getFile(String saveRootPath, String sourceFile, long revisionNo) throws SVNException {

		File result = null;
		OutputStream out = null;

		try {
			// The repository path is joined under saveRootPath, so its directory layout is
			// recreated locally.
			result = new File( saveRootPath, sourceFile );

			File parent = result.getParentFile();
			// Creates missing directories; an existing file at the target is overwritten by the
			// stream below.
			parent.mkdirs();

			out = new FileOutputStream( result );
			_repository.getFile( sourceFile, revisionNo, null, out );
			out.flush();
		}
		catch (Throwable t) {
			// Every failure, SVNException included, comes out as an unchecked RuntimeException.
			throw new RuntimeException( t );
		}
		finally {
			try {
				// Close errors are swallowed so they cannot mask an earlier exception.
				if ( out != null ) out.close();
			}
			catch (Exception e) {}
		}
		return result;
	}

	/**
	 * Returns all files changed in the given revision.
	 *
	 * @param revisionNo revision number
	 * @return file infos
	 * @throws SVNException
	 */
	public List<JexSvnFileInfo> getFileInfos(long revisionNo) throws SVNException {

		// ' ' is the handler's "all action types" filter.
		return getFileInfos( revisionNo, ' ' );
	}

	/**
	 * Returns the files modified in the given revision.
	 *
	 * @param revisionNo revision number
	 * @return modified file infos
	 * @throws SVNException
	 */
	public List<JexSvnFileInfo> getChangeFileInfos(long revisionNo) throws SVNException {

		return getFileInfos( revisionNo, JexSvnFileInfo.TYPE_MODIFIED );
	}

	/**
	 * Returns the files deleted in the given revision.
	 *
	 * @param revisionNo revision number
	 * @return deleted file infos
	 * @throws SVNException
	 */
	public List<JexSvnFileInfo> getDeleteFileInfos(long revisionNo) throws SVNException {

		return getFileInfos( revisionNo, JexSvnFileInfo.TYPE_DELETED );
	}

	/**
	 * Returns the files added in the given revision.
	 *
	 * @param revisionNo revision number
	 * @return added file infos
	 * @throws SVNException
	 */
	public List<JexSvnFileInfo> getAddFileInfos(long revisionNo) throws SVNException {

		return getFileInfos( revisionNo, JexSvnFileInfo.TYPE_ADDED );
	}

	/**
	 * Returns the files of the given revision with the given action type.
	 *
	 * @param revisionNo revision number
	 * @param actionType JexSvnFileInfo.TYPE_MODIFIED, JexSvnFileInfo.TYPE_DELETED...
	 * @return matching file infos
	 * @throws SVNException
	 */
	public List<JexSvnFileInfo> getFileInfos(long revisionNo, char actionType) throws SVNException {

		JexSVNClientHandler hander = new JexSVNClientHandler( null, actionType );

		// A null target path logs the repository root; start and end equal to revisionNo limit it
		// to one revision, with changed paths included.
		_repository.log( null, revisionNo, revisionNo, true, true, hander );

		return hander.getResultList();
	}
}
