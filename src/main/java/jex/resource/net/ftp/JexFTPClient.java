/*
 * Uploads and downloads files over FTP with Apache Commons Net, using the host, credentials, modes
 * and base path in a JexFTPInfo. getFTP connects, logs in, sets the file type and passive mode,
 * and changes to the base path on first use, then reuses that session until close(). The public
 * methods catch errors, log them and return false instead of throwing. Directory uploads walk the
 * local tree recursively. Before each file is stored, its remote parent folders are created under
 * the base path.
 */
package jex.resource.net.ftp;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jex.JexContext;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.util.StringUtil;

import org.apache.commons.net.ftp.FTPClient;

public class JexFTPClient implements Closeable{
	private static final JexLogger LOG = JexLogFactory.getLogger(JexFTPClient.class);
	
	private JexFTPInfo _info = null;
	
	private FTPClient _ftp = null;
	
	public JexFTPClient(JexFTPInfo info){
		_info = info;    
		// The client is added to the current context's resource manager only when a context and a
		// manager both exist.
		JexContext context = JexContext.getJexContext(false);
		if(context != null && context.getJexResourceManager() != null) {
			context.getJexResourceManager().addExtResource(this);
		}
	}
	
	public boolean store(String remoteFile, File localFile){
		if(LOG.isDebug()){
			LOG.debug(new StringBuilder().append("다음 대상을 작업 합니다. :: remoteFile :").append(remoteFile).append(" ::: localFile ").append(localFile).toString());
		}
		InputStream input = null;
		try {
			// 작업 폴더 이동
			getFTP().changeWorkingDirectory(_info.getPath());
			// For a directory a trailing separator is stripped so paths join cleanly, for example
			// "dst/" becomes "dst" and files land at "dst/sub/a.txt" rather than "dst//sub/a.txt";
			// a null target becomes "".
			if(localFile.isDirectory()){
				// 디렉토리는 상위 경로가 로컬과 타겟이 동일하므로 재귀형식으로 처리한다.
				String strRemoteDir = remoteFile;
				if(strRemoteDir == null){
					strRemoteDir = "";
				} else if(!StringUtil.isBlank(strRemoteDir) && strRemoteDir.charAt(strRemoteDir.length() - 1) == File.separatorChar) {
					strRemoteDir = strRemoteDir.substring(0, strRemoteDir.length() - 1);
				}
				return storeDir(strRemoteDir, localFile, localFile);
			}else{
				if(LOG.isDebug()){
					LOG.debug(new StringBuilder().append("파일을 전송 합니다. :: ").append(localFile).append(" --> ").append(remoteFile).toString());
				}
				input = new FileInputStream(localFile);
				return storeFile(remoteFile, input);
			}
		}catch(Throwable t){
			if(LOG.isInfo()){
				LOG.error(t);
			}
			return false;
		}finally{
			if(input != null){
				try{
					input.close();
				}catch(Throwable t){
					// nothing
				}
			}
		}
		
	}
	
	private boolean storeDir(String remoteRoot, File localRoot, File dir){
		InputStream input = null;
		try{
			// The walk stops at the first failing file or subdirectory and returns false; files
			// already uploaded stay on the server.
			for(File file : dir.listFiles()){
				if(file.isDirectory()){
					if(!storeDir(remoteRoot, localRoot, file)){
						return false;
					}
				}else{
					// 파일 카피 작업
					String strRemoteFile = file.getAbsolutePath().substring(localRoot.getAbsolutePath().length());
					if(StringUtil.isBlank(strRemoteFile)){
						strRemoteFile = remoteRoot;
					} else {
						if(strRemoteFile.charAt(0) == File.separatorChar){
							strRemoteFile = remoteRoot + strRemoteFile;
						} else {
							strRemoteFile = remoteRoot + File.separator + strRemoteFile;
						}
					}
					try{
						if(LOG.isDebug()){
							LOG.debug(new StringBuilder().append("파일을 전송 합니다. :: ").append(file).append(" --> ").append(strRemoteFile).toString());
						}
						input = new FileInputStream(file);
						if(!storeFile(strRemoteFile,input)){
							return false;
						}
					}finally{
						if(input != null){
							try{
								input.close();
							}catch(Throwable t){
								// nothing
							}
						}
					}
				}
				
			}
			return true;
		}catch(Throwable t){
			if(LOG.isInfo()){
				LOG.error(t);
			}
			
			return false;
		}
	}
	/**
	 * Always starts from and returns to the base path, so storeFile's relative file name resolves
	 * against the base path and not the last created folder.
	 */
	private void makeRemoteDir(File file) throws IOException {
		getFTP().changeWorkingDirectory(_info.getPath());
		makeRemoteDirAndChange(file);
		getFTP().changeWorkingDirectory(_info.getPath());
		if(LOG.isDebug()){
			LOG.debug(new StringBuilder().append(" 작업 폴더로 이동 합니다.::").append(_info.getPath()).toString());
		}
	}
	/**
	 * Recursing on the parent first creates outer folders before inner ones. For "a/b" this makes
	 * and enters "a", then makes and enters "b". The makeDirectory result is ignored, so folders
	 * that already exist do not stop the walk. The blank name of a root such as "/" is skipped.
	 */
	private void makeRemoteDirAndChange(File file) throws IOException{
		File parent = file.getParentFile();
		if(parent != null){
			makeRemoteDirAndChange(parent);
		}
		if(StringUtil.isBlank(file.getName())) {
			return;
		}
		if(LOG.isDebug()){
			LOG.debug(new StringBuilder().append("원격지 폴더를 생성 합니다. ::").append(file.getName()).toString());
		}
		getFTP().makeDirectory(file.getName());
		getFTP().changeWorkingDirectory(file.getName());
	}
	
