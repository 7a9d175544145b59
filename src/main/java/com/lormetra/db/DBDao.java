/*
 * Builds the CREATE and DROP statements for the tables and shares one helper with every DAO
 * subclass.
 */
package com.lormetra.db;

public abstract class DBDao{
	/**
	 * Read once when DBDao is first initialized, so DBHelper.createInstance must have run before
	 * then or this stays null.
	 */
	public static DBHelper dbHelper = DBHelper.getInstance();

	public static    String getCreateTableSql(String tableName 
			,Class<?> clazz){
		String sqlHeader= "create table if not exists "+tableName+"(";
		return 	DBUtils.appendSqlByClassField(sqlHeader, clazz);
	}
	
	public static  String getCreateVirTableSql(String tableName 
			,Class<?> clazz){
		String sqlHeader= "create virtual table if not exists  "+tableName+" using fts3 (";
		return 	DBUtils.appendSqlByClassField(sqlHeader, clazz);
	}
	
	public static  String getDropTableSql(String tableName){
		return "drop table if  exists "+tableName+"" ;
	}


}
