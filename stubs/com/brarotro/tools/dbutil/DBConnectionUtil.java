package com.brarotro.tools.dbutil;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Stand-in for the tools library's connection helper: hands out a connection of the data source.
 */
public final class DBConnectionUtil {

	private DBConnectionUtil() {
	}

	public static Connection getConnection(DataSource ds) throws SQLException {
		return ds.getConnection();
	}
}
