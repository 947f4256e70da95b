package com.fp;

import javax.microedition.rms.RecordStore;

/**
 * A list of strings kept in one RMS record store, one record each, in order.
 */
public class PersistentStore {

    private String name;

    public PersistentStore(String name) {
        this.name = name;
    }

    public void save(String[] data) throws Exception {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
            // nothing saved yet
        }
        RecordStore rs = RecordStore.openRecordStore(name, true);
        for (int i = 0; i < data.length; i++) {
            byte[] b = data[i].getBytes("UTF-8");
            rs.addRecord(b, 0, b.length);
        }
        rs.closeRecordStore();
    }

    /**
     * Returns the saved strings, none when nothing was saved.
     */
    public String[] load() throws Exception {
        RecordStore rs = RecordStore.openRecordStore(name, true);
        String[] data = new String[rs.getNumRecords()];
        for (int i = 0; i < data.length; i++) {
            data[i] = new String(rs.getRecord(i + 1), "UTF-8");
        }
        rs.closeRecordStore();
        return data;
    }
}
