// Stand-in for the JNDI of the EJB container (a host that is not part of this build): named by
// java.naming.factory.initial under resource/net/ejb/<id>, it hands a lookup of the name "JexEJB" the
// bean jex.sys.perform.JexEJBBean, whose calls run on a container thread as a remote call does.
package jex.stub.ejb;

import java.util.Hashtable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Supplier;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import jex.sys.perform.IJexEJB;
import jex.sys.perform.JexEJBBean;

public class JexEJBInitialContextFactory implements InitialContextFactory {
	public static final String NAME = "JexEJB";

	public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
		return new InitialContext(true) {
			public Object lookup(String name) throws NamingException {
				if (NAME.equals(name))
					return new Remote();
				throw new NameNotFoundException(name);
			}

			public Object lookup(Name name) throws NamingException {
				return lookup(name.toString());
			}

			public void close() {
			}
		};
	}

	static class Remote implements IJexEJB {
		private final JexEJBBean _bean = new JexEJBBean();

		public String performService(String strJSON) {
			return call(() -> _bean.performService(strJSON));
		}

		@Deprecated
		public String performTask(String strJSON) {
			return call(() -> _bean.performTask(strJSON));
		}

		private String call(Supplier<String> call) {
			try {
				return CompletableFuture.supplyAsync(call, r -> new Thread(r, "EJB container").start()).get();
			} catch (InterruptedException | ExecutionException e) {
				throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
			}
		}
	}
}
