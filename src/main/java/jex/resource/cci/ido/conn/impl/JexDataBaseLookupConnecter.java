/*
 * Opens connections through JNDI: getConnection starts at the system lookup context, descends one
 * Context per sub context name in the order they were added, then looks up the DataSource named by
 * the "source" attribute. Every call repeats all of these lookups.
 */
package jex.resource.cci.ido.conn.impl;

import java.sql.Connection;
import java.util.LinkedList;
import java.util.List;

import javax.naming.Context;
import javax.sql.DataSource;

import jex.resource.cci.ido.conn.JexDataBaseAbstractConnecter;
import jex.sys.JexSystem;

public class JexDataBaseLookupConnecter extends JexDataBaseAbstractConnecter{
	public final static String         SOUCE_NAME = "source";
	
	public final static String         SUB_CONTEXT = "subcontext";
	
	/**
	 * Null until the first addSubContext; the accessors below treat null as an empty path.
	 */
	private List<String>               _listSubContext = null;
	
	@Override
	public void initConnecter() {
		
	}

	/**
	 * Walks down the configured sub contexts and looks up the data source there.
	 */
	@Override
	public Connection getConnection() throws Exception {
		Context context = JexSystem.getLookupContext();
		if(getSubContextSize() > 0){
			for(int i=0; i<getSubContextSize(); ++i){
				// Each name must resolve to a Context or the cast throws ClassCastException; a
				// name added twice descends twice.
				context = (Context)context.lookup(getSubContext(i));
			}
		}
		DataSource dataSource = (DataSource)context.lookup(getAttribute(SOUCE_NAME));
		return dataSource.getConnection();
	}

	public void addSubContext(String subcontext){
		if(_listSubContext == null){
			_listSubContext = new LinkedList<String>();
		}
		_listSubContext.add(subcontext);
	}
	
	public void removeSubContext(String subcontext){
		if(_listSubContext == null){
			return ;
		}
		// List.remove(Object) drops only the first equal entry, so a duplicate name stays in the
		// path once.
		_listSubContext.remove(subcontext);
	}

	public int getSubContextSize(){
		if(_listSubContext == null){
			return 0;
		}
		return _listSubContext.size();
	}
	
	public String getSubContext(int num){
		if(_listSubContext == null){
			return null;
		}
		return _listSubContext.get(num);
	}
}
