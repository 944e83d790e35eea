/*
 * Keeps game progress in a MIDP record store through two fixed record IDs: record 1 holds eight
 * ints and record 2 holds 2550 raw bytes. The constructor seeds both records when the store cannot
 * be opened. Each save or load call then opens the store, replaces or reads one whole record
 * through an in-memory data stream, and closes it. On an exception the call prints a line and
 * closeAfterError closes the store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class LevelStore {
    private RecordStore recordStore;
    
	private byte lastValue;
	private byte lastFlag;
	private DataOutputStream dataOut;
	private ByteArrayOutputStream bufferOut;
	private DataInputStream dataIn;
	private ByteArrayInputStream bufferIn;
    

    private String storeName = "game77";
    
    /** Creates the store on first run.
     * Record 1: 8 ints (level and unlock bits, then 7 ranks).
     * Record 2: 2550 bytes of board marks.
     */
    public LevelStore(){
    	try {
    	// A missing store makes this open throw, and that exception, not a null result, leads to
    	// the seeding code.
    	recordStore = RecordStore.openRecordStore(storeName, false);
       if (recordStore != null)	{
			recordStore.closeRecordStore();
		}
			} catch (Exception e) {
		// the store does not exist yet: create it with default records
		ByteArrayOutputStream bufferOut = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(bufferOut);
		
		try {
			recordStore = RecordStore.openRecordStore(storeName, true);
			
		   // A new store gives its first record ID 1: level word 1 and seven zero ranks, 32 bytes
		   // in all.
		   dataOut.writeInt(1);
		
		for (int i = 0; i < 7; i++)	{
			dataOut.writeInt(0);
		}
	
	byte[] temp = bufferOut.toByteArray();
	
		recordStore.addRecord(temp, 0, temp.length);
	// Without the reset, record 2 would also hold record 1's 32 bytes and be 2582 bytes long.
	bufferOut.reset();
	
	dataOut.flush();

	lastFlag = 0;
	for (int i = 0; i < 2550; i++){
		dataOut.writeByte(0);
	}
	
	byte[] temp2 = bufferOut.toByteArray();
	
		recordStore.addRecord(temp2, 0, temp2.length);
		
	bufferOut.close();
	dataOut.close();
	
	if (recordStore != null) {
		recordStore.closeRecordStore();
	}
			} catch (Exception e2) {
			}
		}
    }


    /**
     * Writes each int as 4 big-endian bytes into record 1; an 8-element array gives the 32 bytes
     * loadLevelData reads back.
     */
    public final void saveLevelData(int[] data) {
    	bufferOut = new ByteArrayOutputStream();
    	dataOut = new DataOutputStream(bufferOut);
		try {
			recordStore = RecordStore.openRecordStore(storeName, true);
			for (int i = 0; i < data.length; i++){
					dataOut.writeInt(data[i]);
			}
			byte[] temp = bufferOut.toByteArray();
		    recordStore.setRecord(1, temp, 0, temp.length);
			
			
			if(bufferOut != null)
			   bufferOut.close();
			if(dataOut != null)
			   dataOut.close();
			    
			if (recordStore != null)	{
				recordStore.closeRecordStore();
			}
			} catch (Exception e) {
				System.out.println("save last level!");
				closeAfterError();
		}
    }
    
    
    /**
     * loadBoard reads back exactly 2550 bytes, so data of any other length does not come back as
     * written.
     */
    public final void saveBoard(byte[] data) {
		try {
			recordStore = RecordStore.openRecordStore(storeName, true);
			bufferOut = new ByteArrayOutputStream();
	    	dataOut = new DataOutputStream(bufferOut);
			for (int i = 0; i < data.length; i++)	{
				lastValue = data[i];
				dataOut.writeByte(lastValue);
			}
			byte[] temp = bufferOut.toByteArray();
		    recordStore.setRecord(2, temp, 0, temp.length);
	
			if(bufferOut != null)
			   bufferOut.close();
			if(dataOut != null)
			   dataOut.close();
			    
				if (recordStore != null)	{
				recordStore.closeRecordStore();
			  }
			} catch (Exception e) {
				System.out.println("save last level!");
				closeAfterError();
				
		      }
    }
    


    
    /**
     * If opening or reading fails, the entries not yet read stay 0, so a short record yields its
     * leading ints and then zeros.
     */
    public final int[] loadLevelData(){
    		int[] temp = new int[8];
			try {
			recordStore = RecordStore.openRecordStore(storeName, true);
			byte[] data = recordStore.getRecord(1);
			bufferIn =new ByteArrayInputStream(data); 
			dataIn = new DataInputStream(bufferIn);
			for (int i = 0; i < 8; i++)	{
					temp[i] = dataIn.readInt();
			}


				if (bufferOut != null) {
				bufferOut.close();
			}
				if (dataOut != null) {
				dataOut.close();
			}
			if (recordStore != null)	{
				recordStore.closeRecordStore();
			}
			} catch (Exception e) {
				System.out.println("get level error");
				closeAfterError();
				
			}
			return temp;
    }
    
    
    
    /**
     * Same rule as loadLevelData: bytes after the first failed read stay 0.
     */
    public final byte[] loadBoard(){
		byte[] temp = new byte[2550];
		try {
			recordStore = RecordStore.openRecordStore(storeName, true);
			byte[] data = recordStore.getRecord(2);
			bufferIn =new ByteArrayInputStream(data); 
			dataIn = new DataInputStream(bufferIn);
			for (int i = 0; i < temp.length; i++){
				temp[i] = dataIn.readByte();
			}
			if (bufferOut != null) {
				bufferOut.close();
			}
			if (dataOut != null) {
				dataOut.close();
			}
			if (recordStore != null)	{
				recordStore.closeRecordStore();
			}
			} catch (Exception e) {
				System.out.println("get level error");
				closeAfterError();
				
			}
			return temp;
	}

	/** A failed call skips its close, so the store is closed here. */
	private void closeAfterError() {
		try {
			recordStore.closeRecordStore();
		} catch (Exception e) {
		}
	}
	
}
