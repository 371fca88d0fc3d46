/*
 * Reads the fixed file /etc/securetty and reports each meaningful line as one row of a
 * single-column table. executeV2 first builds one Message per table from getTables, each starting
 * with a header row of column names, then appends one row per line that is neither blank nor a "#"
 * comment after trimming. A missing or empty file logs a warning and still returns the header-only
 * messages. A failure to open or read the file, or any other exception, instead returns a single
 * error message and drops any rows already collected.
 */
package unix.multi;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;
import com.ibm.jacx.local.AbstractLocalCollector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Vector;

public class SecureTtyV1 extends AbstractLocalCollector {

    private static final int RELEASE = 3;
    private static final String[] TABLENAME = {"UNIX_SECURETTY_V1"};
    private static final String DESCRIPTION = "Description: Collects the list of terminals from the /etc/securetty file from which the root user can login.";

    /**
     * Indexed in step with TABLENAME: entry i lists the columns of table i, and executeV2 sizes
     * each data row from entry 0.
     */
    private static final CollectorTable.Column[][] TABLE_DEFINITION = {
        {
            new CollectorTable.Column("TTY_NAME", Types.VARCHAR, 100),
        }
    };

    private static final String[] COMPATIBLE_OS = {
        "Linux",
        "HP-UX"
    };

    private static final String DEFAULT_SECURETTY_LOCATION = "/etc/securetty";
    private static final String COMMENT_CHAR = "#";

    public String[] getCompatibleOS() {
        return COMPATIBLE_OS;
    }

    /**
     * Builds new table objects on every call; executeV2 reads its headers through this method, so
     * an override here also changes the header row.
     */
    public CollectorTable[] getTables() {
        CollectorTable[] tables = new CollectorTable[TABLENAME.length];
        for (int i = 0; i < TABLENAME.length; i++) {
            tables[i] = new CollectorTable(TABLENAME[i]);
            for (int j = 0; j < TABLE_DEFINITION[i].length; j++) {
                tables[i].addColumn(TABLE_DEFINITION[i][j]);
            }
        }
        return tables;
    }

    public int getReleaseNumber() {
        return RELEASE;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public Vector getParameters() {
        return new Vector();
    }

    public Message[] executeV2() {

        // open the file
        BufferedReader input = null;

        init();
        logCollectorEntryInformation();
        logMethodEntry("executeV2");
        // One message per table, each seeded with a header row, so even a run that finds no data
        // returns the column names.
        Message[] stats = new Message[TABLENAME.length];
        Vector[] columns = new Vector[TABLENAME.length];
        CollectorTable[] tables = getTables();
        for (int i = 0; i < TABLENAME.length; i++) {
            stats[i] = new Message(TABLENAME[i]);
            columns[i] = tables[i].getColumns();
            String[] headers = new String[columns[i].size()];
            for (int j = 0; j < columns[i].size(); j++) {
                headers[j] = ((CollectorTable.Column) columns[i].elementAt(j)).getName();
            }
            stats[i].getDataVector().addElement(headers);
        }
        try {
            boolean isEmpty = true;
            File securetty = new File(DEFAULT_SECURETTY_LOCATION);
            // A missing file counts as no data rather than an error: it logs a warning and returns
            // the header-only messages.
            if (securetty.exists() == false) {
                logDebug("HCVHC0011W" + "com.ibm.jac.msg.CollectorMessages"
                        + "File {0} does not exist. "
                        + Arrays.deepToString(new Object[]{DEFAULT_SECURETTY_LOCATION}));
                logMessage("HCVHC0011W", "com.ibm.jac.msg.CollectorMessages", "File {0} does not exist.", new Object[]{DEFAULT_SECURETTY_LOCATION});
                logMethodExit("executeV2");
                return stats;
            } else {
                try {
                    // FileReader can still throw FileNotFoundException after the exists check, for
                    // example when the path is a directory; that case returns a lone error message
                    // in place of stats.
                    input = new BufferedReader(new FileReader(DEFAULT_SECURETTY_LOCATION));
                } catch (FileNotFoundException fnfe) {
                    logError("HCVHC0001E " + "com.ibm.jac.msg.CollectorMessages"
                            + "An error occurred opening the file {0}. "
                            + Arrays.deepToString(new Object[]{DEFAULT_SECURETTY_LOCATION}));
                    logDebug(stackTraceToString(fnfe));
                    logMethodExit("executeV2");
                    return new Message[]{
                                errorMessage("HCVHC0001E",
                                "com.ibm.jac.msg.CollectorMessages",
                                "An error occurred opening the file {0}.",
                                new Object[]{DEFAULT_SECURETTY_LOCATION})
                            };
                }

                String line;
                while ((line = input.readLine()) != null) {
                    // Trimming comes before the comment test, so "  tty1  " is stored as "tty1"
                    // and "  # note" is skipped; text after a name is kept, so "tty1 # x" is
                    // stored whole.
                    line = line.trim();
                    if ((line.length() > 0) && (!line.startsWith(COMMENT_CHAR))) {
                        // The row is sized from the column count and only its first slot is
                        // filled; rows always go to table 0 because only one table is defined.
                        Object[] record = new Object[TABLE_DEFINITION[0].length];
                        record[0] = line;
                        isEmpty = false;
                        stats[0].getDataVector().addElement(record);
                    }
                }
                // isEmpty stays true when every line was blank or a comment; this only logs a
                // warning, and the header-only stats are still returned.
                if (isEmpty) {
                    logDebug("HCVHC0029W" + "com.ibm.jac.msg.CollectorMessages"
                            + "The file {0} exists but does not contain any valid data. "
                            + Arrays.deepToString(new Object[]{DEFAULT_SECURETTY_LOCATION}));

                    logMessage("HCVHC0029W", "com.ibm.jac.msg.CollectorMessages",
                            "The file {0} exists but does not contain any valid data.",
                            new Object[]{DEFAULT_SECURETTY_LOCATION});
                }

            }

        } catch (IOException e) {
            // A read failure partway through discards the rows read so far and returns one error
            // message.
            logDebug(stackTraceToString(e));
            logMethodExit("executeV2");
            return new Message[]{
                        errorMessage("HCVHC0002E",
                        "com.ibm.jac.msg.CollectorMessages",
                        "An error occurred reading the file "
                            + "{0}.",
                        new Object[]{DEFAULT_SECURETTY_LOCATION})};
        } catch (Exception e) {
            // Any other exception yields a generic error naming this class, the method and the
            // exception's class.
            logDebug(stackTraceToString(e));
            logMethodExit("executeV2");
            return new Message[]{ 
                        errorMessage(
                        "HCVHC0000E",
                        "com.ibm.jac.msg.CollectorMessages",
                        "The {0} collector encountered an exception in the {1} method." 
                        + " The following exception was not handled: {2}.",
                        new Object[]{
                            this.getClass().getName(),
                    "executeV2",
                    e.getClass().getName()})};
        } finally {
            // Runs on every exit path, including the early returns, so the reader is closed
            // whenever it was opened; errors from close are swallowed and do not replace the
            // result.
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
            }
        }


        logMethodExit("executeV2");
        return stats;
    }
}
