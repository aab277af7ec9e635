/*
 * ORMLite entity for one saved bus line, stored as a row of the LineCollection table.
 */
package com.taldario.ddlife.activity.line.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 收藏的公交线路
 */
@DatabaseTable(tableName = "LineCollection")
public class LineCollection {

	/**
	 * Generated by the database on insert, so new objects leave it at 0.
	 */
	@DatabaseField(generatedId = true)
	int id;

	@DatabaseField(columnName = "LineName")
	private String lineName;

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}
}
