/*
 * Unlike jTDS, which talks to a SQL Server over the network, this driver runs every statement on a
 * local H2 file database named by the URL and creates that database from schema.sql on first use.
 */
package stubs.sqlserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for Microsoft SQL Server reached through jTDS: accepts jdbc:jtds:sqlserver://localhost:1433/&lt;db&gt;
 * (and :1428) and hands each statement to the H2 file database &lt;lf.db.dir&gt;/&lt;db&gt; in MSSQLServer mode,
 * running schema.sql when it creates the database. It adds only what SQL Server does and H2 does not for this
 * code's SQL: several INSERT/UPDATE/DELETE statements in one string without ';' (run as one transaction),
 * "select distinct top N", "backup database ... to disk = '...'" and the stored procedure getPage.
 */
public class Driver implements java.sql.Driver {
	private static final Pattern URL = Pattern.compile("jdbc:jtds:sqlserver://localhost:(1433|1428)/(\\w+)(;.*)?",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern BACKUP = Pattern.compile(
			"\\s*backup\\s+database\\s+\\w+\\s+to\\s+disk\\s*=\\s*('(?:[^']|'')*')\\s*", Pattern.CASE_INSENSITIVE);
	private static final Pattern DISTINCT_TOP = Pattern.compile("\\bselect\\s+distinct\\s+top\\s+(\\d+)",
			Pattern.CASE_INSENSITIVE);

	static {
		try {
			DriverManager.registerDriver(new Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Only localhost on port 1433 or 1428 is accepted, whereas jTDS accepts any host and port in
	 * its URL form.
	 */
	public boolean acceptsURL(String url) {
		return url != null && URL.matcher(url).matches();
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Matcher m = URL.matcher(url);
		m.matches();
		return (Connection) wrap(open(m.group(2)), Connection.class, null);
	}

	private static synchronized Connection open(String db) throws SQLException {
		File dir = new File(System.getProperty("lf.db.dir", System.getProperty("user.home") + "/.lf-jxc"));
		File file = new File(dir, db + ".mv.db");
		boolean fresh = !file.exists();
		Connection c = new org.h2.Driver().connect("jdbc:h2:file:" + new File(dir, db).getAbsolutePath()
				+ ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;IGNORECASE=TRUE",
				new Properties());
		Statement st = c.createStatement();
		try {
			if (fresh) {
				for (String s : split(schema())) {
					st.execute(s);
				}
			}
			st.execute("create alias if not exists getPage for 'stubs.sqlserver.Driver.getPage'");
		} catch (SQLException e) {
			c.close();
			if (fresh) {
				file.delete();
			}
			throw e;
		} finally {
			st.close();
		}
		return c;
	}

	private static String schema() throws SQLException {
		try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("schema.sql")) {
			if (in == null) {
				throw new SQLException("schema.sql not found on the class path");
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
			}
			return new String(out.toByteArray(), "UTF-8");
		} catch (java.io.IOException e) {
			throw new SQLException(e);
		}
	}

	/** The stored procedure getPage(sql, pageIndex, pageSize): page pageIndex (from 1) of the query's rows. */
	public static ResultSet getPage(Connection conn, String sql, int pageIndex, int pageSize) throws SQLException {
		if (sql == null) { // H2 asks for the column list first, with no arguments
			return new org.h2.tools.SimpleResultSet();
		}
		PreparedStatement ps = conn.prepareStatement(
				"select * from (" + rewrite(sql) + ") as x offset ? rows fetch next ? rows only");
		ps.setInt(1, (pageIndex - 1) * pageSize);
		ps.setInt(2, pageSize);
		return ps.executeQuery();
	}

	/** T-SQL forms H2 does not take, in H2's form. */
	static String rewrite(String sql) {
		Matcher b = BACKUP.matcher(sql);
		if (b.matches()) {
			return "BACKUP TO " + b.group(1);
		}
		return DISTINCT_TOP.matcher(sql).replaceAll("select top $1 distinct");
	}

	/** Splits at ';' and before each INSERT, UPDATE or DELETE, outside parentheses, quotes and comments. */
	static List<String> split(String sql) {
		List<String> out = new ArrayList<String>();
		int depth = 0, start = 0, n = sql.length();
		for (int i = 0; i < n; i++) {
			char c = sql.charAt(i);
			if (c == '\'' || c == '"' || c == '[') {
				i = sql.indexOf(c == '[' ? ']' : c, i + 1);
				if (i < 0) {
					break;
				}
			} else if (c == '-' && sql.startsWith("--", i)) {
				i = sql.indexOf('\n', i);
				if (i < 0) {
					break;
				}
			} else if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
			} else if (depth == 0 && c == ';') {
				add(out, sql.substring(start, i));
				start = i + 1;
			} else if (depth == 0 && Character.isLetter(c) && (i == 0 || !ident(sql.charAt(i - 1)))) {
				int e = i;
				while (e < n && ident(sql.charAt(e))) {
					e++;
				}
				String w = sql.substring(i, e).toLowerCase();
				if ((w.equals("insert") || w.equals("update") || w.equals("delete")) && !blank(sql.substring(start, i))) {
					add(out, sql.substring(start, i));
					start = i;
				}
				i = e - 1;
			}
		}
		add(out, sql.substring(start));
		return out;
	}

	private static boolean ident(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '@' || c == '#' || c == '$';
	}

	private static boolean blank(String s) {
		return s.replaceAll("(?m)--.*$", "").trim().length() == 0;
	}

	private static void add(List<String> out, String s) {
		if (!blank(s)) {
			out.add(rewrite(s.trim()));
		}
	}

	/** Runs the statements in order as one transaction: all or nothing (the caller's, if it holds one). */
	static boolean runAll(Statement st, List<String> sqls) throws SQLException {
		Connection c = st.getConnection();
		boolean auto = c.getAutoCommit();
		// When autocommit is on, a failing statement here rolls back the earlier statements of the
		// same string. SQL Server in autocommit mode commits each statement of a batch on its own.
		c.setAutoCommit(false);
		try {
			boolean r = false;
			for (String s : sqls) {
				r = st.execute(s);
			}
			if (auto) {
				c.commit();
			}
			return r;
		} catch (SQLException e) {
			if (auto) {
				c.rollback();
			}
			throw e;
		} finally {
			c.setAutoCommit(auto);
		}
	}

	/** A proxy of an H2 Connection or Statement that passes SQL through split/rewrite; batch: a prepared string of several. */
	private static Object wrap(final Object target, final Class<?> type, final List<String> batch) {
		return Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
				String name = m.getName();
				boolean run = name.equals("execute") || name.equals("executeUpdate");
				if (batch != null && run && a == null) {
					boolean r = runAll((Statement) target, batch);
					return name.equals("execute") ? (Object) r : (Object) ((Statement) target).getUpdateCount();
				}
				if (batch != null && m.getDeclaringClass() == PreparedStatement.class) {
					throw new SQLFeatureNotSupportedException(name + " on several statements");
				}
				if (a != null && a[0] instanceof String) {
					List<String> sqls = split((String) a[0]);
					if (name.equals("prepareCall") || name.equals("executeQuery") || sqls.isEmpty()) {
						a[0] = rewrite((String) a[0]);
					} else if (sqls.size() == 1 && (run || name.equals("prepareStatement") || name.equals("addBatch"))) {
						a[0] = sqls.get(0);
					} else if (name.equals("prepareStatement")) {
						return wrap(((Connection) target).createStatement(), PreparedStatement.class, sqls);
					} else if (name.equals("addBatch")) {
						for (String s : sqls) {
							((Statement) target).addBatch(s);
						}
						return null;
					} else if (run) {
						boolean r = runAll((Statement) target, sqls);
						return name.equals("execute") ? (Object) r : (Object) ((Statement) target).getUpdateCount();
					}
				}
				try {
					Object r = m.invoke(target, a);
					return name.equals("createStatement") ? wrap(r, Statement.class, null) : r;
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		});
	}

	/**
	 * No properties are described here, whereas jTDS lists the connection properties it supports.
	 */
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
