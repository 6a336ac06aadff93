/*
 * Loads JSON rule files from a rule directory tree into a two-level cache keyed by component type
 * and component id, and serves lookups for data objects. A lookup that misses loads the rule from
 * disk under a lock chosen by component type and keeps it. The singleton is built at class load
 * and may preload every rule. When the checkType setting is file or time, it also registers for
 * context shutdown and runs as a background thread. That thread reloads rules whose files changed
 * or, in file mode, rebuilds the whole cache when Rule.xml is deleted.
 */
package jex.data.rule;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import jex.IJexContextListener;
import jex.JexConst;
import jex.JexContextManager;
import jex.data.JexData;
import jex.data.JexDataAbstractImpl;
import jex.data.item.JexDataItem;
import jex.data.item.JexIDODataItem;
import jex.data.item.JexIMODataItem;
import jex.json.JSONArray;
import jex.json.JSONObject;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystem;
import jex.sys.JexSystemConfig;
import jex.util.JexDomainUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;

public class JexDataRuleManager extends Thread implements IJexContextListener
{
    private static final JexLogger LOG = JexLogFactory.getLogger("rule", JexDataRuleManager.class);
    
    /**
     * Chosen from the rule/checkType setting; with NONE no watcher thread is started.
     */
    private static final int TYPE_CHECK_NONE = 0x00;
    private static final int TYPE_CHECK_TIME = 0x01;
    private static final int TYPE_CHECK_FILE = 0x02;
    
    /**
     * Assigned before KEY_CMP_TYPE, KEY_CMP_TYPE_LENGTH and the locks below, so those are still
     * null while the constructor runs, and code reached from it must not use them.
     */
    private static JexDataRuleManager _instance = new JexDataRuleManager();

    /**
     * Each entry shares its index with a lock in LOCKS, so the two arrays must grow together; any
     * other type shares LOCK_ETC.
     */
    private static final String[] KEY_CMP_TYPE = {"SVC", "ACT", "IMO", "IDO", "BCS", "CCS"};
    private static final int KEY_CMP_TYPE_LENGTH = KEY_CMP_TYPE.length;

    private static final ReentrantLock[] LOCKS = {new ReentrantLock(), new ReentrantLock(),
        new ReentrantLock(), new ReentrantLock(), new ReentrantLock(), new ReentrantLock()
        };
    private static final ReentrantLock LOCK_ETC = new ReentrantLock();

    /**
     * Cleared by stopManager; the watcher loops test it once per pass of about five seconds.
     */
    private boolean _bRunThread = true;
    
    private File _fileRulePathRoot = null;
    
    private int _nCheckType = TYPE_CHECK_NONE;

    /**
     * The outer key is the component type, which is the rule directory name, and the inner key is
     * the component id; reloadRule replaces the whole outer map.
     */
    private Map<String, Map<String, JexDataRule>> _pool = new ConcurrentHashMap<String, Map<String, JexDataRule>>();

    public static JexDataRuleManager getInstance()
    {
        return _instance;
    }
    
    public static JexDataRule getDomainRuleInfo(JexData data)
    {
        return getInstance().getDomainRuleInfoImpl(data);
    }
    
    private JexDataRuleManager()
    {
        super("JexDataRuleManager");
        initiation();        
    }
    
    public File getRulePathRoot()
    {
        // Resolved once, then cached. The rule/path setting wins. Otherwise, under
        // JEX_CONTEXT_HOME, the first existing one of APP-INF/classes/rule and
        // WEB-INF/classes/rule is used, else classes/rule there without an existence check. With
        // no context home, classes/rule under the JEX home is used.
        if (_fileRulePathRoot == null)
        {
            String strTmp = JexSystemConfig.get("rule", "path");
            if (StringUtil.isBlank(strTmp))
            {
                if (!StringUtil.isBlank(JexConst.getProperty("JEX_CONTEXT_HOME")))
                {
                    String strContxtPath = JexConst.getProperty("JEX_CONTEXT_HOME");
                    File file = new File(strContxtPath, "APP-INF" + File.separator + "classes" + File.separator + "rule");
                    if (file.exists())
                    {
                        _fileRulePathRoot = file;
                    }
                    if (_fileRulePathRoot == null)
                    {
                        file = new File(strContxtPath, "WEB-INF" + File.separator + "classes" + File.separator + "rule");
                        if (file.exists())
                        {
                            _fileRulePathRoot = file;
                        }
                    }
                    if (_fileRulePathRoot == null)
                    {
                        _fileRulePathRoot = new File(strContxtPath, "classes" + File.separator + "rule");
                    }
                }
                else
                {
                    _fileRulePathRoot = new File(JexSystem.getJexHome(), "classes" + File.separator + "rule");
                }
            }
            else
            {
                _fileRulePathRoot = new File(strTmp);
            }
            
            if (LOG.isInfo()) LOG.info("JexDataRuleManager : Rule Path :: " + _fileRulePathRoot.getAbsolutePath());   
        }
        
        return _fileRulePathRoot;
    }
    
