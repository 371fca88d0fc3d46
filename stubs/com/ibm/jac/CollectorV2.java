/*
 * Stand-in for the collector host's API (not the host's own code): the members that the
 * collectors call, doing the work they need here. Messages and the trace go to this JVM.
 */
package com.ibm.jac;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

public abstract class CollectorV2
{
	/** table name of the messages made by errorMessage() */
	public static final String ERROR_TABLE = "ERROR_LOG";

	/** parameter name to the Vector of its values, as the host handed them in */
	private final Map parameterValues = new Hashtable();

	public abstract CollectorTable[] getTables();

	public abstract String[] getCompatibleOS();

	public abstract Message[] executeV2();

	public abstract String getDescription();

	public abstract int getReleaseNumber();

	public abstract Vector getParameters();

	/**
	 * The way the host hands a parameter value in; a name handed in twice has two values.
	 */
	public void addParameterValue(String name, String value)
	{
		Vector values = (Vector) parameterValues.get(name);
		if (values == null)
		{
			values = new Vector();
			parameterValues.put(name, values);
		}
		values.addElement(value);
	}

	/**
	 * The values handed in for the parameter, as a new Vector on each call; empty when none.
	 */
	protected Vector getParameterValues(String name)
	{
		Vector values = (Vector) parameterValues.get(name);
		return (values == null ? new Vector() : new Vector(values));
	}

	protected Message errorMessage(String text)
	{
		Message message = new Message(ERROR_TABLE);
		message.getDataVector().addElement(new String[] { text });
		return message;
	}

	protected Message errorMessage(String id, String catalog, String defaultText, Object[] params)
	{
		return errorMessage(id + " " + MessageFormat.format(defaultText, params));
	}

	protected void logMessage(String id, String catalog, String defaultText, Object[] params)
	{
		System.err.println(id + " " + MessageFormat.format(defaultText, params));
	}

	protected void entry(Object source, String method)
	{
		Logger.getLogger(source.getClass().getName()).entering(source.getClass().getName(), method);
	}

	protected void exit(Object source, String method)
	{
		Logger.getLogger(source.getClass().getName()).exiting(source.getClass().getName(), method);
	}

	protected void stackTrace(Exception e, Object source, String method)
	{
		Logger.getLogger(source.getClass().getName()).throwing(source.getClass().getName(), method, e);
	}

	public static class CollectorTable
	{
		private final String tableName;
		private final Vector columns = new Vector();

		public CollectorTable(String tableName)
		{
			this.tableName = tableName;
		}

		public void addColumn(Column column)
		{
			columns.addElement(column);
		}

		public String getTableName()
		{
			return tableName;
		}

		/** the columns in the order they were added */
		public Vector getColumns()
		{
			return columns;
		}

		public static class Column
		{
			private final String name;

			public Column(String name, int sqlType, int size)
			{
				this.name = name;
			}

			public String getName()
			{
				return name;
			}
		}
	}
}
