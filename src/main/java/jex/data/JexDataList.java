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
    void remove(JexData index);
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
    Object getAttribute(String type);
    void setAttribute(String type, Object obj);
    Object removeAttribute(String type);
    Iterator<String> getAttributes();
    void mark();
    void reset();
    boolean isMarkSupported();
    public String toJSONString();
}
