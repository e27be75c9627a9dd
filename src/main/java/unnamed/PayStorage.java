/*
 * Keeps byte records in the MIDP record store named "pay", opening and closing the store around
 * each operation. The constructor appends four zero-filled records of 6, 1, 2 and 1 bytes.
 * writeRecord replaces a record's bytes by id, and readRecord returns them. Record-store
 * exceptions are caught and printed, so a failed read shows up to callers only as null.
 */
package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class PayStorage {
	/**
	 * Each method reassigns this field and closes it in finally, so between calls it refers to a
	 * closed store.
	 */
	public RecordStore store=null;

	public PayStorage() {
		initRecords();
	}

	private void initRecords() {
		try {
			// Passing true creates the store if it does not exist.
			store=RecordStore.openRecordStore("pay", true);

			byte find[];
			new ObjectArray();
			
			// In a newly created store these four records receive ids 1 through 4 in this order.
			find=new byte[]{0,0,0,0,0,0};
			store.addRecord(find, 0, find.length);
			
			find=new byte[]{0};
			store.addRecord(find, 0, find.length);
			
			find=new byte[]{0,0};
			store.addRecord(find, 0, find.length);
			
			find=new byte[]{0};
			store.addRecord(find, 0, find.length);
			
		}catch(RecordStoreNotOpenException e){
			e.printStackTrace();
		}catch(RecordStoreException e){
			e.printStackTrace();
		}finally {
			try {
				if(store!=null)
					store.closeRecordStore();
			}catch(RecordStoreNotOpenException e){
				e.printStackTrace();
			}catch(RecordStoreException e){
				e.printStackTrace();
			}
		}
	}
	
	public final void writeRecord(int id,byte wirte[]){
		try {
			store=RecordStore.openRecordStore("pay", true);
			// An id with no record raises InvalidRecordIDException, which is printed, and nothing
			// is written.
			store.setRecord(id, wirte, 0, wirte.length);
		}catch(RecordStoreNotOpenException e){
			e.printStackTrace();
		}catch(InvalidRecordIDException e){
			e.printStackTrace();
		}catch(RecordStoreException e){
			e.printStackTrace();
		}finally {
			try {
				if(store!=null)
					store.closeRecordStore();
			}catch(RecordStoreNotOpenException e){
				e.printStackTrace();
			}catch(RecordStoreException e){
				e.printStackTrace();
			}
		}
	}

	public final byte[] readRecord(int id){
		// This stays null when opening or getRecord fails, and that null is returned.
		byte record[]=null;
		try {
			store=RecordStore.openRecordStore("pay", true);
			record=store.getRecord(id);
			for (int i = 0; i <record.length; i++) {
				System.out.println(record[i]);
			}
		}catch(RecordStoreNotOpenException e){
			e.printStackTrace();
		}catch(InvalidRecordIDException e){
			e.printStackTrace();
		}catch(RecordStoreException e){
			e.printStackTrace();
		}finally {
			try {
				if(store!=null)
					store.closeRecordStore();
			}catch(RecordStoreNotOpenException e){
				e.printStackTrace();
			}catch(RecordStoreException e){
				e.printStackTrace();
			}
		}
		return record;
	}
}