    protected void initiation()
    {
        String strType = JexSystemConfig.get("rule", "checkType");
        if ("file".equalsIgnoreCase(strType))
        {
            _nCheckType = TYPE_CHECK_FILE;
        }
        else if ("time".equalsIgnoreCase(strType))
        {
            _nCheckType = TYPE_CHECK_TIME;
        }

        // In debug mode nothing is preloaded, so each rule is loaded on its first lookup.
        if (!JexSystem.isDebugMode())
            loadAllRule(_pool);
        
        // With no check type the thread is never started, so run never executes.
        if (getCheckType() != TYPE_CHECK_NONE)
        {
            JexContextManager.addJexContextListener(this);
            
            this.start();
        }
    }
    
    protected void loadAllRule(Map<String, Map<String, JexDataRule>> result)
    {
        File fileRoot = getRulePathRoot();
        File[] fileTypes = fileRoot.listFiles();
        File[] fileParents = null;
        if (fileTypes == null) return;
        
        Map<String, JexDataRule> map = null;
        JexDataRule rule = null;
        String strType = null;

        for (File ruleType : fileTypes)
        {
            if (ruleType == null || ruleType.getName().startsWith(".")) continue;
            
            strType = ruleType.getName();
            fileParents = ruleType.listFiles();
            if (fileParents == null) continue;
            
            map = result.get(strType);
            if (map == null)
            {
                map = new ConcurrentHashMap<String, JexDataRule>();
                result.put(strType, map);
            }
            
            for (File fileParent : fileParents)
            {
                if (fileParent == null || fileParent.getName().startsWith(".")) continue;
                
                // Drops the first character of the directory name and upper-cases the rest, so
                // directory mabc under SVC becomes id ABC; loadJexDataRule rebuilds the path with
                // a leading m and lower case.
                rule = new JexDataRule(strType, fileParent.getName().substring(1).toUpperCase());
                loadJexDataRule(rule, fileParent);
                map.put(rule.getId(), rule);
            }
        }
    }
    
    protected JexDataRule getDomainRuleInfoImpl(JexData data)
    {
        JexDataRule rule = null;
        
        // JexDataAbstractImpl instances are looked up by get_PrntId, and any other JexData by
        // get_Id.
        if (data instanceof JexDataAbstractImpl)
        {
        	JexDataAbstractImpl abstractData = (JexDataAbstractImpl) data;
        	rule = getRuleInfo(data.get_CmpType(), abstractData.get_PrntId());
        }
        else
        {
        	rule = getRuleInfo(data.get_CmpType(), data.get_Id());
        }
        
        return rule;
    }
    
    /**
     * Double-checked lookup: the first get avoids locking on a hit, and the second get under the
     * lock stops two threads from loading the same id twice. An id with no rule directory is
     * cached as a rule without infos, so later lookups return it without going back to disk.
     */
    protected JexDataRule getRuleInfo(String cmpType, String prntId)
    {
    	Map<String, JexDataRule> map = getMap(cmpType);
    	
        JexDataRule result = map.get(prntId);
        if (result == null)
        {
            ReentrantLock lock = getLock(cmpType);
            try
            {
                lock.lock();

                result = map.get(prntId);
                if (result == null)
                {
                    result = loadRuleInfo(cmpType, prntId);
                    map.put(prntId, result);
                }
            }
            finally
            {
                lock.unlock();
            }
        }

        return result;
    }
    
    /**
     * Synchronized so that two first lookups of a new type cannot each install their own inner map
     * and lose one of them.
     */
    private synchronized Map<String, JexDataRule> getMap(String id)
    {
    	Map<String, JexDataRule> result = _pool.get(id);
    	if (result == null)
    	{
    		result = new ConcurrentHashMap<String, JexDataRule>();
    		_pool.put(id, result);
    	}
    	
    	return result;
    }
    
    private JexDataRule loadRuleInfo(String cmpType, String prntId)
    {
        JexDataRule result = new JexDataRule(cmpType, prntId);
        loadJexDataRule(result, null);
        
        return result;
    }
    
