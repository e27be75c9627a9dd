package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import main.BTB;

/**
 * One record store of stored stages. The store is opened on first use and again after close, so
 * the list keeps working after StageCanvas closes it following a save. List positions are the
 * records in id order, as loadAll returns them.
 */
public final class RmsStore {

    private final String name;
    private RecordStore store = null;
    // Record ids of the list from the last loadAll, by list position.
    private ObjectArray ids = new ObjectArray();

    public RmsStore(String name) {
        this.name = name;
    }

    private RecordStore open() throws RecordStoreException {
        if (store == null) {
            store = RecordStore.openRecordStore(name, true);
        }
        return store;
    }

    /**
     * Every record as a byte[], in id order; empty when the store holds none or cannot be opened.
     */
    public ObjectArray loadAll() {
        ObjectArray records = new ObjectArray();
        ids = new ObjectArray();
        try {
            RecordStore rs = open();
            for (int id = 1; id < rs.getNextRecordID(); ++id) {
                try {
                    records.add(rs.getRecord(id));
                    ids.add(new Integer(id));
                } catch (InvalidRecordIDException e) {
                    // A deleted record leaves a gap in the ids.
                }
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        return records;
    }

    public boolean addRecord(byte[] data) {
        try {
            open().addRecord(data, 0, data.length);
            return true;
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes the record at this position of the list loadAll last returned.
     */
    public void deleteRecord(int index) {
        try {
            open().deleteRecord(((Integer) ids.get(index)).intValue());
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        store = null;
    }

    /**
     * Makes stored stage index the level to play: its body (the editor slot layout) is read into
     * the UiUtil level tables the same way an editor slot is loaded; it has no joints.
     */
    public static void selectRecord(int index) {
        try {
            ScoreStore.readSlot(new DataInputStream(new ByteArrayInputStream(BTB.instance.bc.stageCanvas.stageBodies[index])));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
