/*
 * Lists files recursively with optional name-suffix filters, copies, moves and deletes files and
 * directory trees, builds and extracts zip archives with the jazzlib streams, sets modification
 * times, and creates uniquely named temporary directories. makeZipFile and unzipEntry both write
 * into a temp file first and then move it onto the real destination. If the temp file cannot be
 * written, they write to the destination directly. The static state is a SecureRandom used for
 * temp directory names and a temp root that getSystemTempRootPath caches on its first call.
 */
package jex.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import jex.exception.JexRuntimeException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystemConfig;

import net.sf.jazzlib.ZipEntry;
import net.sf.jazzlib.ZipInputStream;
import net.sf.jazzlib.ZipOutputStream;

public class FileUtil {
	private static final JexLogger LOG = JexLogFactory.getLogger(FileUtil.class);

	public static final String NAME_META_PATH = "META-INF";

	public static final int FILE_BUFFER_SIZE = 2048;

	/**
	 * Used only by createTempDirectory to pick candidate directory names.
	 */
	final static SecureRandom random = new SecureRandom();

	/**
	 * Set once by getSystemTempRootPath and then returned on every later call; nothing resets it.
	 */
	private static File _fileTempPath = null;

	/**
	 * Serves both as the FileFilter passed to listFiles and as the collector of results. A
	 * directory passes accept only when subPath is true, and that is the only way loadFileInfo
	 * descends into it.
	 */
	static class JexFileFilter implements FileFilter {
		private File _filePath = null;
		private boolean _bSubPath = false;
		private String[] _fileExt = null;

		public JexFileFilter(String path, boolean subPath) {
			this(new File(path), subPath);
		}

		public JexFileFilter(File path, boolean subPath) {
			super();
			_filePath = path;
			_bSubPath = subPath;
			_fileExt = null;
		}

		public JexFileFilter(String path, boolean subPath, String... ext) {
			this(new File(path), subPath, ext);
		}

		public JexFileFilter(File path, boolean subPath, String... ext) {
			super();
			_filePath = path;
			_bSubPath = subPath;
			_fileExt = ext;
		}

		/**
		 * A missing or unlistable root makes listFiles return null, so the result is an empty
		 * array, not null.
		 */
		public File[] getFiles() {
			List<File> list = new ArrayList<File>();

			loadFileInfo(_filePath, list);

			File[] result = new File[list.size()];

			list.toArray(result);

			return result;
		}

		/**
		 * An accepted directory is walked before it is added, so the result holds directories as
		 * well as files, each directory after its own contents. For example, root/a/x.txt gives
		 * [a/x.txt, a].
		 */
		private void loadFileInfo(File path, List<File> list) {
			File[] files = path.listFiles(this);

			if (files == null) {
				return;
			}

			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					loadFileInfo(files[i], list);
				}