    /**
     * With a null path the directory is root/<cmpType>/m<id in lower case>. A missing or
     * unlistable directory leaves the rule's infos as they were, and a directory with no .rule
     * files sets them to null. Each call builds fresh info objects and swaps them into the same
     * JexDataRule, so anyone holding the rule sees the new infos.
     */
    protected void loadJexDataRule(JexDataRule rule, File path)
    {
        File filePath = path;
        if (filePath == null)
        {
            filePath = new File(getRulePathRoot(), rule.getCmpTp() + File.separator + "m" + rule.getId().toLowerCase());
        }

        if (filePath != null && filePath.exists())
        {
            File[] files = filePath.listFiles();
            if (files != null)
            {
                JexDataRuleInfo info = null;
                Map<String, JexDataRuleInfo> map = new ConcurrentHashMap<String, JexDataRuleInfo>();
                for (File file : files)
                {
                    if (file != null && file.getName().endsWith(".rule"))
                    {
                        info = loadRuleInfo(map, file);
                        if (info != null)
                            map.put(info.getId(), info);
                    }
                }
                if (map.size() > 0)
                    rule.putRuleInfo(map.values().toArray(new JexDataRuleInfo[map.size()]));
                else
                    rule.putRuleInfo(null);
            }
        }
    }

    /**
     * A blank SQL makes each RULE entry parse as an IMO item, otherwise as an IDO item. Map
     * entries and other values, passed as their string form, are both accepted, and null entries
     * are skipped. Only IOException becomes a logged null; other exceptions reach the caller.
     */
    private JexDataRuleInfo loadRuleInfo(Map<String, JexDataRuleInfo> rule, File file)
    {
        JexDataRuleInfo result = null;
        
        try
        {
            JSONObject json = JSONObject.fromObject(file);
            
            String strIO = json.getString("IO_TP");
            String strSql = json.getString("SQL");
            String strId = json.getString("COM_ID");
            String strParentId = json.getString("PRNT_ID");
            JSONArray jsonRule = json.getJSONArray("RULE");
            Object objTmp = null;
            JexDataItem[] items = null;

            result = rule.get(strId);

            Vector<JexDataItem> vect = new Vector<JexDataItem>();
            // When an info for this COM_ID already exists, this file's SQL still chooses the item
            // kind but is not stored; the info keeps the SQL of the first file read.
            if (result == null)
                result = new JexDataRuleInfo(strParentId, strId, strSql);

            if (StringUtil.isBlank(strSql))
            {
                for (int i = 0; i < jsonRule.size(); i++)
                {
                    objTmp = jsonRule.get(i);
                    if (objTmp != null)
                    {
                        if (objTmp instanceof Map)
                        {
                            vect.add(JexDomainUtil.parseIMODataItem((Map) objTmp));
                        }
                        else
                        {
                            vect.add(JexDomainUtil.parseIMODataItem(objTmp.toString()));
                        }
                    }
                }
                items = new JexIMODataItem[vect.size()];
                items = vect.toArray(items);
            }
            else
            {
                for (int i = 0; i < jsonRule.size(); i++)
                {
                    objTmp = jsonRule.get(i);
                    if (objTmp != null)
                    {
                        if (objTmp instanceof Map)
                        {
                            vect.add(JexDomainUtil.parseIDODataItem((Map) objTmp));
                        }
                        else
                        {
                            vect.add(JexDomainUtil.parseIDODataItem(objTmp.toString()));
                        }
                    }
                }
                items = new JexIDODataItem[vect.size()];
                items = vect.toArray(items);
            }

            // IO_TP O, in any case, marks output; every other value is treated as input.
            if ("O".equalsIgnoreCase(strIO))
            {
                result.setOutputRule(items);
                result.setOutputRuleFile(file);
            }
            else
            {
                result.setInputRule(items);
                result.setInputRuleFile(file);
            }
        }
        catch (IOException e)
        {
            if (LOG.isError()) LOG.error("RuleFile Load error " + file.getAbsolutePath(), e);

            return null;
        }
        
        return result;
    }
    
    /**
     * Compares with equals, so the type must match a KEY_CMP_TYPE entry exactly, case included, to
     * get its own lock.
     */
    private ReentrantLock getLock(String type)
    {
        for (int i = 0; i < KEY_CMP_TYPE_LENGTH; i++)
        {
            if (KEY_CMP_TYPE[i].equals(type))
                return LOCKS[i];
        }

        return LOCK_ETC; 
    }
    
    public int getCheckType()
    {
        return _nCheckType;
    }

