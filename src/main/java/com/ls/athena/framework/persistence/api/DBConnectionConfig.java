/*
 * Holds a process-wide mutable alias, initialised to "athena", read and replaced through static
 * accessors.
 */
package com.ls.athena.framework.persistence.api;

public class DBConnectionConfig {
	
	private static String athenaAlias = "athena";
	
	public static String getAthenaAlias() {
		return athenaAlias;
	}
	
	public static void setAthenaAlias(String athenaAlias) {
		DBConnectionConfig.athenaAlias = athenaAlias;
	}
}
