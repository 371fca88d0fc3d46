/*
 * Stand-in for the collector host (not the host's own code): loads one collector by class name,
 * hands it the name=value parameters, runs it where its OS is compatible and prints the tables it
 * returns instead of storing them.
 */
package com.ibm.jac;

import java.util.Arrays;
import java.util.Iterator;

public class CollectorHost
{
	public static void main(String[] args) throws Exception
	{
		CollectorV2 collector = (CollectorV2) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		for (int i = 1; i < args.length; i++)
		{
			int idx = args[i].indexOf('=');
			collector.addParameterValue(args[i].substring(0, idx), args[i].substring(idx + 1));
		}
		String os = System.getProperty("os.name");
		if (!Arrays.asList(collector.getCompatibleOS()).contains(os))
		{
			System.err.println("Incompatible OS: " + os);
			System.exit(1);
		}
		System.out.println(args[0] + " release " + collector.getReleaseNumber());
		System.out.println(collector.getDescription());
		Message[] messages = collector.executeV2();
		for (int i = 0; i < messages.length; i++)
		{
			System.out.println("Table " + messages[i].getTable());
			for (Iterator it = messages[i].getDataVector().iterator(); it.hasNext(); )
			{
				Object[] row = (Object[]) it.next();
				StringBuffer line = new StringBuffer();
				for (int j = 0; j < row.length; j++)
					line.append(j > 0 ? "\t" : "").append(row[j]);
				System.out.println(line);
			}
		}
	}
}
