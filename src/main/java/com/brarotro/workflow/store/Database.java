package com.brarotro.workflow.store;

import com.brarotro.tools.dbutil.DBConnectionUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.EJBException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * JDBC helpers over the jdbc/docmgr data source of the calling bean; a database failure is thrown
 * as EJBException, so the container rolls the transaction back.
 */
public final class Database {

	private Database() {
	}

	/**
	 * Each call looks the data source up again and returns a new connection, which the caller must
	 * hand to close(). The naming context is closed either way.
	 */
	public static Connection getConnection() {
		try {
			InitialContext ic = new InitialContext();
			try {
				return DBConnectionUtil.getConnection((DataSource) ic.lookup("java:comp/env/jdbc/docmgr"));
			} finally {
				ic.close();
			}
		} catch (NamingException e) {
			throw new EJBException(e);
		} catch (SQLException e) {
			throw new EJBException(e);
		}
	}

	private static PreparedStatement prepare(Connection con, String sql, Object[] args) throws SQLException {
		PreparedStatement stmt = con.prepareStatement(sql);
		// JDBC parameters are numbered from 1, so args[0] binds the first '?'. There must be one
		// argument per placeholder.
		for (int i = 0; i < args.length; i++) {
			stmt.setObject(i + 1, args[i]);
		}
		return stmt;
	}

	/**
	 * Runs an insert, update or delete and returns the number of rows it changed.
	 */
	public static int update(String sql, Object... args) {
		Connection con = getConnection();
		try {
			PreparedStatement stmt = prepare(con, sql, args);
			try {
				return stmt.executeUpdate();
			} finally {
				stmt.close();
			}
		} catch (SQLException e) {
			throw new EJBException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * Runs a query and returns its rows, each an Object[] of its columns.
	 */
	public static List query(String sql, Object... args) {
		Connection con = getConnection();
		try {
			PreparedStatement stmt = prepare(con, sql, args);
			try {
				ResultSet rs = stmt.executeQuery();
				List rows = new ArrayList();
				// Every row is an Object[] of this length, holding the values getObject returns. A
				// query with no rows gives an empty list.
				int columns = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					Object[] row = new Object[columns];
					for (int i = 0; i < columns; i++) {
						row[i] = rs.getObject(i + 1);
					}
					rows.add(row);
				}
				return rows;
			} finally {
				// Closing the statement also closes its result set.
				stmt.close();
			}
		} catch (SQLException e) {
			throw new EJBException(e);
		} finally {
			close(con);
		}
	}

	/**
	 * A failed close is ignored, so it cannot replace the result or the exception of the work
	 * already done.
	 */
	public static void close(Connection con) {
		try {
			con.close();
		} catch (SQLException e) {
			// nothing left to do with it
		}
	}

	/**
	 * Null stays null, so a nullable date can be bound directly.
	 */
	public static Timestamp timestamp(Date date) {
		return date == null ? null : new Timestamp(date.getTime());
	}
}
