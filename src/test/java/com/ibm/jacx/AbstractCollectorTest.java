/*
 * Exercises AbstractCollector's shared helpers through Probe, a subclass with one PROBE table of
 * two columns and Linux as its only compatible OS. A one-time setup runs init() with no logger
 * set. JUnit builds a new test object for every test method, so each test gets a fresh probe and
 * parameters added in one test never reach another.
 */
package com.ibm.jacx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

import java.io.IOException;
import java.sql.Types;

import org.junit.BeforeClass;
import org.junit.Test;

/** The template's helpers, through a collector that has one two-column table. */
public class AbstractCollectorTest
{
	static class Probe extends AbstractCollector
	{
		/**
		 * Not final, so checksOs can swap in another OS list and see getOsName reject the host.
		 */
		String[] compatible = { OS_LINUX };

		public CollectorTable[] getTables()
		{
			CollectorTable table = new CollectorTable("PROBE");
			table.addColumn(new CollectorTable.Column("A", Types.VARCHAR, 10));
			table.addColumn(new CollectorTable.Column("B", Types.VARCHAR, 10));
			return new CollectorTable[] { table };
		}

		public String[] getCompatibleOS() { return compatible; }

		public Message[] executeV2() { return init(); }

		public String getDescription() { return "probe"; }
	}

	private final Probe probe = new Probe();

	/** The probe has no scripts/ config of its own; init() must still give it a logger. */
	@BeforeClass
	public static void initsWithoutLogConfig()
	{
		// Clearing the shared static logger makes init() start with no logger at all; any
		// exception here fails the whole class.
		AbstractCollector.log = null;
		new Probe().init();
	}

	/**
	 * Passes true as the second argument and fails unless readParameter throws a
	 * LocalizedException with exactly the given message id.
	 */
	private void assertThrowsId(String id, String name, boolean simple)
	{
		try
		{
			probe.readParameter(name, true, simple);
			fail("expected " + id);
		}
		catch (LocalizedException e)
		{
			assertEquals(id, e.getMessageKey());
		}
	}

	@Test
	public void readsParameters() throws Exception
	{
		assertEquals("dflt", probe.readSimpleParameter("unset", "dflt"));
		probe.addParameterValue("one", "  v ");
		// The stored value is "  v ", so the expected "v" shows that the simple read trims.
		assertEquals("v", probe.readSimpleParameter("one", "dflt"));
		probe.addParameterValue("two", "a");
		probe.addParameterValue("two", "b");
		// Two values for one name must be rejected when the read is simple.
		assertThrowsId(AbstractCollector.HCVHC0010E, "two", true);
		probe.addParameterValue("blank", " ");
		probe.addParameterValue("blank", "");
		// Values that are blank once trimmed, here " " and "", give HCVHC0008E even for a read
		// that is not simple.
		assertThrowsId(AbstractCollector.HCVHC0008E, "blank", false);
	}

	@Test
	public void exceptionBecomesErrorMessage()
	{
		Message[] messages = probe.logError(new IOException("x"));
		assertEquals("ERROR_LOG", messages[0].getTable());
		assertEquals("Error HCVHC0000E: The " + Probe.class.getName() + " collector encountered an exception in the executeV2() -  method. The following exception was not handled: java.io.IOException",
				((Object[]) messages[0].getDataVector().get(0))[0]);
	}

	@Test
	public void checksOs() throws Exception
	{
		// Passes only on a Linux host, because the OS name comes from the running machine; the
		// expected "Incompatible OS: Linux" depends on that too.
		assertEquals("Linux", probe.getOsName());
		probe.compatible = new String[] { AbstractCollector.OS_AIX };
		try
		{
			probe.getOsName();
			fail("expected IOException");
		}
		catch (IOException e)
		{
			assertEquals("Incompatible OS: Linux", e.getMessage());
		}
	}

	@Test
	public void emptyRunContextFillsHeaderOnlyMessages()
	{
		// A message holding only its header row gets one all-null row sized to the two columns, so
		// its size goes from 1 to 2.
		Message[] empty = probe.formEmptyRunContext(probe.prepareReturnMessages());
		assertEquals(2, empty[0].getDataVector().size());
		assertArrayEquals(new Object[2], (Object[]) empty[0].getDataVector().get(1));

		Message[] full = probe.prepareReturnMessages();
		Object[] row = { "a", "b" };
		full[0].getDataVector().add(row);
		// With a data row already present, nothing is added and the same row object stays at index
		// 1.
		probe.formEmptyRunContext(full);
		assertEquals(2, full[0].getDataVector().size());
		assertSame(row, full[0].getDataVector().get(1));
	}
}
