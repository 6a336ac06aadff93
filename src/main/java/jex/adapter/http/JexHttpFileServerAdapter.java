/*
 * Servlet that saves the raw body of each POST request as a new file under a configured base
 * directory. init reads the "path" init parameter and creates that directory if needed. doPost
 * takes the file name from the "FName" header and an optional subdirectory from "FPath".
 * getMakeFile reserves a file name that is not yet taken, and checkPath rejects any name that
 * resolves outside the base. The body is then copied into the file and the stored name is written
 * back; any failure is logged and answered with a 500 status.
 */
package jex.adapter.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.util.JexUtil;
import jex.util.StringUtil;

public class JexHttpFileServerAdapter extends HttpServlet {
	//%%%%%%%%%%%%%%%%%%%%%%
	// LOGGER 
	//%%%%%%%%%%%%%%%%%%%%%%
	private static final long serialVersionUID = -2424054438772722355L;
	private static final JexLogger LOG = JexLogFactory.getLogger(JexHttpFileServerAdapter.class);

	private String _strFilePath = null;

	
	public void init(ServletConfig config) throws ServletException{
		super.init(config);

		_strFilePath = config.getInitParameter("path");
		// A missing or blank "path" falls back to "./", which is resolved against the process
		// working directory.
		if(StringUtil.isBlank(_strFilePath)){
			_strFilePath = "./";
		}
		
		System.out.println(JexHttpFileServerAdapter.class.getName()+" init!!");
		System.out.println(JexHttpFileServerAdapter.class.getName()+" File Path :: "+_strFilePath);
		File path = new File(_strFilePath);
		if(!path.isDirectory()){
			path.mkdirs();
		}
	}
	
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		super.service(request, response);
	}
	
	//저장 경로 밖을 가리키는 파일은 거부한다.
	private void checkPath(File file) throws IOException {
		String strBasePath = new File(_strFilePath).getCanonicalPath();
		// The trailing separator keeps a sibling such as "/data/up2" from passing the prefix test
		// for the base "/data/up".
		if(!strBasePath.endsWith(File.separator)){
			strBasePath += File.separator;
		}
		if(!file.getCanonicalPath().startsWith(strBasePath)){
			throw new IOException("Invalid file path");
		}
	}
	
	/**
	 * createNewFile reserves a name atomically. On a clash the loop tries "0_name", "1_name" and
	 * so on, so if "a.txt" and "0_a.txt" exist the result is "1_a.txt".
	 */
	protected synchronized File getMakeFile(String subPath, String fileName) throws IOException {
		File file = new File(_strFilePath, subPath+fileName);
		checkPath(file);
		int i = 0;
		if(!file.createNewFile()){
			while(true ){
				file = new File(_strFilePath, subPath+i+"_"+fileName);
				checkPath(file);
				if(file.createNewFile()){
					break;
				}
				i++;
			}
		}
		return file;
	}
	
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String strFileName = request.getHeader("FName"), strFileSubPath = StringUtil.null2void(request.getHeader("FPath")).trim();
		// A separator is appended only for a non-blank FPath, so FPath "img" with FName "a.png"
		// becomes "img/a.png".
		if(!StringUtil.isBlank(strFileSubPath)){
			strFileSubPath +=  File.separator;
		}
		File file = null;
		OutputStream  out = null;
		try{
			InputStream in = request.getInputStream();
			file = getMakeFile(strFileSubPath, strFileName);
			out =  new FileOutputStream(file);
			JexUtil.copyStream(in, out, -1);
			out.flush();
			// This returns the name actually stored, which may carry the numeric prefix.
			response.getWriter().print(file.getName());
		}catch(Exception e){
			if(LOG.isError()){
				LOG.error(e);
			}
			// sendError cannot be used once the response is committed.
			if(!response.isCommitted()){
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}finally{
			if(out != null){
				try{
					out.close();
				}catch(Exception e1){}
			}
		}
	}

}
