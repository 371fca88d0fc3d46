/*
 * Base behaviour for collectors: sets up log4j logging, checks that the OS is supported, reads and
 * checks input parameters, builds result messages from the tables that getTables() describes, and
 * turns exceptions into error messages. Logging is set up from a per-class properties file under
 * user.dir/scripts/<class name>/config. start() sets a flag, and init() configures logging only
 * while that flag is set, then builds one header-only Message per table. The static log is shared
 * by every instance and is set only by init(), so the logging helpers and every logError variant
 * rely on init() having run first.
 */
package com.ibm.jacx;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.JACException;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.apache.log4j.PropertyConfigurator;

/**
 * Base class for collectors implementing the Collector Template functionality...
 *
 */
public abstract class AbstractCollector extends CollectorV2
{
	public static final String LOG_FILE_NAME = "Log4j.properties";
	public static final String MSG_LOG4J_INIT_SUCCESS = "Log4J has been successfully initialized.";
	public static final String MSG_INCOMPATIBLE_OS = "Incompatible OS: ";
	public static String EXCEPTION_MSG = "Exception during collector instance execution:";
	public static final String MSG_START_EXEC = "starting execution";
	public static final String MSG_END_EXEC = "ending execution";
	public static final String MSG_EXECUTION_ERROR = "Execution of collector instance has failed: ";
	
	/** the release being managed by this collector - default is 1 */
	private int RELEASE = 1;

	/** enumeration of compatible OSes */
	private static final HashMap OS = new HashMap(); 

	public static final String USR_DIR = "user.dir";
	/**
	 * Read once when the class loads, so a later change to user.dir does not move the path that
	 * initLog4j() uses to find the logging config.
	 */
	public static final String SYSTEM_USR_DIR = System.getProperty(USR_DIR);				
	public static final String OS_NAME_KEY = "os.name";				
	/**
	 * Captured once when the class loads and used as the exact lookup key into the OS table, so
	 * the full reported name must match an entry for the OS to be recognised.
	 */
	public static final String OS_NAME = System.getProperty(OS_NAME_KEY);				
	public static final String HOST_NAME = "host.name";
	public static final String DIR_CONFIG = "config"; 
	public static final String DIR_SCRIPTS = "scripts"; 
	public static final String FILE_SEPARATOR = "file.separator";
    public static final String SYSTEM_FILE_SEPARATOR = System.getProperty(FILE_SEPARATOR);	
    public static final String STRING_DELIMITER = System.getProperty("line.separator");
	public static final String ASTERISK = "*";
	public static final String DOT = ".";
	public static final String EMPTY = "";
	public static final String SPACE = " ";
	public static final String HASH = "#";
	public static final String DOLAR = "$";
	public static final String SLASH = "/";
	public static final String COLON = ":";
    public static final String PERCENT = "%";
    public static final String SEMICOLON = ";";
    public static final String DASH = "-";
    public static final String UNDERSCORE = "_";
	public static final String COMMA = ",";
	public static final String BACKSLASH = "\\";
	public static final String QUOTE = "'";
	public static final String DQUOTE = "\"";
	public static final String RIGHT_PARENTHESIS = ")";
	public static final String IP_ADDRESS = "IP_ADDRESS";
	
	public static final String NEW_LINE = "\n";
	public static final String PIPE = "|";
	public static final String EQUAL = "=";
	public static final String QUIT = "quit";
	public static final String TRUE = "true";
	public static final String FALSE = "false";
	public static final String NOT_NULL = "not null";
	
	/** Sun Solaris operating system name */
	protected static final String OS_SOLARIS = "SunOS";
	/** IBM AIX operating system name */
	protected static final String OS_AIX = "AIX";	
	/** Linux operating system name */
	protected static final String OS_LINUX = "Linux";
	/** Windows operating system name */
	protected static final String OS_WIN = "Windows";
	/** Windows NT operating system name */
	protected static final String OS_WINNT = "Windows NT";	
	/** Windows 2000 operating system name */
	protected static final String OS_W2K = "Windows 2000";	
	/** Windows XP operating system name */
	protected static final String OS_WINXP = "Windows XP";		 

