// Stand-in for the JNDI of the EJB container (a host that is not part of this build): named by
// java.naming.factory.initial under resource/net/ejb/<id>, it hands the in-JVM bean
// jex.sys.perform.JexEJBBean to a lookup of the name "JexEJB".
package jex.stub.ejb;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import jex.sys.perform.JexEJBBean;

public class JexEJBInitialContextFactory implements InitialContextFactory {
	public static final String NAME = "JexEJB";

	public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
		return new InitialContext(true) {
			public Object lookup(String name) throws NamingException {
				if (NAME.equals(name))
					return new JexEJBBean();
				throw new NameNotFoundException(name);
			}

			public Object lookup(Name name) throws NamingException {
				return lookup(name.toString());
			}

			public void close() {
			}
		};
	}
}
