/*
 * Keeps a count in a record store so it survives restarts. The constructor reads the int from
 * record 1 when the store has a record; increment raises the count and writes it back. Store and
 * I/O errors are only printed.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Counts the games started, kept in the record store so that a restart does not clear it.
public final class TryCounter
{
	private static final String STORE_NAME = "TRIES";

	int count;

	public TryCounter()
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			// An empty store leaves count at 0.
			if (store.getNumRecords() > 0)
			{
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				count = dis.readInt();
			}
			store.closeRecordStore();
		}
		catch (RecordStoreException rse)
		{
			System.out.println(rse);
		}
		catch (IOException ioe)
		{
			System.out.println(ioe);
		}
	}

	public void increment()
	{
		// Raised before writing, so a failed write still changes the in-memory count.
		count++;
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			new DataOutputStream(baos).writeInt(count);
			byte[] b = baos.toByteArray();

			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			// In a new store the first added record gets ID 1, which the constructor reads.
			if (store.getNumRecords() == 0)
				store.addRecord(b, 0, b.length);
			else
				store.setRecord(1, b, 0, b.length);
			store.closeRecordStore();
		}
		catch (RecordStoreException rse)
		{
			System.out.println(rse);
		}
		catch (IOException ioe)
		{
			System.out.println(ioe);
		}
	}
}
