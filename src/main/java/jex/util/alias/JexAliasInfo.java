/*
 * Holds one node of a mapping tree: an id, an optional domain function, a default value, child
 * nodes kept in insertion order, and a reference to the tree's top-level list. Callers fill the
 * fields through the protected setters and attach children with addItemList, which also passes the
 * root list down.
 */
package jex.util.alias;

import java.util.ArrayList;
import java.util.List;

import jex.util.function.IJexDomainFunction;

public class JexAliasInfo {
    private String _strId;
    private IJexDomainFunction _function = null;
    private List<JexAliasInfo> _listItem = null;
    private String _strDefaultValue = null;
    private List<JexAliasInfo> _listRootLists = null;

    public JexAliasInfo() {
        _strId = null;
    }

    public JexAliasInfo(String id) {
        setId(id);
    }

    public String getId() {
        return _strId;
    }

    protected void setId(String id) {
        _strId = id;
    }

    public List<JexAliasInfo> getItems() {
        return _listItem;
    }

    protected void setRootAliasInfos(List<JexAliasInfo> list) {
        _listRootLists = list;
    }

    public List<JexAliasInfo> getRootAliasInfos() {
        return _listRootLists;
    }

    /**
     * The child list is created on the first add, so getItems returns null until then. A child
     * receives the root list only if this node already has one.
     */
    protected void addItemList(JexAliasInfo info) {
        if (_listItem == null) _listItem = new ArrayList<JexAliasInfo>();
        _listItem.add(info);

        if (getRootAliasInfos() != null) {
            info.setRootAliasInfos(getRootAliasInfos());
        }
    }

    protected void setDefaultValue(String s) {
        _strDefaultValue = s;
    }

    public String getDefaultValue() {
        return _strDefaultValue;
    }

    protected void setFunction(IJexDomainFunction function) {
        _function = function;
    }

    public IJexDomainFunction getFunction() {
        return _function;
    }

    @Override
    public String toString() {
        return new StringBuilder().append(getId()).append("::").append(getItems()).toString();
    }
}// end JexAliasInfo.
