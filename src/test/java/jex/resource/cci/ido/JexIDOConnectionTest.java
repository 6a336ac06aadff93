/*
 * Runs SQL through JexIDOManager connections against the PostgreSQL schema, rebuilt by DBT.schema
 * before each test. The checks cover counts, row mapping, paging, batches, dynamic fragments, null
 * binding, transactions, resource sharing, lookup connecters and column encryption. Each test gets
 * a fresh connection, and tearDown closes the JexContext afterwards. Requests are DBTIn objects
 * naming a resource spec of db.xml; results are DBTOut rows, JexCountIDOData counts or error data.
 */
package jex.resource.cci.ido;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.Reader;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.postgresql.ds.PGSimpleDataSource;

import jex.JexContext;
import jex.biz.db.DBT;
import jex.biz.db.DBTIn;
import jex.biz.db.DBTOut;
import jex.data.JexData;
import jex.data.JexDataLinkedList;
import jex.data.JexDataList;
import jex.data.JexDataListBatch;
import jex.data.JexDataMap;
import jex.data.ido.JexCountIDOData;
import jex.data.ido.JexDynamicIDOData;
import jex.enums.JexTransactionType;
import jex.exception.JexSQLException;
import jex.resource.JexResourceManager;
import jex.resource.cci.JexConnection;
import jex.resource.cci.JexConnectionImpl;
import jex.sys.JexTaskUtil;
import jex.util.JexDomainUtil;

/** SQL objects through the resource specs of db.xml on the test PostgreSQL. */
class JexIDOConnectionTest {

