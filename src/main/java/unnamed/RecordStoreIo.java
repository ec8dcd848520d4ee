/*
 * Wraps MIDP RecordStore so that each numbered resource lives in its own store, named from a fixed
 * prefix and the id. Each call opens the store, does one operation and closes it again. Exceptions
 * are swallowed and reported as false, zero records or null.
 */
package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final class RecordStoreIo {
    private static String storeName(int id) {
        return new StringBuffer().append(String.valueOf("GLU_LT")).append("_").append(String.valueOf(id)).toString();
    }

    /**
     * Returns false when the store does not exist, because opening without create throws and count
     * stays 0.
     */
    public static boolean hasRecord(int id) {
        RecordStore rs = null;
        int count = 0;
        try {
            rs = RecordStore.openRecordStore(storeName(id), false);
            count = rs.getNumRecords();
        } catch (Exception e) {
        }
        closeStore(rs);
        if (count != 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when the store or the record is missing.
     */
    public static byte[] readRecord(int id, int recordId) {
        RecordStore rs = null;
        byte[] data = null;
        try {
            rs = RecordStore.openRecordStore(storeName(id), false);
            data = rs.getRecord(recordId);
        } catch (Exception e) {
        }
        closeStore(rs);
        return data;
    }

    /**
     * Creates the store on demand. A missing record is added instead, and that counts as success
     * only if the new record id equals recordId. Writing record 1 to a fresh store succeeds,
     * because RecordStore numbers records from 1.
     */
    public static boolean writeRecord(int id, int recordId, byte[] bytes) {
        boolean ok = false;
        RecordStore rs = null;
        String name = storeName(id);
        try {
            try {
                rs = RecordStore.openRecordStore(name, false);
            } catch (Exception e) {
                closeStore(rs);
                rs = RecordStore.openRecordStore(name, true);
            }
            try {
                rs.setRecord(recordId, bytes, 0, bytes.length);
                ok = true;
            } catch (InvalidRecordIDException e) {
                ok = rs.addRecord(bytes, 0, bytes.length) == recordId;
            }
        } catch (Exception e) {
        }
        closeStore(rs);
        return ok;
    }

    private static void closeStore(RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}
