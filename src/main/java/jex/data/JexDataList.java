/*
 * Contract for a cursor-style list of JexData rows: the navigation methods move a current position
 * and get reads the row there. Backward movement and mark/reset are optional features that an
 * implementation advertises through isSupportPrevious and isMarkSupported. The list also carries a
 * free attribute map and produces JSON output.
 */
package jex.data;

import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;

import jex.json.ext.JexJSONAware;

public interface JexDataList extends Closeable, Serializable, JexJSONAware {

    boolean isSupportPrevious();
    void add(JexData data);
    JexData remove(int nPos);
    void remove(JexData data);
    JexData get();
    boolean hasNext();
    boolean next();
    boolean hasPrevious();
    boolean previous();
    boolean first();
    boolean last();
    boolean beforeFirst();
    boolean isBeforeFirst();
    boolean isFirst();
    boolean isLast();
    void close() throws IOException;
    Object getAttribute(String key);
    void setAttribute(String key, Object obj);
    Object removeAttribute(String key);
    Iterator<String> getAttributes();
    void mark();
    void reset();
    boolean isMarkSupported();
    public String toJSONString();
}
