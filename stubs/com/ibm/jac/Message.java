/*
 * Stand-in for the collector host's API (not the host's own code): one table's rows, as a
 * collector returns them to the host.
 */
package com.ibm.jac;

import java.util.Vector;

public class Message
{
	private String table;
	private final Vector dataVector = new Vector();

	public Message(String table)
	{
		this.table = table;
	}

	public String getTable()
	{
		return table;
	}

	public void setTable(String table)
	{
		this.table = table;
	}

	/** the rows; for a collector's table the first row holds the column names */
	public Vector getDataVector()
	{
		return dataVector;
	}
}
