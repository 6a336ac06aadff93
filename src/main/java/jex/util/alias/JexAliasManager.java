/*
 * Loads alias mappings from JSON files named after an id, builds them into trees of JexAliasInfo,
 * and caches each resulting list by id in a pool. getAliasInfo checks the pool first and, on a
 * miss, loads the mapping under a class-wide lock. Redeploy events empty the pool, so later
 * lookups load the mappings again.
 */
package jex.util.alias;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.data.JexData;
import jex.exception.JexRuntimeException;
import jex.json.JSONArray;
import jex.json.JSONObject;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.IDepolyListener;
import jex.sys.JexDeployManager;
import jex.sys.JexSystemConfig;
import jex.util.StringUtil;
import jex.util.function.JexDomainFunctionManager;

public class JexAliasManager implements IDepolyListener {
    private static final JexLogger LOG = JexLogFactory.getLogger(JexAliasManager.class);

    /**
     * Created eagerly, and its constructor registers it with JexDeployManager, so this single
     * instance receives redeploy callbacks.
     */
    private static JexAliasManager _instance = new JexAliasManager();

    private Map<String, List<JexAliasInfo>> _aliasPool = new ConcurrentHashMap<String, List<JexAliasInfo>>();

    public static JexAliasManager getInstance() {
        return _instance;
    }

    private JexAliasManager() {
        JexDeployManager.addDeployListener(this);
    }

    public void redepoly() {
        clear();
    }

    /**
     * Throws when the mapping is missing, unreadable or an empty array. Such ids are not cached,
     * so each call tries to load them again.
     */
    public List<JexAliasInfo> getAliasInfo(String id) throws JexRuntimeException {
        List<JexAliasInfo> result = null;
        result = getAliasData(id);

        if (result == null) {
            synchronized (JexAliasManager.class) {
                result = loadAliasInfo(id);
                if (result != null) {
                    getAliasPool().put(id, result);
                }
            }
        }
        if (result == null) throw new JexRuntimeException("");

        return result;
    }

    public void clear() {
        // The field is pointed at a fresh map before the old one is cleared, so any lookup that
        // reads the field afterwards sees an empty pool. Failures while clearing the old map are
        // ignored.
        Map<?, ?> mapTmp = _aliasPool;
        _aliasPool = new ConcurrentHashMap<String, List<JexAliasInfo>>();

        try {
            mapTmp.clear();
        } catch (Throwable e) {
            // ignore
        }
    }

    private List<JexAliasInfo> getAliasData(String id) {
        return getAliasPool().get(id);
    }

    private Map<String, List<JexAliasInfo>> getAliasPool() {
        return _aliasPool;
    }

    /**
     * Joins the two ids with an underscore; for example, ids A and B give A_B.
     */
    public String makeSaveId(JexData src, JexData dest) {
        return new StringBuilder().append(src.get_Id()).append("_").append(dest.get_Id()).toString();
    }

    private List<JexAliasInfo> loadAliasInfo(String id) {
        JSONArray jsonArray = getAlaisMap(id);

        if (jsonArray == null || jsonArray.size() < 1) return null;

        return parserInfo(jsonArray);
    }