	/** Return/error message constants **/
	protected static final String RELEASE_MSG = " Release: ";
	protected static final String HOSTNAME_MSG = " Hostname: ";
	protected static final String OS_MSG = " OS: ";
	protected static final String ERROR_MSG = "Error ";
	protected static final String EXECUTE_METHOD_NAME = "executeV2() - ";
	protected static final String INTERNAL_EXECUTE = "internalExecute()";	
	protected static final String CUT_TEXT_FLD = "cutTextFld";
	protected static final String INIT_METHOD_NAME = "init()";
	protected static final String DASH_MSG = " - ";

	/** Generic message IDs */
	protected static final String HCVHC0000E = "HCVHC0000E";
	protected static final String HCVHC0008E = "HCVHC0008E";
	protected static final String HCVHC0010E = "HCVHC0010E";
	
	/** the collector name */
	protected final String COLLECTOR_NAME = this.getClass().getName();
	/** common message catalogue */
	protected static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";  
	
	/** logger */
	protected static Logger log; 
	
	/** message map for all error messages */
	protected static final Map messages = new Hashtable();
	
    /** relative path of this collector's config directory */
    protected String configDir;
    /** flag to indicate that init() of current instance has not been executed */
    protected boolean isNotInitialized = true;
	
	/**
	 * Each supported OS name maps to itself, so OS.get(OS_NAME) returns the name only on an exact
	 * match; the bare "Windows" constant is not added. Only HCVHC0000E gets text here, so
	 * HCVHC0008E and HCVHC0010E resolve to empty text in getLocalizedException.
	 */
	static
    {
        OS.put(OS_SOLARIS, OS_SOLARIS);
        OS.put(OS_AIX, OS_AIX);
        OS.put(OS_LINUX, OS_LINUX);
        OS.put(OS_W2K, OS_W2K);
        OS.put(OS_WINNT, OS_WINNT);
        OS.put(OS_WINXP, OS_WINXP);
        
	    messages.put(HCVHC0000E, "The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}");
	 
    }     
	public void start()	throws JACException 
	{
		// Setting the flag again makes the next init() redo the logging setup for this instance.
		isNotInitialized = true;
	}
	
	/** 
	 * Configure logging capability for this collector.
	 */
	private void initLog4j() 
	{
		// For a class named com.x.Foo on a system using "/", this gives
		// "/scripts/com.x.Foo/config/"; it is stored in a field so other code can find the same
		// directory.
		configDir = SYSTEM_FILE_SEPARATOR+DIR_SCRIPTS+SYSTEM_FILE_SEPARATOR+ this.getClass().getName()+SYSTEM_FILE_SEPARATOR+DIR_CONFIG+SYSTEM_FILE_SEPARATOR;
		String absoluteFilePath =  SYSTEM_USR_DIR + configDir + LOG_FILE_NAME;
		File file = new File( absoluteFilePath );		
		if (file.exists())
		{
		    try
			{
		    	// host.name is set as a system property before configure() reads the file, so
		    	// log4j can substitute ${host.name} into values such as a log file name.
		    	setLog4jEnv();
		        PropertyConfigurator.configure(absoluteFilePath);
			}
		    catch (Throwable e) 
			{
			    e.printStackTrace();
			}
		    
			// change the logging level to debug if the collector. debug propery is set to true
			if (TRUE.equalsIgnoreCase(System.getProperty("collector.debug", FALSE))) 
			{
			    // The root logger and every logger that already exists are raised to DEBUG when
			    // -Dcollector.debug=true, whatever the properties file set.
			    Logger .getRootLogger().setLevel(Level.DEBUG);
		
			    // change the loggin level for all loggers to DEBUG
			    Enumeration currentLoggers = LogManager.getCurrentLoggers();
				Logger configuredLoger;
			    if(currentLoggers != null) 
				{
			        while (currentLoggers.hasMoreElements())
					{
				        configuredLoger = (Logger) currentLoggers.nextElement();
				        configuredLoger.setLevel(Level.DEBUG);
				    }
			    }
		    }
		    // log is static, so every instance shares the logger named after whichever collector
		    // class initialized last.
		    log = Logger.getLogger(this.getClass().getName());  			    
	        log.info(MSG_LOG4J_INIT_SUCCESS);
	        if (log.isDebugEnabled())
				log.debug(MSG_LOG4J_INIT_SUCCESS);
		}
		else
		    log = Logger.getLogger(this.getClass().getName());
	}
	
