package jex.util.svn;

/**
 * Immutable record of one file action: repository path, action code and revision.
 */
public class JexSvnFileInfo {

	/** Constant which describes files that have been deleted in a revision. */
	public final static char	TYPE_DELETED	= 'D';

	/** Constant which describes files that have been added in a revision. */
	public final static char	TYPE_ADDED		= 'A';

	/** Constant which describes files that have been modified in a revision. */
	public final static char	TYPE_MODIFIED	= 'M';

	/** Constant which describes files that have been replaced in a revision. */
	public final static char	TYPE_REPLACED	= 'R';

	private String				_strPath		= null;

	/**
	 * Holds a TYPE_* code, or whatever code the log entry reported.
	 */
	private char				_charFileInfoActionType	= ' ';

	private long _lRevisionNo = 0;

	public JexSvnFileInfo(String path, char actionType, long revisionNo) {

		_strPath = path;
		_charFileInfoActionType = actionType;
		_lRevisionNo = revisionNo;
	}

	/**
	 * Repository path of the file
	 * @return Path
	 */
	public String getPath() {
		return _strPath;
	}

	/**
	 * Action performed on the file
	 * <p>
	 * TYPE_ADDED, TYPE_REPLACED, TYPE_MODIFIED, TYPE_DELETED
	 *
	 * @return action type
	 */
	public char getFileActionType() {
		return _charFileInfoActionType;
	}

	public long getRevisionNo() {
		return _lRevisionNo;
	}

	public String toString() {
		// Example: "/trunk/a.txt:M:42".
		return getPath() + ":" + getFileActionType() + ":" + getRevisionNo();
	}
}
