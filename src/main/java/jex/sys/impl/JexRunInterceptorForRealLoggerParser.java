/*
 * Builds a readable trace of one message's items in a per-instance StringBuilder and can mask
 * sensitive field values in it, while an optional byte dump is kept in the inherited output
 * buffers. makeIMOLog writes a banner, resets the buffers, and passes each top-level item to the
 * inherited parseInputDataItem at depth 0. The add*Log overrides format one row per item and
 * prefix one extra '|' per nesting level. The constructor flags decide what is kept: inputLog
 * gates the text rows and dumpLog gates the byte dump.
 */
package jex.sys.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import jex.data.JexData;
import jex.data.imo.JexIMOData;
import jex.data.item.JexDataItem;
import jex.data.item.JexIMODataItem;
import jex.resource.cci.JexParserConfig;
import jex.resource.cci.imo.parser.JexIMOParser;
import jex.util.StringUtil;
import jex.util.crypto.JexMessageDigest;

public class JexRunInterceptorForRealLoggerParser extends JexIMOParser{
	/**
	 * One shared parser configuration, built from an empty map, is handed to every instance.
	 */
	private static final JexParserConfig CONFIG = JexParserConfig.parserConfig(new HashMap<String, Object>());
	/**
	 * Text accumulates here across hook calls and is emptied only in initOutputBuffers.
	 */
	private StringBuilder _sbLog = new StringBuilder();
	
	private boolean _bInputLog = true;
	private boolean _bDumpLog = true;
	
	/**
	 * Must not be null, because isMasking calls indexOf on it whenever the item does not flag
	 * itself as masked.
	 */
	private List<String> _listMaskList = null;
	private boolean _bMD5 = false;
	
	public JexRunInterceptorForRealLoggerParser(List<String> maskList, boolean inputLog, boolean dumpLog, boolean md5Enc) {
		super(CONFIG);
		_bInputLog = inputLog;
		_bDumpLog = dumpLog;
		_listMaskList = maskList;
		_bMD5 = md5Enc;
	}
	
	public boolean isDumpLog() {
		return _bDumpLog;
	}
	
	public boolean isInputLog() {
		return _bInputLog;
	}

	@Override
	protected void addMatchLog(int depth, JexIMODataItem item, String matchValue){
		if(!isInputLog()) return;
		
		// Depth 2 writes "||", and the row adds its own leading '|', so nested rows start "|||".
		if(depth > 0){
			for(int i=0;i<depth;i++){
				appendLog("|");
			}
		}
		// Id and name are left-justified and padded to 20 characters, so columns line up across
		// rows.
		appendLog(String.format("|%-20s|%-20s|%s\n", item.getId(), item.getName(), matchValue));
	}

	@Override
	protected void addRecordLog(int depth, JexIMODataItem item, int count) {
		if(!isInputLog()) return;
		
		if(depth > 0){
			for(int i=0;i<depth;i++){
				appendLog("|");
			}
		}
		// A count of -1 writes no row.
		if(count != -1){
			appendLog(String.format("|%-20s|%-20s| %d\n", item.getId(), item.getName(), count));
		}
	}

	@Override
	protected void addGroupLog(int depth, JexIMODataItem item) {
		if(!isInputLog()) return;
		
		if(depth > 0){
			for(int i=0;i<depth;i++){
				appendLog("|");
			}
		}
		appendLog(String.format("|%-20s|%s\n", item.getId(), item.getName()));
	}

	@Override
	protected void addFieldLog(int depth, JexIMODataItem item, String orgValue, String setValue) {
		if(!isInputLog()) return;
		
		if(depth > 0){
			for(int i=0;i<depth;i++){
				appendLog("|");
			}
		}
		String strSetValue = StringUtil.null2void(orgValue);
		if(strSetValue != null && isMasking(item)){
			if(_bMD5){
				// The value becomes "{ENC:MD5:<hex>}", so equal values can still be matched in the
				// log without being shown.
				strSetValue = new StringBuilder().append("{ENC:").append("MD5").append(":").append(JexMessageDigest.getHashString(JexMessageDigest.Algorithm.MD5, strSetValue)).append("}").toString();
			}else{
				// The length is the byte count in the platform default charset, so with UTF-8 a
				// three-character Korean value gives 9 rather than 3.
				strSetValue = StringUtil.setMask("", strSetValue.getBytes().length, '*', 'L');
			}
		}
		
		appendLog(String.format("|%-20s|%s|%5d|[%s]\n", item.getId(), StringUtil.setMaskString(item.getName(), 20, ' ', 'L'), item.getLength(), strSetValue));
	}
	
	protected boolean isMasking(JexDataItem item){
		// An item is masked either when it flags itself or when its id appears in the configured
		// list.
		if(item.isMasking() || _listMaskList.indexOf(item.getId()) != -1){
			return true;
		}
		return false;
	}
	
	public void makeIMOLog(String uuid, String type, JexData data, boolean send) {
		if(data == null) return;
		
		// Marks where the banner begins so it can be cut out before the buffer is reset.
		int headerStart = getLogBuffer().length();
		if(isInputLog()){
			appendLog("\n================================================================================\n");
			appendLog(String.format("UUId : %s type : %s   [%s]  %-40s", uuid, type, send?"send":"receive", data.get_Id()));
			appendLog("\n================================================================================\n");
		}
		try{
			if(data instanceof JexIMOData){
				JexIMOData imoData = (JexIMOData)data;
				// initOutputBuffers empties the log buffer, so the banner is copied first and
				// appended again; without this only the rows would remain, and any text written
				// before headerStart is dropped.
				String header = getLogBuffer().substring(headerStart);
				initOutputBuffers(imoData);
				appendLog(header);
				
				JexIMODataItem[] items = imoData.get_JexDataItems();
				for(JexIMODataItem item : items){
					parseInputDataItem(imoData, item, 0);
				}
			}
		}catch(Throwable t){
			if(LOG.isError()){
				LOG.error(t);
			}
		}finally {
			if(isInputLog()){
				appendLog("================================================================================\n");
			}
		}
	}
	
	private void appendLog(String s){
		getLogBuffer().append(s);
	}

	@Override
	public StringBuilder getLogBuffer(){
		return _sbLog;
	}

	@Override
	protected void initOutputBuffers(JexIMOData data) {
		getLogBuffer().setLength(0);
		// The text log is cleared even when the byte dump is turned off.
		if(!isDumpLog()) return;
		
		super.initOutputBuffers(data);
	}

	@Override
	protected void appendBytes(JexIMODataItem item, byte[] buff) throws IOException {
		if(!isDumpLog()) return;
		super.appendBytes(item, buff);
	}

	@Override
	protected void appendBytes(JexIMODataItem item, byte buff)throws IOException {
		if(!isDumpLog()) return;
		super.appendBytes(item, buff);
	}

	@Override
	public ByteArrayOutputStream getOutputBuffers() {
		return super.getOutputBuffers();
	}

	@Override
	protected boolean isDebugLog() {
		return true;
	}
	
	@Override
	protected byte[] getFunctionValue(JexIMOData data, JexIMODataItem item, Object userValue) throws IOException {
		byte[] result = super.getFunctionValue(data, item, userValue);
		// A masked function value is swapped for the same number of '*' bytes, so the field length
		// stays the same.
		if(result != null && isMasking(item)){
			return StringUtil.setMaskString(null, result.length, (byte)'*', 'L');
		}
		return result;
	}
	
}
