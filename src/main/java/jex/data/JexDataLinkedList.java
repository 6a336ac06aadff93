/*
 * List of JexData rows with a cursor, in the style of a result set. _nIndex starts at -1 (before
 * the first row), and next and previous move it one step, undoing the step if it would leave the
 * list. get reads the row at the cursor. A single mark slot lets reset jump back to a saved
 * position. Attributes live in a separate map created lazily. The type parameter E is used by no
 * member; all storage is typed as JexData.
 */
package jex.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jex.json.JSONUtil;
import jex.json.parser.JexJSONParser;

/**
 * {@link JexData} Data 배열 스트림으로 리스트 데이터 조작과 관련한 기본 메소드들을 지원한다.
 */
public class JexDataLinkedList<E extends JexData> implements JexDataList {
    
    private static final long serialVersionUID = -5326346010281768421L;

    /**
     * 데이터 리스트
     */
    private List<JexData> _list = new ArrayList<JexData>();
    
    /**
     * Attribute 데이터
     */
    private Map<String, Object> _attribute = null;

    /**
     * 현재 위치
     */
    private int _nIndex = -1;
    
    /**
     * mark 시점
     */
    private int _nMake = 0;

    /**
     * 데이터 리스트 스트림 반환
     * @return 데이터 리스트 스트림
     */
    protected List<JexData> getListImpl() {
        // Every member here goes through this method rather than the field, so a subclass
        // overriding it supplies the backing list for all of them.
        return _list;
    }

    /*
     * (non-Javadoc)
     * @see jex.data.JexDataList#getAttribute(java.lang.String)
     */
    @Override
    public Object getAttribute(String key) {
        // The map is created only by the first setAttribute, so reads before that return null.
        if (_attribute == null) {
            return null;
        }
        return _attribute.get(key); 
    }
    
    /*
     * (non-Javadoc)
     * @see jex.data.JexDataList#removeAttribute(java.lang.String)
     */
    @Override
    public Object removeAttribute(String key) {
        if (_attribute == null) {
            return null;
        }
        return _attribute.remove(key);
    }
    
    /*
     * (non-Javadoc)
     * @see jex.data.JexDataList#setAttribute(java.lang.String, java.lang.Object)
     */
    @Override
    public void setAttribute(String key, Object obj) {
        if (_attribute == null) {
            _attribute = new HashMap<String, Object>();
        }
        _attribute.put(key, obj);
    }

    /*
     * (non-Javadoc)
     * @see jex.data.JexDataList#getAttributes()
     */
    @Override
    public Iterator<String> getAttributes() {
        // Returns null rather than an empty iterator when no attribute was ever set.
        if (_attribute == null) {
            return null;
        }
        return _attribute.keySet().iterator();
    }

    /*
     * (non-Javadoc)
     * @see jex.data.JexDataList#close()
     */
    @Override
    public void close() {
        // Only the rows are cleared; the cursor, mark and attributes keep their values.
        getListImpl().clear();
    }
    
    /*
     * (non-Javadoc)
     * @see jex.data.JexDataList#add(jex.data.JexData)
     */
    @Override
    public void add(JexData data) {
        // Appends at the end without moving the cursor; null and duplicate entries are stored as
        // ArrayList stores them.
        getListImpl().add(data);
    }
    
    /*
     * (non-Javadoc)
     * @see jex.data.JexDataList#beforeFirst()
     */
    @Override
    public boolean beforeFirst() {
        // On an empty list the cursor is left unchanged and false is returned; first and last
        // behave the same way.
        if (getListImpl().size() < 1) {
            return false;
        }
        _nIndex = -1;
        return true;
    }
    
    /*
     * (non-Javadoc)
     * @see jex.data.JexDataList#first()
     */
    @Override
    public boolean first() {
        if (getListImpl().size() < 1) {
            return false;
        }
        _nIndex = 0;
        return true;
    }
    
    /*
     * (non-Javadoc)
     * @see jex.data.JexDataList#get()
     */
    @Override
    public JexData get() {
        // Right after creation or beforeFirst the index is -1, so get throws
        // IndexOutOfBoundsException until next, first or last moves the cursor.
        return getListImpl().get(_nIndex);
    }
    
    /*
     * (non-Javadoc)
     * @see jex.data.JexDataList#hasNext()
     */
    @Override
    public boolean hasNext() {
        // True while a row exists after the cursor: with 3 rows, index 1 gives 2 > 1, which is
        // true, and index 2 gives false.
        if (getListImpl().size() - 1 > _nIndex) {
            return true;
        }
        return false;
    }
    
    /*
     * (non-Javadoc)
     * @see jex.data.JexDataList#hasPrevious()
     */
    @Override
    public boolean hasPrevious() {
        // Needs at least two rows and a cursor past the first; at index -1 or 0 the result is
        // false.
        if (getListImpl().size() > 1 && _nIndex > 0) {
            return true;
        }
        return false;
    }
    
