/*
 * Moves the files named in a list file, one name per line, from a work directory into numbered
 * subfolders F0000000000, F0000000001 and so on, with up to size files per folder. A folder that
 * already exists counts its current entries toward the limit. A progress line is printed every 10
 * files. move renames when it can and otherwise copies and then deletes.
 */
package test;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DecimalFormat;

public class SplitFolder {
	/**
	 * Ten zero-padded digits, so folder number 3 becomes F0000000003.
	 */
	static DecimalFormat _format = new DecimalFormat("0000000000");
	static int _nSize = 0;
	public static void main(String[] args) {
		if(args == null || args.length != 3){
			System.out.println("입력 값 오류 ");
			System.out.println("java SplitFolder listFile path size");
			return;
		}
		File fileList = new File(args[0]);
		if(fileList == null || !fileList.exists()){
			System.out.println(new StringBuilder("리스트 파일을 찾을수 없습니다. :: ").append(fileList.getAbsolutePath()));
			return;
		}
		File filePath = new File(args[1]);
		if(filePath == null || !filePath.exists()){
			System.out.println(new StringBuilder("작업 경로를 파일을 찾을수 없습니다. :: ").append(filePath.getAbsolutePath()));
			return;
		}
		// This runs before the try, so a non-numeric size ends main with a NumberFormatException.
		_nSize = Integer.parseInt(args[2].trim());
		BufferedReader reader = null;
		try{
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileList)));
			String strBuff = null;
			File fileSource = null;
			File fileTargetPath = null;
			int nCount = 0;
			int nMoveCount = 0;
			int nFolderNum = 0;
			while((strBuff = reader.readLine()) != null){
				String strFileName = strBuff.trim();
				fileSource = new File(filePath, strFileName);
				// Blank lines, missing names and directories fail this test, so they are skipped
				// and not counted.
				if(fileSource.isFile()){
					// A null target path means a new folder must be opened. Example with size 3
					// and seven listed files and no existing folders: F0000000000 and F0000000001
					// get three files each, and F0000000002 gets one.
					if(fileTargetPath == null){
						nMoveCount = 0;
						fileTargetPath = getTargetFile(filePath, nFolderNum++);
						
						if(fileTargetPath.exists()){
							File[] fileTmp = fileTargetPath.listFiles();
							nMoveCount = fileTmp.length;
						}else{
							fileTargetPath.mkdirs();
						}
					}
					File fileTarget = new File(fileTargetPath, strFileName);
					move(fileSource, fileTarget);
					System.out.println(new StringBuilder("move ").append(fileSource.getAbsolutePath()).append("->").append(fileTarget.getAbsolutePath()));
					nCount++;
					if(nCount % 10 == 0){
						System.out.println(new StringBuilder(String.valueOf(nCount)).append(" 개의 파일이 처리 되었습니다."));
						// Object.wait needs the monitor held, so the 10 ms pause runs inside a
						// block synchronized on the same class object.
						synchronized (SplitFolder.class) {
							try{SplitFolder.class.wait(10L);}catch(Throwable t){}
						}
					}
					nMoveCount++;
					
					// With size 0 this is true after every move, so each file opens a folder of
					// its own.
					if(nMoveCount >= _nSize){
						fileTargetPath = null;
					}
				}
			}
			
		}catch(Throwable t){
			System.err.println("작업중 오류 발생");
			t.printStackTrace();
		}finally{
			try{reader.close();}catch(Throwable t){}
		}
		
		
	}
	private static File getTargetFile(File rootPath, int num) {
		return new File(rootPath, new StringBuilder("F").append(_format.format(num)).toString());
	}
	/**
	 * File.renameTo can fail, for example across file systems. In that case the file is copied and
	 * the source deleted, and a failed delete is only printed, which leaves the file in both
	 * places.
	 */
	public static void move(File source, File dest) throws IOException {
		if(!source.renameTo(dest)){
			copyFile(source, dest);
			if(!source.delete()){
				System.out.println(new StringBuilder("파일 삭제 실패! :: ").append(source.getAbsolutePath()));
			}
		}
	}
	
	public static void copyFile(File source, File dest) throws IOException {
		// Creates any missing parent directories and an empty destination before opening it for
		// writing.
		if (!dest.exists()) {
			File parent = dest.getParentFile();
			if (!parent.isDirectory()) {
				parent.mkdirs();
			}
			dest.createNewFile();
		}
		InputStream in = null;
		OutputStream out = null;
		int len;
		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(dest);
			byte[] buff = new byte[2048];
			// Copies in blocks of up to 2048 bytes until read returns -1 at end of file.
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

}
