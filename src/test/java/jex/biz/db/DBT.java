/*
 * JDBC helpers for the database tests on the local PostgreSQL database jex: script runs, schema
 * reset, first-column reads and factories for DBT_ITEM insert and select IDO inputs. Each call
 * opens and closes its own connection, so calls share nothing but the database.
 */
package jex.biz.db;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import jex.data.ido.JexCountIDOData;

/** Test helper: the shipped schema and the table DBT_ITEM on the test PostgreSQL, plain JDBC reads, DBT_ITEM IDOs. */
public class DBT {
	/**
	 * java.sql.Date.valueOf takes local midnight in the default time zone, and insert passes these
	 * millis as text for the DATE item.
	 */
	public static final long DAY = java.sql.Date.valueOf("2024-05-06").getTime();

	public static Connection jdbc() throws SQLException {
		// Opens a new connection on each call, and the caller closes it.
		return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/jex", "jex", "jex");
	}

	/** Runs SQL scripts: the shipped ones by file name, else the text itself. */
	public static void run(String... scripts) throws Exception {
		// One statement runs the scripts in order, and an exception leaves the loop and skips any
		// later scripts.
		try (Connection c = jdbc(); Statement st = c.createStatement()) {
			// A name ending in .sql is read as UTF-8 from WEB-INF/jex/sql, and any other string
			// runs as SQL text.
			for (String s : scripts)
				st.execute(s.endsWith(".sql") ? new String(Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/jex/sql", s)), StandardCharsets.UTF_8) : s);
		}
	}

	public static void schema() throws Exception {
		// DBT_ITEM is dropped and recreated, so each call starts with an empty table after the log
		// and sequence scripts.
		run("log.sql", "sequence.sql", "drop table if exists DBT_ITEM; create table DBT_ITEM (ID integer, NAME varchar(200), MEMO text, DT date)");
	}

	/** First column of each row, as text. */
	public static List<String> column(String sql, Object... params) throws SQLException {
		List<String> result = new ArrayList<String>();
		try (Connection c = jdbc(); PreparedStatement ps = c.prepareStatement(sql)) {
			// Parameters bind by position from 1, and no rows give an empty list.
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next())
					result.add(rs.getString(1));
			}
		}
		return result;
	}

	public static DBTIn insert(String target, int id, String name) {
		// Builds CRUD type 1 with a count result; MEMO goes as CLOB "memo " plus the id, so id 3
		// gives "memo 3".
		return new DBTIn(target, "insert into DBT_ITEM (ID, NAME, MEMO, DT) values (?, ?, ?, ?)", 1, JexCountIDOData.class,
				"ID:Int", "NAME", "MEMO:CLOB", "DT:DATE").set("ID", id).set("NAME", name).set("MEMO", "memo " + id).set("DT", String.valueOf(DAY));
	}

	public static DBTIn select(String target, int id) {
		// Builds CRUD type 0 with rows mapped into DBTOut and the id as its only bound item.
		return new DBTIn(target, "select * from DBT_ITEM where ID = ?", 0, DBTOut.class, "ID:Int").set("ID", id);
	}
}