	/** Naming stand-in of the lookup connecter: every name is a context, "jdbc/jexdb" the data source. */
	public static class Naming implements InitialContextFactory {
		public Context getInitialContext(Hashtable<?, ?> env) {
			PGSimpleDataSource ds = new PGSimpleDataSource();
			ds.setURL("jdbc:postgresql://127.0.0.1:5432/jex");
			ds.setUser("jex");
			ds.setPassword("jex");
			return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Context.class },
					(p, m, a) -> "lookup".equals(m.getName()) ? ("jdbc/jexdb".equals(String.valueOf(a[0])) ? ds : p) : null);
		}
	}

	private JexConnection con;

	@BeforeEach
	void setUp() throws Exception {
		DBT.schema();
		// A new connection for each test, made after the schema reset.
		con = JexIDOManager.createIDOConnection();
	}

	@AfterEach
	void tearDown() {
		JexContext.closeJexContext();
	}

	private static int count(JexData d) {
		// Only for results of count statements.
		return ((JexCountIDOData) d).getCount();
	}

	private List<Object> ids(JexDataList list) {
		List<Object> result = new ArrayList<Object>();
		// Walks the list cursor: next advances, and get returns the current row.
		while (list.next())
			result.add(((DBTOut) list.get()).get("ID"));
		return result;
	}

	@Test
	void queryWriteAndCount() throws Exception {
		assertEquals(1, count(con.execute(DBT.insert("DBT", 1, "one"))));
		DBTOut row = (DBTOut) con.execute(DBT.select("DBT", 1), true);
		// Columns come back as strings, DT as the value of DBT.DAY.
		assertEquals(Arrays.asList("1", "one", "memo 1", String.valueOf(DBT.DAY)),
				Arrays.asList(row.get("ID"), row.get("NAME"), row.get("MEMO"), row.get("DT")));
		assertEquals(1, count(con.execute(new DBTIn("DBT", "update DBT_ITEM set NAME = ? where ID = ?", 2, JexCountIDOData.class, "NAME", "ID:Int")
				.set("NAME", "uno").set("ID", 1))));
		assertEquals("[uno]", DBT.column("select NAME from DBT_ITEM").toString());
		assertEquals(1, count(con.execute(new DBTIn("DBT", "delete from DBT_ITEM where ID = ?", 3, JexCountIDOData.class, "ID:Int").set("ID", 1))));
		// A query that finds no row gives _RESULT_COUNT_ 0 rather than an error.
		assertEquals(0, con.execute(DBT.select("DBT", 1)).getAttribute("_RESULT_COUNT_"));
		// a failing statement comes back as error data
		assertEquals("JEXD3000001", JexDomainUtil.getErrorCode(con.execute(new DBTIn("DBT", "select * from DBT_NONE", 0, DBTOut.class))));
	}

	@Test
	void executeTypeGivesItsOutput() throws Exception {
		// A statement with no result set still comes back as the requested output class.
		JexData result = con.execute(new DBTIn("DBT", "set statement_timeout = 0", 6, DBTOut.class));
		assertFalse(JexDomainUtil.isError(result));
		assertEquals(DBTOut.class, result.getClass());
	}

	@Test
	void pagedListAndBatch() throws Exception {
		JexDataLinkedList batch = new JexDataLinkedList();
		for (int i = 1; i <= 7; i++)
			batch.add(DBT.insert("DBT", i, "n" + i));
		JexDataList counts = con.executeBatch(batch);
		// One count entry per batched insert, and the total in _RESULT_COUNT_.
		assertEquals(7, ((JexDataLinkedList) counts).size());
		assertEquals(7, counts.getAttribute("_RESULT_COUNT_"));

		DBTIn list = new DBTIn("DBT", "select * from DBT_ITEM where ID > ? order by ID", 0, DBTOut.class, "ID:Int").set("ID", 0);
		// Page 2 of size 3 over IDs 1-7 skips (2-1)*3 = 3 rows and gives 4, 5, 6.
		list.setAttribute("_IDO_PAGE_NUM_", 2);
		list.setAttribute("_IDO_PAGE_SIZE_", 3);
		JexDataList page = con.executeList(list);
		assertEquals(3, page.getAttribute("_RESULT_COUNT_"));
		assertEquals(Arrays.asList("4", "5", "6"), ids(page));
		// BATCH reads the open result set and stops at the page size as well
		((JexConnectionImpl) con).setTransactionType(JexTransactionType.BATCH);
		// In BATCH mode the list is read from the open result set, yet it yields the same page.
		assertEquals(Arrays.asList("4", "5", "6"), ids(con.executeList(list)));
	}

	@Test
	void dynamicFragment() throws Exception {
		for (int i = 1; i <= 3; i++)
			con.execute(DBT.insert("DBT", i, i == 2 ? "other" : "name" + i));
		// ?? marks where the DYNAMIC item's fragment goes. Its own ? binds name%, so ID 2, named
		// other, drops out.
		DBTIn in = new DBTIn("DBT", "select * from DBT_ITEM where ID > ? ?? order by ID", 0, DBTOut.class, "ID:Int", "FRAG:DYNAMIC")
				.set("ID", 0).set("FRAG", new JexDynamicIDOData(" and NAME like ?", "name%"));
		assertEquals(Arrays.asList("1", "3"), ids(con.executeList(in)));
	}

	@Test
	void nullDynamicAndDate() throws Exception {
		// default agent and JexDefaultIDOParameterAgent: a null DATE binds NULL, a null fragment leaves the later markers in place
		String[] specs = { "DBT", "DBT_NEW" };
		for (int i = 0; i < specs.length; i++) {
			// DT has a spec but no value, so both resources must store NULL.
			assertEquals(1, count(con.execute(new DBTIn(specs[i], "insert into DBT_ITEM (ID, NAME, DT) values (?, ?, ?)", 1, JexCountIDOData.class,
					"ID:Int", "NAME", "DT:DATE").set("ID", 40 + i).set("NAME", specs[i]))), specs[i]);
			assertEquals("[null]", DBT.column("select DT from DBT_ITEM where ID = ?", 40 + i).toString(), specs[i]);
			// With FRAG unset, each query finds just its own row: 40 for DBT, 41 for DBT_NEW.
			DBTIn in = new DBTIn(specs[i], "select * from DBT_ITEM where ID > ? ?? and NAME = ?", 0, DBTOut.class, "ID:Int", "FRAG:DYNAMIC", "NAME")
					.set("ID", 0).set("NAME", specs[i]);
			assertEquals(Arrays.asList(String.valueOf(40 + i)), ids(con.executeList(in)), specs[i]);
		}
	}

	@Test
	void sqlExceptionChainEnds() {
		JexSQLException e = new JexSQLException(new SQLException("a"), null);
		e.setNextException(new SQLException("b"));
		e.setNextException(new SQLException("c"));
		// the chain is b, c and ends (walk capped)
		int n = 0;
		for (SQLException next = e.getNextException(); next != null && n < 10; next = next.getNextException())
			n++;
		// Both appended exceptions are in the chain, so the second call adds after b and does not
		// replace it.
		assertEquals(2, n);
	}

	@Test
	void transactions() throws Exception {
		// container: a failing service is rolled back, a good one committed when its resources are freed
		JexDataMap<String, Object> ok = new JexDataMap<String, Object>("DB_TX"), bad = new JexDataMap<String, Object>("DB_TX");
		ok.put("ID", "11");
		bad.put("ID", "12");
		bad.put("FAIL", "Y");
		// The good run commits row 11; the failing run leaves no row 12 behind.
		assertFalse(JexDomainUtil.isError(JexTaskUtil.performService(ok)));
		assertTrue(JexDomainUtil.isError(JexTaskUtil.performService(bad)));
		assertEquals("[11]", DBT.column("select ID from DBT_ITEM").toString());

		// user: begin / rollback / end on the request's connection
		con.beginTransaction();
		// Row 13 is written inside the user transaction and discarded by rollback.
		con.execute(DBT.insert("DBT", 13, "user"));
		con.rollback();
		con.endTransaction();
		assertEquals("[11]", DBT.column("select ID from DBT_ITEM").toString());

		// batch: the list reads the open result set
		((JexConnectionImpl) con).setTransactionType(JexTransactionType.BATCH);
		JexDataList rows = con.executeList(new DBTIn("DBT", "select * from DBT_ITEM", 0, DBTOut.class));
		// BATCH mode makes executeList return a JexDataListBatch.
		assertTrue(rows instanceof JexDataListBatch);
		assertEquals(Arrays.asList("11"), ids(rows));

		// single="true": one resource per request
		JexResourceManager rm = JexContext.getJexContext().getJexResourceManager();
		// Within one request, DBT_ONE hands back the same resource, while DBT gives a new one on
		// each call.
		assertSame(rm.getResource("DBT_ONE"), rm.getResource("DBT_ONE"));
		assertNotSame(rm.getResource("DBT"), rm.getResource("DBT"));
	}

	@Test
	void connectersAndAgents() throws Exception {
		// DBT_JNDI's lookup goes through JNDI, and this property sends it to Naming; finally
		// clears it for the other tests.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Naming.class.getName());
		try {
			// pool + default agent, single + Default3, lookup + Default4, pool + JexDefaultIDOParameterAgent
			String[] specs = { "DBT", "DBT_ONE", "DBT_JNDI", "DBT_NEW" };
			for (int i = 0; i < specs.length; i++) {
				// IDs 20-23, one per spec, so rows from the four resources don't collide.
				assertEquals(1, count(con.execute(DBT.insert(specs[i], 20 + i, "name " + i))), specs[i]);
				DBTOut row = (DBTOut) con.execute(DBT.select(specs[i], 20 + i));
				assertEquals(Arrays.asList("name " + i, "memo " + (20 + i), String.valueOf(DBT.DAY)),
						Arrays.asList(row.get("NAME"), row.get("MEMO"), row.get("DT")), specs[i]);
			}
		} finally {
			System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
		}
		// column encryption with the configured key; the default agent's key needs jex.cert
		assertEquals(1, count(con.execute(new DBTIn("DBT_NEW", "insert into DBT_ITEM (ID, NAME) values (?, ?)", 1, JexCountIDOData.class,
				"ID:Int", "NAME::DBT_KEY").set("ID", 30).set("NAME", "secret"))));
		// The stored text differs from the plain value, so the column was encrypted on write;
		// SecOut gets it back as plain text.
		assertNotEquals("[secret]", DBT.column("select NAME from DBT_ITEM where ID = 30").toString());
		assertEquals("secret", ((DBTOut) con.execute(new DBTIn("DBT_NEW", "select ID, NAME from DBT_ITEM where ID = ?", 0, DBTOut.SecOut.class, "ID:Int")
				.set("ID", 30))).get("NAME"));
		// The same encrypted insert through DBT comes back as error data rather than an exception.
		assertTrue(JexDomainUtil.isError(con.execute(new DBTIn("DBT", "insert into DBT_ITEM (ID, NAME) values (?, ?)", 1, JexCountIDOData.class,
				"ID:Int", "NAME::DBT_KEY").set("ID", 31).set("NAME", "secret"))));
	}

	/** Default3 hands its CLOB reader over open, for a driver that reads it only at execute. */
	@Test
	void default3ClobReaderStaysOpen() throws Exception {
		List<Reader> bound = new ArrayList<>();
		// The proxy records the Reader passed as the second argument of any call and returns null.
		CallableStatement state = (CallableStatement) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { CallableStatement.class },
				(proxy, method, args) -> { bound.add((Reader) args[1]); return null; });
		new JexIDOParameterAgentForDefault3().setCLOBData(null, state, 1, "clob");
		// The cast selects the PreparedStatement overload; one proxy serves both.
		new JexIDOParameterAgentForDefault3().setCLOBData(null, (PreparedStatement) state, 1, "clob");
		assertEquals(2, bound.size());
		// Each reader is read only after setCLOBData has returned, so a closed reader would fail
		// here.
		for (Reader reader : bound)
			assertEquals("clob", new BufferedReader(reader).readLine());
	}
}