    /**
     * The thread is started only for FILE or TIME, so the else branch is time mode.
     */
    public void run()
    {
        if (getCheckType() == TYPE_CHECK_FILE)
        {
            checkFile();
        }
        else
        {
            checkTime();
        }
    }

    /**
     * Watches Rule.xml: reloads all rules when it disappears and checks
     * rule files for changes when its modification time changes.
     */
    protected void checkFile()
    {
        File file = new File(getRulePathRoot(), "Rule.xml");
        if (file.exists())
        {
            try
            {
                file.createNewFile();
            }
            catch(Throwable t)
            {
                if (LOG.isError()) {
                    LOG.error("Rule Event File Create Error!", t);
                }
                return;
            }
        }
        
        // A missing file reports 0 here, so the first pass creates it and runs reloadRule.
        long lTime = file.lastModified();
        
        while (_bRunThread)
        {
            if (this.isInterrupted())
                break;
            
            // Deleting Rule.xml forces a full rebuild, which also picks up new rule directories
            // and files; touching it runs only the per-rule timestamp check.
            if (!file.exists())
            {
                try
                {
                    file.createNewFile();
                }
                catch(Throwable t)
                {
                    if (LOG.isError()) {
                        LOG.error("Rule Event File Create Error!", t);
                    }
                    // Returning ends run, and with it the watcher thread, so no further checks
                    // happen.
                    return;
                }
                reloadRule();
            }
            else if (lTime != file.lastModified())
            {
                lTime = file.lastModified();
                checkFileChange();
            }
            
            try
            {
                synchronized (this)
                {
                    // wait releases this monitor, so getMap can run meanwhile; the loop polls
                    // about every five seconds.
                    this.wait(4999);
                }
            }
            catch(Throwable t)
            {
            }
        }
    }

    protected void checkTime()
    {
        while (_bRunThread)
        {
            if (this.isInterrupted())
                break;
            
            // Time mode polls the timestamps of every cached rule on each pass.
            checkFileChange();
            
            try
            {
                synchronized (this)
                {
                    this.wait(4999);
                }
            }
            catch(Throwable t)
            {
            }
        }
    }

    /**
     * The loop stops at its next flag test, which can be up to about five seconds later, since
     * nothing here wakes the wait.
     */
    public void stopManager()
    {
        _bRunThread = false;
    }

    /**
     * Reached through the listener registered in initiation; it only stops the watcher loop.
     */
    public void contextDestroyed()
    {
        this.stopManager();
    }
    
    public void contextInitialized()
    {
    }

    /**
     * The new cache is filled completely before the swap, so lookups see the old or the new outer
     * map, never a half-built one. Clearing the old outer map afterwards leaves its inner maps and
     * rules intact for anyone still holding them.
     */
    public void reloadRule()
    {   
    	Map<String, Map<String, JexDataRule>> map = new ConcurrentHashMap<String, Map<String, JexDataRule>>();
        loadAllRule(map);
        Map<String, Map<String, JexDataRule>> mapTmp = _pool;
        
        _pool = map;
        mapTmp.clear();
        mapTmp = null;
    }
    
    /**
     * Checks only rules already cached, and only through the timestamps of files they already
     * loaded, so a .rule file added to an existing directory is not noticed here. Keys are copied
     * into arrays so concurrent inserts do not disturb the loops. The nested catches keep one
     * failing rule or type from stopping the rest.
     */
    public void checkFileChange()
    {
        String[] straTypes = null;
        String[] straIds = null;
        
        Map<String, JexDataRule> map = null;
        JexDataRule rule = null;
        
        straTypes = _pool.keySet().toArray(JexUtil.STRING_ARRAY_ZERO);
        if (straTypes != null)
        {
            for (String type : straTypes)
            {
            	try
            	{
            		map = _pool.get(type);
            		
		            if (map == null || map.size() < 1) continue;
		            
		            straIds = map.keySet().toArray(JexUtil.STRING_ARRAY_ZERO);
		            if (straIds != null)
		            {
		                for (String id : straIds)
		                {

		                    try
		                    {
		                        rule = map.get(id);
		                        if (rule != null && rule.isChanged())
		                        {
		                            // Reloads in place from the default path root/<type>/m<id>.
		                            loadJexDataRule(rule, null);
		                        }
		                    }
		                    catch(Throwable t)
		                    {
		                    	if (LOG.isError()) LOG.error(t);
		                    }
		                }
		            }
            	}
            	catch(Throwable t)
            	{
            		if (LOG.isError()) LOG.error(t);
            	}
            }
        }
    }
}