	/** 
	 * Set log4j parameter 
	 */
	private void setLog4jEnv() throws UnknownHostException
	{
	    // Keeps only the first label of the host name: "host1.lab.local" becomes "host1", and a
	    // name with no dot is kept whole.
	    int idx = -1;
	    InetAddress addr = InetAddress.getLocalHost();
	    String hostname = addr.getHostName() ;
	    if ((idx = hostname.indexOf(DOT)) > -1)
	    {
	        hostname = hostname.substring(0, idx);
	    }
	    System.setProperty(HOST_NAME, hostname); 
	}	
	
    /**
     * Get the name of the OS. 
     * @return String - the operating system
     * @throws IOException
     */   
    protected String getOsName() throws IOException {
    	boolean isIncompatible = true;
		// An unlisted name such as "Mac OS X" yields null, which matches no element of
		// getCompatibleOS(), so the method throws "Incompatible OS: null".
		String os = (String)(OS.get(OS_NAME));
		String[] compatible = getCompatibleOS();
		for (int i = 0; i < compatible.length; i++) 
		{
			if (compatible[i].equals(os)) 
			{
				isIncompatible = false;
				break;
			}		
		}
		if (isIncompatible) 
		    throw new IOException(MSG_INCOMPATIBLE_OS + os);
		return os;		
    }	
        
	/* (non-Javadoc)
	 * @see com.ibm.jac.Collector#getReleaseNumber()
	 */
	public int getReleaseNumber()
	{
		return RELEASE;
	}		

	/* (non-Javadoc)
	 * @see com.ibm.jac.Collector#getParameters()
	 */
	public Vector getParameters()
	{
		// Returns a new, empty Vector on each call, so by default a collector declares no
		// parameters.
		return new Vector();
	}	
	
	/**
	 * Utility method to initialize. Should not be overridden without also overriding
	 * prepareReturnMessages().
	 * @see com.ibm.jac.Collector#init()
	 */
	protected Message[] init()
	{
	    // Logging is set up only while the flag is set; the log.isDebugEnabled() call below needs
	    // log to have been set by an earlier initLog4j().
	    if (isNotInitialized)
		    initLog4j();
		
		if (log.isDebugEnabled())
		{ 
		    log.debug(COLLECTOR_NAME + RELEASE_MSG + this.getReleaseNumber());
			try
			{
			    log.debug(OS_MSG + OS_NAME);
			    log.debug(HOSTNAME_MSG + InetAddress.getLocalHost().getHostName());
			}
			catch (UnknownHostException e)
			{
			    log.debug("Can't get hostname.");
			}
		}

		logMethodEntry(INIT_METHOD_NAME);
		
		// The returned array holds one Message per table, each with a single row of column names;
		// formEmptyRunContext() tests for that one-row shape.
		Message message[] = prepareReturnMessages();
		
		logMethodExit(INIT_METHOD_NAME);
		return message;
	}
	
	// accessor for log
	public static Logger getLog()
	{
		return log;
	}
	
	/**
	 * Reads a single-valued parameter; returns null if it is not set.
	 */
	protected String readSimpleParameter(String paramName) throws LocalizedException
	{
		return readSimpleParameter(paramName, null);
	}
	
	/**
	 * Reads a single-valued parameter; returns the given default value if it is not set.
	 */
	protected String readSimpleParameter(String paramName, String value) throws LocalizedException
	{
		// necessary=false means an unset parameter returns the default; simple=true means two or
		// more values throw HCVHC0010E.
		Vector param = readParameter(paramName, false, true);
		return (param.isEmpty()?value:(String)param.firstElement());
	}

	protected Vector readParameter(String paramName, boolean necessary, boolean simple) throws LocalizedException
	{
		Vector param = getParameterValues(paramName);
		// Null and blank entries are dropped before trimming, so trim() never sees null and the
		// size check counts only real values; for example [" a ", ""] becomes ["a"], size 1.
		removeNullOrEmptyValues(param);
		
		for (ListIterator it=param.listIterator(); it.hasNext(); ) {
			String curParam = (String)it.next();
			it.set(curParam.trim());
		}
		
		switch (param.size()) {
			case 0:
				if (necessary) throw getLocalizedException(HCVHC0008E, paramName);
				break; // empty param.. 
			case 1: 
				// it is ok:
				break; 
			default:
				// With simple=false, several values are allowed and the method falls through to
				// return the whole trimmed list.
				if (simple) throw getLocalizedException(HCVHC0010E, paramName);
		}
		return param;
	}
	
