/*
 * Loads an XML document from a stream, byte array, string, file or path and answers configuration
 * lookups through XPath expressions. Lookups run through getXMLNode or getXMLNodes, then
 * getXMLDocument, which loads lazily and keeps the result when caching is on. Values then pass
 * through getNodeValue and makeXMLResultValue, which expands ${...} placeholders and can call back
 * into getXMLData for XPath placeholders. getXMLData also replaces "@link:" values with file or
 * HTTP content. Compiled single-node XPath objects are shared in _pool, and _bSendJexException
 * decides which exception type a load or parse failure raises.
 */
package jex.util.config.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.exception.JexRuntimeException;
import jex.resource.net.http.JexHttpClientAdapter;
import jex.resource.net.http.JexHttpParameter;
import jex.resource.net.http.JexHttpResult;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.DateTime;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.crypto.JexCryptoUtil;

import org.jdom.Attribute;
import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.Text;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;
import org.xml.sax.InputSource;

public class JexXMLConfig
extends JexConfig
{
    /**
     * Name of a system property; when it is set, its value is passed to SAXBuilder as the SAX
     * driver class name in loadDocument(InputSource).
     */
    public final static String KEY_JEX_SAX_DIRVER = "JEX.SAX.DIRVER";

    /**
     * Compiled XPath objects reused by getXMLNode, keyed by expression text; this class never
     * removes entries, so each distinct expression stays compiled for the object's lifetime.
     */
    Map<String,XPath> _pool = new ConcurrentHashMap<String, XPath>();

    /**
     * Parsed document; it stays null until first access for file or path instances, and stays null
     * after loading when caching is off.
     */
    Document _doc = null;
    /**
     * When true, a document loaded lazily by getXMLDocument is stored in _doc; constructors that
     * are handed content directly always set it true.
     */
    boolean _bCaching = false;
    boolean _bSendJexException = true;

    /**
     * Wraps an already built document without parsing; getSubConfig and getSubConfigs use it for
     * cloned subtrees.
     */
    public JexXMLConfig(Document doc){
        _doc = doc;
        _bCaching = true;
    }

    public JexXMLConfig(InputStream input){
        this(input, true);
    }

    /**
     * setSendJexException runs before loadDocument so that a parse failure here already raises the
     * requested exception type; a null stream leaves _doc null, so the first access falls through
     * to loadDocument().
     */
    public JexXMLConfig(InputStream input, boolean bSendJexException){
        setSendJexException(bSendJexException);
        if (input != null){
            _doc = loadDocument(input);
        }
        _bCaching = true;
    }

    /**
     * Nothing is parsed here; the file is read on the first getXMLDocument call, and bCaching
     * decides whether later calls reuse it or read it again.
     */
    public JexXMLConfig(String strPath, String filename, boolean bCaching) throws FileNotFoundException{
        super(strPath,filename);
        _bCaching = bCaching;
    }

    public JexXMLConfig(File file, boolean bCaching) throws FileNotFoundException{
        super(file);
        _bCaching = bCaching;
    }

    /**
     * The stream is closed in finally even when parsing throws.
     */
    public JexXMLConfig(byte[] buffXMLData){
        _bCaching = true;

        if (buffXMLData != null){
            ByteArrayInputStream in = null;
            try{
                in  = new ByteArrayInputStream(buffXMLData);
                _doc = loadDocument(in);
            }finally{
                if (in != null){
                    try{in.close();}catch(Exception e){}
                }
            }
        }
    }

    /**
     * Chains to the byte[] constructor with null only to set caching on and leave _doc null, and
     * then parses the string.
     */
    public JexXMLConfig(String strXMLData){
        // Parses the characters directly, without converting them to bytes.
        this((byte[])null);
        _doc = loadDocument(new InputSource(new StringReader(strXMLData)));
    }

    public void setSendJexException(boolean b){
        _bSendJexException = b;
    }

    public boolean isSendJexException(){
        return _bSendJexException;
    }

    /**
     * With _bCaching false, each call reads the source again, so each lookup sees the current
     * contents and changes made to a returned document are lost on the next call.
     */
    protected Document getXMLDocument() throws FileNotFoundException{
        Document doc = null;

        if (_doc != null){
            doc = _doc;
        }else{
            doc = loadDocument();
            if (_bCaching){
                _doc = doc;
            }
        }

        return doc;
    }

    /**
     * Opens the source stream through the superclass and closes it in finally whether or not
     * parsing succeeds; the error line names the absolute file path when the file exists,
     * otherwise the URL.
     */
    private Document loadDocument(){
        InputStream input = null;

        try{
            input = getConfInputStram();
            return loadDocument(input);
        }catch(Exception e){
            e.printStackTrace();

            System.err.println("XML 파일 로드중 오류 : " + ((_file != null && _file.exists()) ? _file.getAbsolutePath() : _strFIleURL));

            if(_bSendJexException){
                throw JexExceptionManager.toJexRuntimeException("JEXS0000002",e,"");
            } else {
                throw new RuntimeException(e);
            }
        }finally{
            if (input != null){
                try{input.close();}catch(Exception e){}
            }
        }
    }

    private Document loadDocument(InputStream input){
        return loadDocument(new InputSource(input));
    }

    private Document loadDocument(InputSource input){

        try{
            SAXBuilder b = null;
            if (System.getProperty(KEY_JEX_SAX_DIRVER) != null){
                b = new SAXBuilder(System.getProperty(KEY_JEX_SAX_DIRVER));
            }else{
                b = new SAXBuilder();
            }

            // do not resolve external entities
            b.setFeature("http://xml.org/sax/features/external-general-entities", false);
            b.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            // A parse failure is printed and rethrown as the exception type chosen by
            // _bSendJexException.
            return b.build(input);
        }catch(Exception e){
            e.printStackTrace();

            if(_bSendJexException){
                throw JexExceptionManager.toJexRuntimeException("JEXS0000002",e,"");
            } else {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Re-reads a file or resource based document. The new document replaces the old one only
     * when it parses; documents given directly (no file or URL) are kept as they are.
     */
    @Override
    public void reload(){
        if (_file == null && _strFIleURL == null){
            return;
        }
        Document doc = loadDocument();
        // With caching off, _doc is cleared so the next access reads the source again, and the
        // freshly parsed document only serves as a parse check.
        _doc = _bCaching ? doc : null;
    }

    /**
     *@return ROOT 하위의 element 갯수 반환
     */
    public int getChildCount(){
        // Counts only the element children of the root; -1 is returned only for
        // FileNotFoundException.
        try{
            return getXMLDocument().getRootElement().getChildren().size();
        }catch(FileNotFoundException e){
            return -1;
        }
    }

    @Override
    public String get(String strGroupId, String strId)
    {
        return get(strGroupId,strId,null);
    }

    @Override
    public String get(String strGroupId, String strId, String strDefault)
    {
        // Tries the attribute form first and then the child element form, e.g. get("db","url")
        // looks up "db/@url" and, if that yields null, "db/url".
        String strXPath = "";
        String strResult = null;

        if (!StringUtil.isBlank(strGroupId)){
            strXPath = strGroupId;
        }

        if (!StringUtil.isBlank(strId)){
            strXPath += "/@"+strId;
        }

        strResult = getXMLData(strXPath,null);

        // Only a null result triggers the fallback, so an attribute with an empty value stops the
        // search before the element form is tried.
        if (strResult == null){
            strXPath = "";

            if (!StringUtil.isBlank(strGroupId)){
                strXPath = strGroupId;
            }

            if (!StringUtil.isBlank(strId)){
                strXPath += "/"+strId;
            }

            strResult = getXMLData(strXPath,null);
        }

        return StringUtil.isNull(strResult) ? strDefault : strResult;
    }

    /**
     * An invalid expression also counts as 0, because getXMLNodes returns null on any error.
     */
    public int getCount(String xpath){
        List result = getXMLNodes(xpath);
        return (result != null ? result.size() : 0);
    }

    /**
     * nPos is zero based; the match is cloned, so the new config is detached from this document,
     * and a match that is not an Element gives null.
     */
    public JexXMLConfig getSubConfig(String xpath, int nPos){

        List result = getXMLNodes(xpath);

        if(result != null && result.size() > nPos){
            Object node = result.get(nPos);
            if(node instanceof Element){

                Element element = (Element)node;
                Document subDoc = new Document();
                subDoc.setRootElement((Element)element.clone());

                return new JexXMLConfig(subDoc);
            }
        }

        return null;
    }

    /**
     * Matches that are not Elements are skipped, so the list can be shorter than getCount; it is
     * empty when nothing matches and null only when getXMLNodes fails.
     */
    public List<JexXMLConfig> getSubConfigs(String xpath){
        List listTmp = getXMLNodes(xpath);
        if(listTmp == null) return null;
        List<JexXMLConfig> result = new ArrayList<JexXMLConfig>();

        for(int i = 0; i < listTmp.size(); i++){
            Object node = listTmp.get(i);

            if(node instanceof Element){
                Element element = (Element)node;
                Document subDoc = new Document();
                subDoc.setRootElement((Element)element.clone());
                result.add(new JexXMLConfig(subDoc));
            }
        }

        return result;
    }

    @Override
    public List<String> getList(String strGroupId, String strId){
        // Same two-step lookup as get, but the fallback runs only when getXMLDataList returns
        // null, that is, when no node matched.
        String strXPath = "";
        List<String> result = null;

        if (!StringUtil.isBlank(strGroupId)){
            strXPath = strGroupId;
        }

        if (!StringUtil.isBlank(strId)){
            strXPath += "/@"+strId;
        }

        result = getXMLDataList(strXPath);

        if (result == null){
            strXPath = "";

            if (!StringUtil.isBlank(strGroupId)){
                strXPath = strGroupId;
            }

            if (!StringUtil.isBlank(strId)){
                strXPath += "/"+strId;
            }

            result = getXMLDataList(strXPath);
        }

        return result;
    }

    public List<String> getXMLDataList(String xpath){
        List list = getXMLNodes(xpath);

        if (list != null && list.size() > 0){
            List<String> result = new ArrayList<String>();

            for(int i = 0; i < list.size(); i++){
                Object obj = list.get(i);

                if (obj != null){
                    String strTmp = getNodeValue(obj);
                    if (!StringUtil.isNull(strTmp)){
                        result.add(strTmp);
                    }
                }
            }

            return result;
        }else{
            return null;
        }
    }

    @Override
    public List<String> keys(String groupId){
        Object obj = getXMLNode(groupId);
        if(obj instanceof Element){

            Element ele = (Element)obj;
            List list = ele.getContent();
            List<String> result = new ArrayList<String>();

            for(Object item : list){
                if(item instanceof Element){

                    Element subEle = (Element)item;
                    result.add(subEle.getName());
                }
            }

            return result;
        }else{
            return null;
        }
    }

    @Override
    public Map<String,String> get(String xpath){
        Object obj = getXMLNode(xpath);
        Map<String,String> result = new HashMap<String, String>();

        if(obj instanceof Element){

            Element ele = (Element)obj;

            List list = ele.getContent();
            Element subEle = null;
            String strValue = null;
            for(Object item : list){
                if(item instanceof Element){

                    subEle = (Element)item;
                    strValue = getNodeValue(subEle);
                    if(StringUtil.isBlank(strValue)){
                        continue;
                    }

                    result.put(subEle.getName(), strValue);
                }
            }

            return result;
        }else{
            return result;
        }
    }

    @Override
    public Map<String,String> getAttributes(String xpath){
        Object obj = getXMLNode(xpath);
        if(obj instanceof Element){

            Map<String,String> result = new HashMap<String, String>();

            Element ele = (Element)obj;

            List list = ele.getAttributes();

            Attribute att = null;
            for(Object attObj : list){
                if(attObj instanceof Attribute){
                    att = (Attribute)attObj;
                    result.put(att.getName(), makeXMLResultValue(att.getValue()));
                }
            }

            return result;

        }else{
            return null;
        }
    }

    @Override
    public List<String> getAttributeKeys(String xpath){
        Object obj = getXMLNode(xpath);
        if(obj instanceof Element){

            List<String> result = new ArrayList<String>();

            Element ele = (Element)obj;

            List list = ele.getAttributes();

            Attribute att = null;
            for(Object objAtt : list){
                if(objAtt instanceof Attribute){
                    att = (Attribute)objAtt;
                    result.add(att.getName());
                }
            }

            return result;

        }else{
            return null;
        }
    }

    public String getXMLData(String xpath, String strDefault){
        Object node = getXMLNode(xpath);
        String strResult = null;

        if (node != null){
            strResult = getNodeValue(node);
        }

        if (strResult != null ){
            return checkResultValue(strResult);
        }else{
            return strDefault;
        }
    }


    /**
     * "@link:" 로 시작하는 값은 file:// 또는 http:// 대상의 내용으로 대체
     */
    private String checkResultValue(String strValue) {

        if(StringUtil.isBlank(strValue)) {
            return strValue;
        }

        // Only values starting with "@link:" are resolved; anything else is returned unchanged. On
        // failure null is returned instead of an exception being thrown.
        if(strValue.charAt(0) == '@' && strValue.startsWith("@link:")) {

            String strLink = strValue.substring("@link:".length());

            if(strLink.startsWith("file://")) {
                InputStream in = null;

                try {
                    in  = new FileInputStream(strLink.substring("file://".length()));
                    // The bytes are decoded with the platform default charset.
                    return new String(JexUtil.loadStream(in,-1));
                } catch(Throwable t) {
                    t.printStackTrace();
                    return null;
                } finally {
                    try {
                        in.close();
                    } catch(Throwable ig) {}
                }

            } else if(strLink.startsWith("http://")) {

                JexHttpClientAdapter http = null;
                JexHttpResult result = null;

                try {
                    http = new JexHttpClientAdapter();
                    JexHttpParameter param = new JexHttpParameter();
                    param.setURL(strLink);

                    result = http.execute(param);

                    return result.getResultString();

                } catch(Throwable t) {
                    t.printStackTrace();
                    return null;
                } finally {
                    try {
                        if(result != null) {
                            result.close();
                        }
                    } catch(Throwable ig) {
                    }
                }
            }

        }

        return strValue;

    }

    public Object getXMLNode(String xpath){

        try{
            // Each expression is compiled once and reused from the pool; selectSingleNode returns
            // the first match in document order. Exceptions from loading the document are caught
            // here too, so lookups print the error and return null instead of throwing.
            XPath xPath = _pool.get(xpath);

            if(xPath == null){
                xPath = XPath.newInstance(xpath);
                _pool.put(xpath, xPath);
            }

            return xPath.selectSingleNode(getXMLDocument());
        }catch(Exception te){
            te.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when the source file is missing.
     */
    public String getRootElementName(){
        try{
            return getXMLDocument().getRootElement().getName();
        }catch(FileNotFoundException e){
            return null;
        }
    }

    public List<?> getXMLNodes(String xpath){
        try{
            // Compiled on every call, without the pool.
            return XPath.newInstance(xpath).selectNodes(getXMLDocument());
        }catch(Exception te){
            te.printStackTrace();
            return null;
        }
    }

    /**
     * The change is made to the document returned by getXMLDocument; with caching off that is a
     * fresh copy that the next access replaces.
     */
    public void removeNameSpace(){
        try{
            removeNameSpace(getXMLDocument().getRootElement());
        }catch(Exception e){}
    }

    /**
     *해당 엘리먼트와 하위 엘리먼트에 설정된 네임스페이스 제거
     */
    private void removeNameSpace(Element ele){
        // setNamespace(null) puts the element into no namespace; recursion follows element
        // children only, so unprefixed XPath expressions can match afterwards.
        try{
            List list = ele.getContent();
            ele.setNamespace(null);
            for(Object node : list){
                if(node instanceof Element){
                    Element element = (Element)node;
                    removeNameSpace(element);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The root and every descendant element get the same namespace; the same caching caveat as
     * removeNameSpace applies.
     */
    public void setNameSpace(String namepazeName, String namespaceUri){
        Namespace nameSpace = Namespace.getNamespace(namepazeName, namespaceUri);

        try{
            setNameSpace(getXMLDocument().getRootElement(), nameSpace);
        }catch(Exception e){}
    }

    /**
     *해당 엘리먼트와 하위 엘리먼트에 네임스페이스 설정
     */
    public void setNameSpace(Element ele, Namespace nameSpace){
        try{

            List list = ele.getContent();
            ele.setNamespace(nameSpace);
            for(Object node : list){
                if(node instanceof Element){
                    Element element = (Element)node;
                    setNameSpace(element, nameSpace);
                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * For an Element, the first CDATA child wins and ends the scan; otherwise the last Text child
     * wins. For example, <a>x<![CDATA[y]]>z</a> gives "y" and <a>x<b/>z</a> gives "z". CDATA is
     * checked first because JDOM's CDATA is a subclass of Text.
     */
    public String getNodeValue(Object node){
        String strResult = null;

        if (node instanceof Attribute){
            strResult = ((Attribute)node).getValue();
        }else if (node instanceof Element){
            Element ele = (Element)node;
            List content = ele.getContent();

            for(Object obj : content){
                if (obj instanceof CDATA){
                    strResult = ((CDATA)obj).getText();
                    break;
                }else if (obj instanceof Text){
                    strResult = ((Text)obj).getText();
                }
            }
        }else if (node instanceof CDATA){
            strResult = ((CDATA)node).getText();
        }else if (node instanceof Text){
            strResult = ((Text)node).getText();
        }

        return makeXMLResultValue(strResult);
    }

    /**
     * ${ENC:..}, ${DATE:..}, ${xpath} 또는 ${시스템 프로퍼티} 형태의 값을 치환
     */
    private String makeXMLResultValue(String strSource){
        // Example: "${DATE:yyyyMMdd}-${db/url}" first formats the date with pattern "yyyyMMdd" and
        // then looks up "db/url" through getXMLData, which expands that node's own placeholders
        // recursively. A key with no value is left in place, and a failed ENC decryption throws
        // JexRuntimeException.
        if (strSource == null || strSource.indexOf("${") == -1) return strSource;

        String strResult = strSource;
        String strExtKey = null;
        String strValue = null;

        String strKey = strSource;
        while((strExtKey = getExtendKey(strKey)) != null){
            if (strExtKey.startsWith("ENC:")){
                try{
                	strValue = JexCryptoUtil.getInstance().decryptConfig(strExtKey);
                }catch(Throwable t){
                	throw new JexRuntimeException("JEXS3000005",t);
                }
            }else if (strExtKey.startsWith("DATE:")){
                strValue = DateTime.getInstance().getDate(strExtKey.substring(5));
            }else{
                strValue = getXMLData(strExtKey,null);

                // An XPath that yields nothing falls back to a system property with the same name.
                if (strValue == null){
                    strValue = System.getProperty(strExtKey);
                }
            }

            if (strValue != null){
                strResult = StringUtil.replace(strResult,"${"+strExtKey+"}",strValue);
            }

            // Scanning continues in strKey just past the closing brace, while replacements go into
            // strResult, so substituted text is never scanned again by this loop.
            strKey = strKey.substring(strKey.indexOf(strExtKey)+strExtKey.length()+1);
        }

        return strResult;
    }

    /**
     * Returns the text between the first "${" and the next "}", e.g. "a${x}b" gives "x"; null when
     * either marker is missing.
     */
    private String getExtendKey(String s){
        if(s == null) return null;

        int nBeginIndex = s.indexOf("${");
        int nEndIndex = 0;

        if(nBeginIndex == -1) return null;

        nEndIndex = s.indexOf("}", nBeginIndex);

        if(nEndIndex == -1) return null;

        return s.substring(nBeginIndex +2, nEndIndex);
    }

    @Override
    public String toString(){
        // getXMLDocument is called twice, so with caching off the source is read twice; the output
        // is decoded as UTF-8, and any failure gives null.
        try{

            if(getXMLDocument() == null){
                return "null";
            }

            ByteArrayOutputStream ba = new ByteArrayOutputStream();
            XMLOutputter outputter = new XMLOutputter();
            outputter.output(getXMLDocument(),ba);
            return ba.toString("UTF-8");

        }catch(Exception e){
            return null;
        }
    }

    /**
     * Builds an instance from a null stream, which skips parsing.
     */
    public static void main(String[] args){
        InputStream input = null;
        try{
            new JexXMLConfig(input);

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try{input.close();}catch(Exception e){}
        }
    }

}
