package unix.multi;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

/** Test subclass. **/
public class SecureTtyV1test extends SecureTtyV1 {
        
    /**
     * Built once in the constructor, in the same order as the parent's tables.
     */
    private String[] tableNames;

    /**
     * Modify the table name by replacing the V of the last "_V" with T.
     * If the name does not contain "_V", replace its first character
     * with "$".
     *
     * @param  tableName  the table name to modify
     * @return    the modified table name.
     */
    private String modifyTableName(String tableName) {
        // For "UNIX_SECURETTY_V1", idx points at "_", so the result is "UNIX_SECURETTY_T1". A name
        // without "_V", such as "ABC", becomes "$BC". An empty name throws.
        int idx = tableName.lastIndexOf("_V");
        if (idx == -1) {
            return "$" + tableName.substring(1);
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append(tableName.substring(0, idx + 1));
            sb.append("T");
            sb.append(tableName.substring(idx + 2));
            return sb.toString();
        }
    }

    public SecureTtyV1test() {
        // This calls super.getTables() because the overriding getTables reads tableNames, which is
        // not yet set at this point.
        CollectorV2.CollectorTable[] stockTables = super.getTables();
        tableNames = new String[stockTables.length];
        for (int i = 0; i < stockTables.length; i++) {
            tableNames[i] = modifyTableName(stockTables[i].getTableName());
        }
    }
   

    public CollectorV2.CollectorTable[] getTables() {
        CollectorV2.CollectorTable[] stockTables = super.getTables();
        CollectorV2.CollectorTable[] newTables = new CollectorV2.CollectorTable[stockTables.length];
        for (int i = 0; i < newTables.length; i++) {
            newTables[i] = new CollectorV2.CollectorTable(tableNames[i]);
            for (int j = 0; j < stockTables[i].getColumns().size(); j++) {
                // The parent's column objects are reused in the same order.
                newTables[i].addColumn((CollectorV2.CollectorTable.Column) stockTables[i].getColumns().get(j));
            }
        }
        return newTables;
    }

    public Message[] executeV2() {
        Message[] stockMessages = super.executeV2();
        for (int i = 0; i < stockMessages.length; i++) {
            // Error messages keep their table name. The others are renamed by position, matching
            // tableNames by index.
            if (!stockMessages[i].getTable().equals("ERROR_LOG")) {
                stockMessages[i].setTable(tableNames[i]);
            }
        }
        return stockMessages;
    }
}