	protected Message[] prepareReturnMessages()
	{
		Message returnMessages[] = null;
		
		CollectorTable tables[] = getTables();
		
		// Entries in the result array line up by index with the entries of getTables().
		returnMessages = new Message[tables.length];
		Vector columns[] = null;
		String columnNames[] = null;
		
		for (int i=0; i<tables.length; i++)
		{
			returnMessages[i] = new Message(tables[i].getTableName());
			// A new array is built on each pass and only slot i is filled and read, so just the
			// current table's columns are used.
			columns = new Vector[tables.length];
			columns[i] = tables[i].getColumns();
			
			columnNames = new String[columns[i].size()];
			
			for (int j=0; j<columns[i].size(); j++)
			{
				columnNames[j] = ((CollectorTable.Column)columns[i].elementAt(j)).getName();
			}
			// The column-name array is always the first row of the data vector.
			returnMessages[i].getDataVector().addElement(columnNames);			
		}
		return returnMessages;
	}

    /**
     * Helper method to initialize an empty run context of correct dimension
     */
    protected Message[] formEmptyRunContext(Message[] theMessages)
    {
        // Assumes theMessages lines up by index with getTables(): a message holding only its
        // header row gets one row of nulls sized to that table's column count. For example, a
        // 3-column table with only a header gains an Object[3] of nulls.
        CollectorTable[] tables = getTables();
        for (int i=0; i<theMessages.length; i++) 
        {
            if (theMessages[i].getDataVector().size() == 1) 
            {
                Object[] row = new Object[tables[i].getColumns().size()];
                theMessages[i].getDataVector().add(row);
            }
        }
        return theMessages;
    }	
	
	/**
	 * Utility function to remove null or blank string elements from a List, for the
	 * purpose of normalizing the handling of the input parameters.
	 */
	protected void removeNullOrEmptyValues(List theValues)
	{
		// Removing through the iterator lets entries be dropped during the loop; each element is
		// cast to String, so a non-String element raises ClassCastException.
		Iterator it = theValues.iterator();
		
		while (it.hasNext())
		{
			String param = (String)it.next();
			
			if (param == null || param.trim().length() == 0)
				it.remove();
		}
	}
	
	protected void logMethodEntry(String aMethodName) {
		// The debug line is written only after entry(...) returns, and only when debug is enabled
		// for the shared logger.
		entry(this, aMethodName);
		if (log.isDebugEnabled())
		    log.debug(aMethodName + DASH_MSG + MSG_START_EXEC);
	}
	
	protected void logMethodExit(String aMethodName) {
		exit(this, aMethodName);
		if (log.isDebugEnabled())
		    log.debug(aMethodName + DASH_MSG + MSG_END_EXEC);
	}	
	
	/**
	 * These four helpers check the level before logging; each one needs log to have been set by
	 * init().
	 */
	public void logDebug(String msg)
    {
        if (log.isDebugEnabled())
            log.debug(msg);
    }
    public void logInfo(String msg)
    {
        if (log.isInfoEnabled())
            log.info(msg);
    }
    
    public void logError(String msg)
    {
        if (log.isEnabledFor(Priority.ERROR))
            log.error(msg);
    }
    
    public void logWarn(String msg) 
    {
        if (log.isEnabledFor(Priority.WARN))
            log.warn(msg);
    }

	/**
	 * Helper method to convert a stacktrace to string
	 */
	public String stackTraceToString(Throwable e)
	{
		// Gives the same text that printStackTrace writes, with its trailing line separator, for
		// use in log lines or messages.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		return sw.toString();
	}
	
    public void logCollectorEntryInformation()
    {
        // basic information
        logDebug("General runtime information: ");
        logDebug("\tJava vendor: " + System.getProperty("java.vendor"));
        logDebug("\tJava version: " + System.getProperty("java.version"));
        logDebug("\tOS name: " + System.getProperty("os.name"));
        logDebug("\tOS arch: " + System.getProperty("os.arch"));
        logDebug("\tOS vers: " + System.getProperty("os.version"));
        logDebug("\tUser name: " + System.getProperty("user.name"));
         
    }    
    	
	/**
	 * Writes the full stack trace at DEBUG level only; any failure while writing it is ignored.
	 */
	private void logException(Exception anException) 
	{
		StringWriter sw = new StringWriter();		
		PrintWriter pw = null;
		try
		{
			pw = new PrintWriter(sw);
			anException.printStackTrace(pw);		
			if (log.isDebugEnabled())
				log.debug(sw.toString());
			pw.close();
		}
		catch (Exception e) {}	
	}
	
