/*
 * Carries one SQL statement, the datasource alias it runs against and its parameter rows. It also
 * holds an optional array of refresh keys and a grouping key, and a non-null grouping key selects
 * map-style batching.
 */
package com.ls.athena.framework.persistence.api;

public class PersistentObject {
	
    private String alias;
	private Object[] objs;
	private String sql;
	
	private Object[] refreshKey;
	
	private String key = null;
	
	/**
	 * Wraps a single parameter row in a one-row two-dimensional array, so every instance stores
	 * its rows the same way.
	 */
	public PersistentObject(String alias, String sql, Object[] obj){
        this(alias, sql, new Object[][]{obj});
    }
	
	public PersistentObject(String alias, String sql, Object[][] objs) {
	    this.alias = alias;
		this.objs = objs;
		this.sql = sql;
	}
	
	public String getAlias(){
        return alias;
    }
	
	public Object[] getObjects(){
		return objs;
	}
	
	public String getSql(){
		return sql;
	}

	public Object[] getRefreshKey() {
		return refreshKey;
	}

	public void setRefreshKey(Object[] refreshKey) {
		this.refreshKey = refreshKey;
	}

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
	
}
