/*
 * Runs SecureTtyV1 and its test variant against the real /etc/securetty, which each test writes
 * itself, and checks the rows, table names and error messages they return. Before each test any
 * existing file is saved and removed, and afterwards it is put back. The tests therefore need
 * write access to /etc.
 */
package unix.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.Message;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Runs the collectors as the host does, against a /etc/securetty written by each test. */
public class SecureTtyCollectorTest {

    private static final Path SECURETTY = Paths.get("/etc/securetty");
    private byte[] saved;

    @Before
    public void saveSecuretty() throws Exception {
        // saved stays null when no file existed, so restoreSecuretty then leaves the path absent.
        saved = Files.exists(SECURETTY) ? Files.readAllBytes(SECURETTY) : null;
        Files.deleteIfExists(SECURETTY);
    }

    @After
    public void restoreSecuretty() throws Exception {
        // Also removes a directory or symlink a test left at the path; deleteIfExists removes a
        // directory only when it is empty, as these are.
        Files.deleteIfExists(SECURETTY);
        if (saved != null) {
            Files.write(SECURETTY, saved);
        }
    }

    /**
     * Takes cell 0 of every row, header included, so each expected list starts with the column
     * name TTY_NAME.
     */
    private static List firstColumn(Message message) {
        List values = new ArrayList();
        for (Object row : message.getDataVector()) {
            values.add(((Object[]) row)[0]);
        }
        return values;
    }

    private static void assertError(Message[] messages, String id) {
        assertEquals(1, messages.length);
        assertEquals("ERROR_LOG", messages[0].getTable());
        String text = (String) ((Object[]) messages[0].getDataVector().get(0))[0];
        // The text doubles as the failure message, so a failed check shows what the collector
        // produced.
        assertTrue(text, text.startsWith(id) && text.contains("/etc/securetty"));
    }

    @Test
    public void collectsEachTerminalLine() throws Exception {
        // Of these six lines, the empty line and both comment lines, indented or not, are dropped,
        // and "  tty1  " is trimmed to tty1. "tty2 # trailing" is kept whole, because a # counts
        // only at the start of a trimmed line.
        Files.write(SECURETTY, "console\n\n# comment\n  # indented\n  tty1  \ntty2 # trailing\n".getBytes());
        Message[] messages = new SecureTtyV1().executeV2();
        assertEquals(1, messages.length);
        assertEquals("UNIX_SECURETTY_V1", messages[0].getTable());
        assertEquals(Arrays.asList("TTY_NAME", "console", "tty1", "tty2 # trailing"), firstColumn(messages[0]));
    }

    @Test
    public void missingOrCommentOnlyFileGivesHeaderAlone() throws Exception {
        // First with no file at all, then with only blank and comment lines; both give the header
        // row alone.
        assertEquals(Arrays.asList("TTY_NAME"), firstColumn(new SecureTtyV1().executeV2()[0]));
        Files.write(SECURETTY, "\n# comment\n   \n".getBytes());
        assertEquals(Arrays.asList("TTY_NAME"), firstColumn(new SecureTtyV1().executeV2()[0]));
    }

    @Test
    public void unopenableAndUnreadableFilesGiveErrors() throws Exception {
        // A directory at the path cannot be opened as a file, which must give HCVHC0001E.
        Files.createDirectory(SECURETTY);
        assertError(new SecureTtyV1().executeV2(), "HCVHC0001E");
        Files.delete(SECURETTY);
        // The link target opens but reading it fails, which must give HCVHC0002E rather than the
        // open error.
        Files.createSymbolicLink(SECURETTY, Paths.get("/proc/self/mem"));
        assertError(new SecureTtyV1().executeV2(), "HCVHC0002E");
    }

    @Test
    public void testVariantRenamesTablesButNotErrors() throws Exception {
        Files.write(SECURETTY, "console\ntty1\n".getBytes());
        // The test variant names its table UNIX_SECURETTY_T1 and returns the same rows, while its
        // errors keep ERROR_LOG and the same id.
        Message[] messages = new SecureTtyV1test().executeV2();
        assertEquals("UNIX_SECURETTY_T1", messages[0].getTable());
        assertEquals(Arrays.asList("TTY_NAME", "console", "tty1"), firstColumn(messages[0]));
        Files.delete(SECURETTY);
        Files.createDirectory(SECURETTY);
        assertError(new SecureTtyV1test().executeV2(), "HCVHC0001E");
    }
}