	private boolean storeFile(String remoteFile, InputStream input){
		try{
			
			// 원격지 디렉토리 생성
			File fileRemote = new File(remoteFile);
			File parentPath = fileRemote.getParentFile();
			if(parentPath != null) {
				makeRemoteDir(parentPath);
			}
			
			if(LOG.isDebug()){	
				LOG.debug(new StringBuilder().append("storeFile :: 원격지 작업 폴더 :: ").append(" ").append(getFTP().printWorkingDirectory()).append(":: 대상 파일 :").append(changeRemoteFileFormat(remoteFile)).toString());
			}
			return getFTP().storeFile(changeRemoteFileFormat(remoteFile),input);
		}catch(Throwable t){
			if(LOG.isInfo()){
				LOG.error(t);
			}
			return false;
		}
	}
	
	/**
	 * Only one leading '/' is removed, which makes an absolute-looking name relative to the
	 * current working directory.
	 */
	private String changeRemoteFileFormat(String remoteFile){
		if(StringUtil.isBlank(remoteFile)){
			return remoteFile;
		}else{
			if(remoteFile.charAt(0) == '/'){
				return remoteFile.substring(1);
			}else{
				return remoteFile;
			}
		}
	}
	
	public boolean retrieveFile(String remoteFile, File localFile){
		OutputStream output = null;
		try{
			File path = localFile.getParentFile();
			// Missing local parent folders are created first. The output file is opened before the
			// transfer, so a failed download still leaves an empty or partial local file.
			if(path != null && !path.exists()){
				path.mkdirs();
			}
			output = new FileOutputStream(localFile);
			return retrieveFile(remoteFile, output);
		}catch(Throwable t){
			if(LOG.isInfo()){
				LOG.error(t);
			}
			return false;
		}finally{
			if(output != null){
				try{
					output.close();
				}catch(Throwable t){
					// nothing
				}
			}
		}
	}
	
	
	public boolean retrieveFile(String remoteFile, OutputStream out){
		
		try{
			// The working directory is reset to the base path before every download, so remote
			// names always resolve from there.
			getFTP().changeWorkingDirectory(_info.getPath());
			if(LOG.isDebug()){	
				LOG.debug(new StringBuilder().append("retrieveFile :: 원격지 작업 폴더 :: ").append(" ").append(getFTP().printWorkingDirectory()).append(":: 대상 파일 :").append(changeRemoteFileFormat(remoteFile)).toString());
			}
			boolean result = getFTP().retrieveFile(changeRemoteFileFormat(remoteFile),out);
			// The stream is flushed but not closed here; the caller that passed it in owns it.
			out.flush();
			return result;
		}catch(Throwable t){
			if(LOG.isInfo()){
				LOG.error(t);
			}
		}
		return false;
	}
	
	/**
	 * Login failure or a bad base path throws before _ftp is usable. The client is then closed and
	 * cleared, so the next call connects again.
	 */
	private FTPClient getFTP() throws IOException{
		if(_ftp == null) {
			_ftp = new FTPClient();
			try {
			if(LOG.isDebug()){
				LOG.debug(new StringBuilder().append("다음 서버에 접속 합니다. :: ").append(_info.getHostIP()).append(":").append(_info.getHostPort()).toString());
			}
			// 서버 접속
			_ftp.connect(_info.getHostIP(), _info.getHostPort());
			if(LOG.isDebug()){
				LOG.debug(new StringBuilder().append("다음 사용자로 로그인 합니다. :: ").append(_info.getUser()).toString());
			}
			// 접속 사용자 로그 인
			if(!_ftp.login(_info.getUser(), _info.getPassword())){
				throw new IOException("ftp login faild!");
			}
			// 전송 모드(이진/ASCII) 설정
			if(_info.isBinary()) {
				_ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
			} else {
				_ftp.setFileType(FTPClient.ASCII_FILE_TYPE);
			}
			// passive 모드 설정
			if(_info.isPassive()){
				_ftp.enterLocalPassiveMode();
			}
			
			if(LOG.isDebug()){
				LOG.debug(new StringBuilder().append("기본 작업 경로 입니다.").append(_info.getPath()).toString());
			}
			// 기본 작업 경로 이동
			if(!StringUtil.isBlank(_info.getPath())){
				if(!_ftp.changeWorkingDirectory(_info.getPath())){
					throw new IOException("change working directory faild!");
				}
			}
			} catch(IOException e) {
				close();
				throw e;
			}
		}
		return _ftp;
	}

	@Override
	public void close() {
		// Logout and disconnect are tried separately, so a failed logout still attempts the
		// disconnect.
		if(_ftp != null){
			try{
				_ftp.logout();
			}catch(Throwable t){
				// nothing
			}
			try{
				_ftp.disconnect();
			}catch(Throwable t){
				// nothing
			}
		}
		_ftp = null;
	}

}