    private JSONArray getAlaisMap(String id) {
        InputStream input = null;
        JSONArray array = null;

        try {
            String strPath = JexSystemConfig.get("mapping", "path");
            // With a blank configured path, the mapping is the classpath resource
            // /mapping/<id>.json. Otherwise it is the file <path>/<id>.json. In either case, a
            // missing source gives null.
            if (StringUtil.isBlank(strPath)) {
                URL url = getClass().getResource(new StringBuilder().append("/mapping/").append(id).append(".json").toString());
                if (url == null) return null;
                if (LOG.isDebug()) LOG.debug(new StringBuilder().append("Mapping :: ").append(url.getFile()).append(" Open URL").toString());
                input = url.openStream();
            } else {

                File file = new File(strPath, new StringBuilder().append(id).append(".json").toString());
                if (!file.exists()) return null;
                if (LOG.isDebug()) LOG.debug(new StringBuilder().append("Mapping :: ").append(file.getAbsolutePath()).append(" Open URL").toString());
                input = new FileInputStream(file);
            }
            array = JSONObject.fromArray(input);
        } catch (FileNotFoundException e) { // no file..
            return null;
        } catch (Exception e) {
            if (LOG.isError()) LOG.error(e);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ignore) {
                }
            }
        }

        return array;
    }

    /**
     * Entries that share a dest_id are merged into one top-level node, found by a linear search of
     * the nodes built so far. For example, entries D/S1 and D/S2 (dest_id/src_id) give a single
     * node D with the children S1 and S2.
     */
    private List<JexAliasInfo> parserInfo(JSONArray jsonData) {

        List<JexAliasInfo> result = new ArrayList<JexAliasInfo>(jsonData.size());
        JexAliasInfo currentInfo = null;
        JSONObject objData = null;
        String strId = null;

        for (int i = 0; i < jsonData.size(); i++) {
            objData = jsonData.getJSONObject(i);
            currentInfo = null;
            strId = objData.getString("dest_id");

            for (JexAliasInfo jexAliasInfo : result) {
                if (strId.equals(jexAliasInfo.getId())) {
                    currentInfo = jexAliasInfo;
                    break;
                }
            }

            if (currentInfo == null) {
                currentInfo = new JexAliasInfo(strId);
                // The result list becomes each top-level node's root list. addItemList copies that
                // reference to every descendant, so the whole tree shares this list.
                currentInfo.setRootAliasInfos(result);
                result.add(currentInfo);
            }

            parserInfo(currentInfo, objData);
        }

        return result;
    }

    /**
     * Returns the child of info with the given id, or creates and attaches one, so a src_id that
     * repeats under one destination reuses the same node.
     */
    private JexAliasInfo getCurrentAliasInfo(JexAliasInfo info, String id) {
        if (info.getItems() != null) {
            for (JexAliasInfo subInfo : info.getItems()) {
                if (id.equals(subInfo.getId())) return subInfo;
            }
        }

        JexAliasInfo currentInfo = new JexAliasInfo(id);
        info.addItemList(currentInfo);
        return currentInfo;
    }

    /**
     * Builds the levels below a destination: a src node taken from src_id, one node per key of the
     * value object, and under each key one leaf per element of that key's array. Each leaf carries
     * the element's id and a function resolved from its func object.
     */
    private void parserInfo(JexAliasInfo destCurrent, JSONObject data) {
        String strTarget = data.getString("src_id");
        JSONObject objValue = data.getJSONObject("value");
        Enumeration<Object> keyEnum = objValue.keys();
        if (keyEnum == null) return;

        JSONArray arrayList = null;
        JSONObject jsonItem = null;
        JexAliasInfo itemSrc = null;
        JexAliasInfo itemDest = null;

        JexAliasInfo srcCurrent = getCurrentAliasInfo(destCurrent, strTarget);
        Object objKey = null;

        while (keyEnum.hasMoreElements()) {
            objKey = keyEnum.nextElement();
            if (objKey == null) continue;
            arrayList = objValue.getJSONArray(objKey);
            if (arrayList == null) continue;

            // Key nodes are always created new, so the same key seen twice under one src node
            // gives two sibling nodes with that id.
            itemDest = new JexAliasInfo(objKey.toString());
            srcCurrent.addItemList(itemDest);

            for (int i = 0; i < arrayList.size(); i++) {
                jsonItem = arrayList.getJSONObject(i);
                itemSrc = new JexAliasInfo(jsonItem.getString("id"));
                itemSrc.setFunction(JexDomainFunctionManager.getFunction(jsonItem.getJSONObject("func")));
                itemDest.addItemList(itemSrc);
            }
        }
    }
}// end JexAliasManager.