    /*
     * (non-Javadoc)
     * @see jex.data.JexDataList#last()
     */
    @Override
    public boolean last() {
        if (getListImpl().size() < 1) {
            return false;
        }
        // Moves the cursor to size-1, for example index 2 for three rows.
        _nIndex = getListImpl().size() - 1;
        return true;
    }
    
    /*
     * (non-Javadoc)
     * @see jex.data.JexDataList#next()
     */
    @Override
    public boolean next() {
        if (getListImpl().size() < 1) {
            return false;
        }
        // Pre-increments and then checks. At the last of three rows (index 2) the index becomes 3,
        // the check fails, and the decrement restores 2, so the cursor never passes the end.
        if (++_nIndex < getListImpl().size()) {
            return true;
        }
        --_nIndex; 
        return false;
    }
    
    /*
     * (non-Javadoc)
     * @see jex.data.JexDataList#previous()
     */
    @Override
    public boolean previous() {
        if (getListImpl().size() < 1) {
            return false;
        }
        // From index 0 the index drops to -1, the check fails, and it is restored to 0, so
        // previous never returns to the before-first position.
        if (--_nIndex >= 0) {
            return true;
        }
        ++_nIndex;
        return false;
    }
    
    /*
     * (non-Javadoc)
     * @see jex.data.JexDataList#remove(int)
     */
    @Override
    public JexData remove(int nPos) {
        // Removing a row shifts later rows down without adjusting _nIndex, so the cursor may then
        // point at a different row or past the end.
        return getListImpl().remove(nPos);
    }
    
    /*
     * (non-Javadoc)
     * @see jex.data.JexDataList#remove(jex.data.JexData)
     */
    @Override
    public void remove(JexData data) {
        getListImpl().remove(data);
    }
    
    /*
     * (non-Javadoc)
     * @see jex.data.JexDataList#isBeforeFirst()
     */
    @Override
    public boolean isBeforeFirst() {
        if (_nIndex == -1) {
            return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see jex.data.JexDataList#isFirst()
     */
    @Override
    public boolean isFirst() {
        if (_nIndex == 0) {
            return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see jex.data.JexDataList#isLast()
     */
    @Override
    public boolean isLast() {
        // On an empty list with the cursor at -1 this is true, since size-1 is also -1.
        if (_nIndex == getListImpl().size() - 1) {
            return true;
        }
        return false;
    }
    
    /**
     * 리스트 사이즈 반환
     * @return 리스트 사이즈
     */
    public int size() {
        return getListImpl().size();
    }
    
    /**
     * 리스트에 해당하는 데이터 반환
     * @param i 가져올 리스트 순번
     * @return 해당 순번의 데이터
     */
    public JexData get(int i) {
        // Random access by position, independent of the cursor.
        return getListImpl().get(i);
    }

    /*
     * (non-Javadoc)
     * @see jex.data.JexDataList#isSupportPrevious()
     */
    @Override
    public boolean isSupportPrevious() {
        return true;
    }

    /*
     * (non-Javadoc)
     * @see jex.data.JexDataList#mark()
     */
    @Override
    public void mark() {
        // Only one position is saved, and a later mark overwrites it; before any mark, reset moves
        // the cursor to 0.
        _nMake = _nIndex;
    }

    /*
     * (non-Javadoc)
     * @see jex.data.JexDataList#reset()
     */
    @Override
    public void reset() {
        _nIndex = _nMake;
    }

    /*
     * (non-Javadoc)
     * @see jex.data.JexDataList#isMarkSupported()
     */
    @Override
    public boolean isMarkSupported() {
        return true;
    }

    /*
     * (non-Javadoc)
     * @see jex.json.ext.JexJSONAware#toJSONString()
     */
    @Override
    public String toJSONString() {
        // Serializes the backing list through JSONUtil, while the three methods below all call
        // JexJSONParser.toJSONString on this list.
        return JSONUtil.toJSONString(getListImpl());
    }

    /*
     * (non-Javadoc)
     * @see jex.json.ext.JexJSONAware#toJSONJexString()
     */
    @Override
    public String toJSONJexString() {
        return JexJSONParser.toJSONString(this);
    }
	
    /*
     * (non-Javadoc)
     * @see jex.json.ext.JexJSONAware#toJSONMaskString()
     */
    @Override
    public String toJSONMaskString() {
        return JexJSONParser.toJSONString(this);
    }

    /*
     * (non-Javadoc)
     * @see jex.json.ext.JexJSONAware#toSimpleJSONString()
     */
    @Override
    public String toSimpleJSONString() {
        return JexJSONParser.toJSONString(this);
    }
}