				list.add(files[i]);
			}
		}

		/**
		 * With no extensions every file passes. Otherwise the name must end with one of the given
		 * strings, matched case-sensitively. A non-null empty extension array rejects every file.
		 */
		public boolean accept(File pathname) {
			if (pathname == null) {
				return false;
			}

			if (pathname.isDirectory()) {
				return _bSubPath;
			}

			if (_fileExt == null) {
				return true;
			}

			for (int i = 0; i < _fileExt.length; i++) {
				if (pathname.getName().endsWith(_fileExt[i])) {
					return true;
				}
			}

			return false;
		}
	}

	/**
	 * A null path gives null, while a path that is not a listable directory gives an empty array.
	 */
	public static File[] getFiles(String path, boolean subPath) {
		if (path == null) {
			return null;
		}

		JexFileFilter ff = new JexFileFilter(path, subPath);

		return ff.getFiles();
	}

	public static File[] getFiles(String path, boolean subPath, String... ext) {
		if (path == null) {
			return null;
		}

		JexFileFilter ff = new JexFileFilter(path, subPath, ext);

		return ff.getFiles();
	}

	public static File[] getFiles(File path, boolean subPath) {
		if (path == null) {
			return null;
		}

		JexFileFilter ff = new JexFileFilter(path, subPath);

		return ff.getFiles();
	}

	public static File[] getFiles(File path, boolean subPath, String... ext) {
		if (path == null) {
			return null;
		}

		JexFileFilter ff = new JexFileFilter(path, subPath, ext);

		return ff.getFiles();
	}

	/**
	 * Tries a rename first. When renameTo returns false, the content is copied and the source is
	 * then deleted.
	 */
	public static void move(File source, File dest) throws IOException {
		if (source.renameTo(dest) == false) {
			FileUtil.copy(source, dest);
			FileUtil.delete(source);
		}
	}

	public static void backup(String soruceRoot, String targetRoot, String destRoot,
			boolean move) throws IOException {
		backup(new File(soruceRoot), new File(targetRoot), new File(destRoot), move);
	}

	/**
	 * The files under sourceRoot serve only as a list of relative names. For each name that exists
	 * as a file under targetRoot, that target file is copied or moved to the same relative place
	 * under destRoot. For example, /s/a/b.txt with roots /s, /t and /d takes /t/a/b.txt to
	 * /d/a/b.txt. Names with no matching target file are skipped.
	 */
	public static void backup(File sourceRoot, File targetRoot, File destRoot, boolean move)
			throws IOException {
		File[] sourceFiles = FileUtil.getFiles(sourceRoot, true);

		if (sourceFiles == null) {
			return;
		}

		if (sourceFiles.length < 1) {
			return;
		}

		File targetFile = null;
		File destFile = null;
		File destPath = null;

		// Cutting this many characters keeps the leading separator, for example "/a/b.txt". new
		// File(parent, child) still resolves that under the parent.
		int nRootLength = sourceRoot.getAbsolutePath().length();
		String strCheckFileName = null;

		for (File file : sourceFiles) {
			// getFiles includes directories, and only regular files are backed up.
			if (file.isDirectory()) {
				continue;
			}

			strCheckFileName = file.getAbsolutePath().substring(nRootLength);

			targetFile = new File(targetRoot, strCheckFileName);

			if (targetFile.isFile() == false) {
				if (LOG.isDebug()) {
					LOG.debug(strCheckFileName + "= X [" + targetFile.getAbsolutePath() + "]");
				}

				continue;
			}

			if (LOG.isDebug()) {
				LOG.debug(strCheckFileName + "=" + targetFile.getAbsolutePath());
			}

			destFile = new File(destRoot, strCheckFileName);
			destPath = destFile.getParentFile();

			if (destPath != null) {
				destPath.mkdirs();
			}

			if (move) {
				move(targetFile, destFile);
			} else {
				copy(targetFile, destFile);
			}
		}

		return;
	}

	/**
	 * A null source or destination is silently a no-op.
	 */
	public static void copy(File source, File dest) throws IOException {
		if (source == null || dest == null) {
			return;
		}

		if (source.isDirectory()) {
			copyDirectory(source, dest);
		} else {
			copyFile(source, dest);
		}
	}

	public static void copyDirectory(File sourceDir, File destDir, String... ext)
			throws IOException {
		copyDirectory(sourceDir, destDir, true, ext);
	}

	/**
	 * With includes true, only files ending with one of the extensions are copied; with false,
	 * only files ending with none of them. A null or empty ext copies every file. Every
	 * subdirectory is recreated under destDir, even when no file inside it qualifies.
	 */
	public static void copyDirectory(File sourceDir, File destDir, boolean includes, String... ext)
			throws IOException {
		if (!destDir.exists()) {
			destDir.mkdir();
		}

		File[] children = sourceDir.listFiles();

		if (children == null) {
			return;
		}

		String name = null;

		for (File sourceChild : children) {
			name = sourceChild.getName();

			if (sourceChild.isDirectory()) {
				copyDirectory(sourceChild, new File(destDir, name), includes, ext);
			} else {
				if (ext != null && ext.length > 0) {
					for (int j = 0; j < ext.length; j++) {
						// When includes is false, a file is copied only if it ends with none of
						// the extensions.
						if (includes) {
							if (name.endsWith(ext[j])) {
								copyFile(sourceChild, new File(destDir, name));
								break;
							}
						} else {
							if (name.endsWith(ext[j])) {
								break;
							}

							// Reached only on the last extension with no earlier match, because
							// any match breaks out of the loop first.
							if (j == ext.length - 1) {
								copyFile(sourceChild, new File(destDir, name));
							}
						}
					}
				} else {
					copyFile(sourceChild, new File(destDir, name));
				}
			}
		}
	}

	/**
	 * Uses mkdir, not mkdirs, so the parent of destDir must already exist. The recursion creates
	 * the nested levels one at a time.
	 */
	public static void copyDirectory(File sourceDir, File destDir) throws IOException {
		if (!destDir.exists()) {
			destDir.mkdir();
		}

		File[] children = sourceDir.listFiles();

		if (children == null) {
			return;
		}

		for (File sourceChild : children) {
			String name = sourceChild.getName();
			File destChild = new File(destDir, name);

			if (sourceChild.isDirectory()) {
				copyDirectory(sourceChild, destChild);
			} else {
				copyFile(sourceChild, destChild);
			}
		}
	}

	/**
	 * Creates missing parent directories and an empty destination first. Opening a
	 * FileOutputStream truncates any existing content, so the destination is overwritten. Errors
	 * while closing the streams are swallowed.
	 */
	public static void copyFile(File source, File dest) throws IOException {
		if (!dest.exists()) {
			File parent = dest.getParentFile();

			if (!parent.isDirectory()) {
				parent.mkdirs();
			}

			dest.createNewFile();
		}

		InputStream in = null;
		OutputStream out = null;

		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(dest);

			byte[] buff = new byte[FILE_BUFFER_SIZE];
			int len;
			while ((len = in.read(buff)) > 0) {
				out.write(buff, 0, len);
			}

			out.flush();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}

			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public static boolean delete(String resource) {
		return delete(new File(resource));
	}

	/**
	 * Deletes depth-first because File.delete removes only empty directories. The return value
	 * reflects only the given resource; failures on its children are not reported.
	 */
	public static boolean delete(File resource) {
		if (resource == null) {
			return false;
		}

		if (resource.isDirectory()) {

			File[] childFiles = resource.listFiles();

			if (childFiles != null) {
				for (File child : childFiles) {
					delete(child);
				}
			}
		}

		return resource.delete();
	}

	public static File makeZipFile(String zipFile, String... source) throws IOException {
		File[] files = new File[source.length];

		for (int i = 0; i < source.length; i++) {
			files[i] = new File(source[i]);
		}

		return makeZipFile(new File(zipFile), files);
	}

	/**
	 * Each existing source becomes entries named relative to that source's own parent, so a
	 * directory named batch yields entries such as batch/x.log. Sources that do not exist are
	 * skipped. The archive goes into a temp file in the default temp directory and is then moved
	 * onto zipFile.
	 */
	public static File makeZipFile(File zipFile, File... sourceS) throws IOException {
		FileOutputStream out = null;
		ZipOutputStream zipout = null;

		File fileTmp = File.createTempFile(zipFile.getName() + ".", "." + System.currentTimeMillis()
				+ ".tmp");

		try {
			if (fileTmp.canWrite() == false) {
				fileTmp = zipFile;
			}

			out = new FileOutputStream(fileTmp);
			zipout = new ZipOutputStream(out);
			// Compression level 8 on the 0 to 9 deflate scale.
			zipout.setLevel(8);

			for (File file : sourceS) {
				if (file.exists()) {
					zipEntry(file.getAbsoluteFile(), file.getAbsoluteFile().getParentFile().getPath(),
							zipout);
				}
			}

			// The streams are closed and nulled here so the archive is complete before the move
			// and the finally block does not close them again.
			zipout.finish();
			zipout.close();
			out.close();
			zipout = null;
			out = null;

			if (fileTmp != zipFile) {
				move(fileTmp, zipFile);
			}

			return zipFile;
		} finally {
			if (zipout != null) {
				try {
					zipout.close();
				} catch (Exception e) {
				}
			}

			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}

			// Removes the temp file if an exception came first or if the move left it behind.
			if (fileTmp != zipFile && fileTmp.exists()) {
				fileTmp.delete();
			}
		}
	}

	/**
	 * sourcePath stays the same through the recursion, so nesting is kept in the entry name. For
	 * example, sourcePath /data and file /data/batch/x.log give the entry batch/x.log. Directories
	 * get no entry of their own, so empty directories are not stored.
	 */
	private static void zipEntry(File sourceFile, String sourcePath, ZipOutputStream zipOut)
			throws IOException {
		if (sourceFile.isDirectory()) {
			File[] files = sourceFile.listFiles();

			if (files != null) {
				for (File file : files) {
					zipEntry(file, sourcePath, zipOut);
				}

				return;
			}
		} else {
			BufferedInputStream in = null;

			try {
				String strPath = sourceFile.getPath();

				String zipEntryName = strPath.substring(sourcePath.length() + 1);

				// Zip entry names use '/', whatever the platform separator is.
				zipEntryName = zipEntryName.replace(File.separatorChar, '/');

				in = new BufferedInputStream(new FileInputStream(sourceFile));

				ZipEntry zentry = new ZipEntry(zipEntryName);

				zentry.setTime(sourceFile.lastModified());

				zipOut.putNextEntry(zentry);

				byte[] buffer = new byte[FILE_BUFFER_SIZE];
				int cnt = 0;

				while ((cnt = in.read(buffer)) != -1) {
					zipOut.write(buffer, 0, cnt);
				}

				zipOut.closeEntry();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * A null target returns before the archive is opened. Directory entries are ignored, because
	 * each file entry creates its own parent directories.
	 */
	public static void unZipFile(File zipFile, File target) throws IOException {
		FileInputStream input = null;
		ZipInputStream zipInput = null;
		ZipEntry zentry = null;

		try {
			if (target == null) {
				return;
			}

			if (!target.exists()) {
				target.mkdirs();
			}

			input = new FileInputStream(zipFile);
			zipInput = new ZipInputStream(input);

			String strFileName = null;
			File file = null;
			// The trailing separator keeps a sibling such as /out2 from passing a prefix test
			// against /out.
			String strTargetPath = target.getCanonicalPath() + File.separator;

			while ((zentry = zipInput.getNextEntry()) != null) {
				strFileName = zentry.getName();
				file = new File(target, strFileName);

				// skip entries that would be written outside the target directory
				if (!file.getCanonicalPath().startsWith(strTargetPath)) {
					continue;
				}

				if (zentry.isDirectory() == false) {
					file.getParentFile().mkdirs();

					unzipEntry(zipInput, file);
				}
			}
		} finally {
			if (zipInput != null) {
				try {
					zipInput.close();
				} catch (Exception e) {
				}
			}

			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Reads only the current entry: ZipInputStream.read returns -1 at that entry's end. The entry
	 * is staged in a temp file and then moved onto file.
	 */
	protected static File unzipEntry(ZipInputStream zis, File file) throws IOException {
		FileOutputStream out = null;

		File fileTmp = File.createTempFile(file.getName() + ".", "." + System.currentTimeMillis()
				+ ".tmp");

		try {
			if (fileTmp.canWrite() == false) {
				fileTmp = file;
			}

			out = new FileOutputStream(fileTmp);

			int nLength = 0;
			byte[] buff = new byte[FILE_BUFFER_SIZE];

			while ((nLength = zis.read(buff)) != -1) {
				out.write(buff, 0, nLength);
			}

			out.flush();
			out.close();
			out = null;

			if (fileTmp != file) {
				move(fileTmp, file);
			}

			return file;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * A blank name returns without touching anything.
	 */
	public static void touch(String file) {
		if (StringUtil.isBlank(file)) {
			return;
		}

		touch(new File(file));
	}

	public static void touch(File file) {
		if (!file.exists()) {
			return;
		}

		touch(file, System.currentTimeMillis());
	}

	/**
	 * Directories are walked, but only regular files get the new time; the directories' own times
	 * are not set.
	 */
	public static void touch(File file, long time) {
		if (!file.exists()) {
			return;
		}

		if (file.isDirectory()) {
			File[] files = file.listFiles();

			if (files == null) {
				return;
			}

			for (File child : files) {
				touch(child, time);
			}

			return;
		}

		if (file.isFile()) {
			try {
				file.setLastModified(time);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Blank arguments default to "jex_temp_prefix" and ".tmp", and a null directory uses
	 * getSystemTempRootPath. A name such as jex_temp_prefix42.tmp is tried up to 12 times. The
	 * IOException is thrown on the 12th failure, when nCount is already 11.
	 */
	public static File createTempDirectory(String prefix, String suffix, File directory)
			throws IOException {
		File result = null;
		File fileRoot = null;
		String strPreFix = prefix;
		String strSufFix = suffix;

		if (StringUtil.isBlank(strPreFix)) {
			strPreFix = "jex_temp_prefix";
		}

		if (StringUtil.isBlank(strSufFix)) {
			strSufFix = ".tmp";
		}

		if (directory == null) {
			fileRoot = getSystemTempRootPath();
		} else {
			fileRoot = directory;
		}

		File fileTmp = null;
		long n = 0L;
		int nCount = 0;
		do {
			n = random.nextLong();

			// Math.abs(Long.MIN_VALUE) is still negative, so that single value is mapped to 0 to
			// keep the name free of a minus sign.
			if (n == Long.MIN_VALUE) {
				n = 0; // corner case
			} else {
				n = Math.abs(n);
			}

			fileTmp = new File(fileRoot, strPreFix + n + strSufFix);

			if (!fileTmp.exists() && fileTmp.mkdirs()) {
				// SUCCESS
				result = fileTmp;
			} else {
				if (nCount > 10) {
					throw new IOException(fileTmp.getAbsolutePath());
				}

				nCount++;

				if (LOG.isDebug()) {
					LOG.debug("FileUtil.createTempDirectory :: " + fileTmp.getAbsolutePath());
				}
			}
		} while (result == null);

		return result;
	}

	/**
	 * Chooses the jex/tempPath configuration value when it is not blank, otherwise java.io.tmpdir,
	 * and creates it if missing. If the result is not a writable directory, it uses the parent of
	 * a throwaway temp file, deleting that file afterwards.
	 */
	public static File getSystemTempRootPath() {
		if (_fileTempPath == null) {
			String strTmp = null;

			if (!StringUtil.isBlank(JexSystemConfig.get("jex", "tempPath"))) {
				strTmp = JexSystemConfig.get("jex", "tempPath");
			} else {
				strTmp = System.getProperty("java.io.tmpdir");
			}

			File fileTmp = new File(strTmp);

			if (!fileTmp.exists()) {
				fileTmp.mkdirs();
			}

			if ((!fileTmp.isDirectory()) || (!fileTmp.canWrite())) {
				try {
					File fileTmp2 = File.createTempFile("A1234567890", "B1234567890");

					fileTmp = fileTmp2.getParentFile();

					fileTmp2.delete();
				} catch (IOException e) {
					throw new JexRuntimeException(e);
				}
			}

			_fileTempPath = fileTmp;
		}

		return _fileTempPath;
	}

	public static void main(String[] args) {
		try {
			FileUtil.makeZipFile(new File("d:\\imsi\\TestJava.zip"), new File("d:\\imsi\\batch"),
					new File("d:\\imsi\\a.tar"), new File("d:\\imsi\\한글테스트"));

			FileUtil.unZipFile(new File("d:\\imsi\\TestJava.zip"), new File("d:\\imsi\\utf"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