	private Message[] getErrorMessage(LocalizedException e)
	{
		Message message[] = null;
		String text = EMPTY;
		// The key picks the template; the parameters stored in the exception fill its {n}
		// placeholders.
		String aMessageID = e.getMessageKey();		
		Object theParams[] = e.getMessageParameters();
		if (messages.containsKey(aMessageID))
		{
			text = (String)messages.get(aMessageID);
			// Formatting runs only when the template has a placeholder. For example, HCVHC0000E
			// with (com.x.Foo, "executeV2() - ", java.lang.NullPointerException) gives "Error
			// HCVHC0000E: The com.x.Foo collector encountered an exception in the executeV2() -
			// method...".
			if (text.indexOf("{") != -1)
				text = MessageFormat.format(text, theParams);

			message = new Message[] { errorMessage(ERROR_MSG + aMessageID + COLON + SPACE + text) };			
		}
        // The error is logged even when the ID has no template; in that case the text is empty and
        // the method returns null.
        log.error(MSG_EXECUTION_ERROR + aMessageID + SPACE + text);
        return message;		
	}
	
	protected void logException(Exception anException, String aMethodName) 
	{
		// stackTrace(...) is called first; the log output below is written only when ERROR is
		// enabled.
		stackTrace(anException, this, aMethodName);		
		if (log.isEnabledFor(Priority.ERROR))
		{
			log.error(EXCEPTION_MSG + anException);
			
			StringWriter sw = new StringWriter();
			
			PrintWriter pw = null;
			try
			{
				pw = new PrintWriter(sw);
				anException.printStackTrace(pw);
				log.error(sw.toString());
				pw.close();
			}
			catch (Exception e) {}	
		}
	}
	

	
	protected Message[] logError(String messageID, Object theParams[])
	{
		String text = EMPTY;		
		Message message[] = null;
		
		// A known ID returns its formatted text after the ID; an unknown ID returns a message with
		// the bare ID. Both cases are logged at INFO, not ERROR.
		if ( messages.containsKey(messageID))
		{
			text = (String)messages.get(messageID);			
			if (text.indexOf("{") != -1)
				text = MessageFormat.format(text, theParams);

			message = new Message[]{ errorMessage(messageID + SPACE +text) };			
			log.info(messageID + SPACE +text);
		}
		else
		{
		    log.info(messageID);
		    message = new Message[]{ errorMessage(messageID) };			
		}
		
		return message;
	}	
	
	protected Message[] logError(LocalizedException e)
	{
	    // The stack trace is logged only at debug level; the error message is built either way.
	    if (log.isDebugEnabled())
			logException(e);

        return getErrorMessage(e);
	}
	
	protected Message[] logError(Exception e)
	{
	    if (log.isDebugEnabled())
			logException(e);
	    
		// Any exception becomes HCVHC0000E, naming the collector, "executeV2() - " and the
		// exception's class name; the exception's own message is not included.
		return getErrorMessage(getLocalizedException(HCVHC0000E, new Object[] { COLLECTOR_NAME, EXECUTE_METHOD_NAME, e.getClass().getName() }));
	}
	
	
	private static LocalizedException getLocalizedException(String aMessageID, Object params[])
	{
		String message = (String)messages.get(aMessageID);
		// An ID with no template in the messages map gets empty default text, with the catalogue
		// name passed so the text can be looked up elsewhere.
		return new LocalizedException(aMessageID, COMMON_MESSAGE_CATALOG, (message!=null?message:EMPTY), params);
	}
	
	protected static LocalizedException getLocalizedException(String aMessageID)
	{
		// These overloads only wrap zero to three arguments into the parameter array for the
		// private factory.
		return getLocalizedException(aMessageID, new Object[] { });
	}
	
	protected static LocalizedException getLocalizedException(String aMessageID, Object param)
	{
		return getLocalizedException(aMessageID, new Object[] { param });
	}

	protected static LocalizedException getLocalizedException(String aMessageID, Object param1, Object param2)
	{
		return getLocalizedException(aMessageID, new Object[] { param1, param2 });
	}

	protected static LocalizedException getLocalizedException(String aMessageID, Object param1, Object param2, Object param3)
	{
		return getLocalizedException(aMessageID, new Object[] { param1, param2, param3 });
	}
	
}
