/*
 * Keeps a small in-memory list of purchase records and rewrites a file after every change. save
 * writes a count and each record into a buffer, encodes the buffer with XorCrypt using the app
 * key, then writes the encoded length followed by the bytes. restore reverses these steps. Each
 * record carries a hash of the app key, and restore drops any record whose hash differs.
 * Subclasses supply the streams through openOutput and openInput.
 */
package com.cm.billing.security.storage;

import com.badlogic.gdx.Gdx;
import com.cm.billing.security.XorCrypt;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lorvario.util.io.IOHelper;
import lorvario.util.lang.StringHelper;

/**
 * Stores purchase states crypted to the storage
 */
public class CryptedSkuStorage {


	/**
	 * Backing list. Every method that changes it also calls save, which rewrites the whole file.
	 */
	private final ArrayList<RecordedItem> items = new ArrayList<RecordedItem>(5);
	/**
	 * Read-only view returned by getRecords. It reflects later changes to items.
	 */
	private List<RecordedItem> unmodifiableList;

	protected final String fileName;
	/**
	 * Hash of appKey. It is stamped into new records and compared against each record that restore
	 * loads.
	 */
	private final int appHash;
	private String appKey;

	public CryptedSkuStorage(String fileName, String appKey) {
		this.fileName = fileName;
		this.appKey = appKey;
		appHash = StringHelper.hash(appKey);
		unmodifiableList = Collections.unmodifiableList(items);
	}

	/**
	 * unmodifiable
	 */
	public final List<RecordedItem> getRecords() {
		return unmodifiableList;
	}
	
	/**
	 * Leaves a file that holds only a zero count.
	 */
	protected void clearRecords() {
		items.clear();
		save();
	}

	public final RecordedItem addRecord(String skuName, long uniqueId, String uniqueData, boolean consumable) {
		final RecordedItem item = new RecordedItem(skuName, uniqueId, uniqueData, consumable);
		addRecord(item);
		return item;
	}
	public final void removeRecord(RecordedItem item) {
		// Removal compares by RecordedItem identity, because equals is not overridden here, so the
		// argument must be an instance taken from getRecords. The file is rewritten even when
		// nothing was removed.
		items.remove(item);
		save();
	}
	
	public final void addRecord(RecordedItem item) {
		items.add(item);
		save();
	}
	
	private void save() {
		try {
			// The plain payload is built in memory first so that the encoded length can be written
			// ahead of the data.
			IOHelper.ByteArrayDataOutputStream dataOut = IOHelper.getByteArrayDataOutputStream();
			final int size = items.size();
			dataOut.writeInt(size);
			for (int i=0; i<size; i++) {
				items.get(i).write(dataOut);
			}
			DataOutputStream out = new DataOutputStream(openOutput());
			final byte[] bytes = dataOut.toByteArray();
			final byte[] encoded = XorCrypt.encode(appKey, bytes);
			out.writeInt(encoded.length);
			out.write(encoded);
			// Closing the DataOutputStream also closes the stream returned by openOutput.
			IOHelper.safeClose(out);
		} catch (IOException e) {
			// Write failures are only printed, and the in-memory list keeps the change.
			e.printStackTrace();
		}
	}

	protected OutputStream openOutput() throws IOException {
		return IOHelper.bufferedOutput(Gdx.files.internal(fileName).file());
	}

	public void restore() {
		// Clearing first means the list holds only what this call reads. On a corrupt file,
		// records read before the failure stay in the list.
		items.clear();
		DataInputStream in = null;
		try {
			final InputStream stream = openInput();
			if (stream == null) return; // no data stored
			in = new DataInputStream(stream);
			// The first int is the encoded length written by save. The bytes that follow are
			// decoded with the same app key.
			byte[] encoded = new byte[in.readInt()];
			in.read(encoded);
			DataInputStream decryptedIn = new DataInputStream(new ByteArrayInputStream(XorCrypt.decode(appKey, encoded)));
			final int size = decryptedIn.readInt();
			for (int i=0; i<size; i++) {
				RecordedItem record = new RecordedItem(decryptedIn);
				if (record.packageHash == appHash) {
					items.add(record);
				} // ignore the record for different package
			}
			IOHelper.safeClose(decryptedIn);
		} catch (IOException e) {
			// corrupted file
		} finally {
			IOHelper.safeClose(in);
		}
	}

	protected InputStream openInput() throws IOException {
		return IOHelper.bufferedInput(Gdx.files.internal(fileName).file());
	}

	/**
	 * One purchase record. As an inner class, it takes appHash from the enclosing storage when
	 * built with the public constructor.
	 */
	public class RecordedItem {

		private String skuName;
		private long uniqueId;
		private String uniqueData;
		private boolean consumable;
		private boolean obtained;
		private int packageHash;

		public RecordedItem(String skuName, long uniqueId, String uniqueData, boolean consumable) {
			this.skuName = skuName;
			this.uniqueId = uniqueId;
			this.uniqueData = uniqueData;
			this.consumable = consumable;
			packageHash = appHash;
		}

		/**
		 * Used only by restore. Every field, packageHash included, comes from the stream.
		 */
		private RecordedItem(DataInput in) throws IOException {
			read(in);
		}

		public boolean isObtained() {
			return obtained;
		}

		public boolean isConsumable() {
			return consumable;
		}

		public String getUniqueData() {
			return uniqueData;
		}

		public long getUniqueId() {
			return uniqueId;
		}

		public String getName() {
			return skuName;
		}
		void write(DataOutput out) throws IOException {
			// The leading version int is always 0 and is skipped by read, and the field order must
			// match read exactly. A null name or null data is written as the text "null" and comes
			// back as that string, not as null.
			out.writeInt(0);
			out.writeUTF(String.valueOf(skuName));
			out.writeUTF(String.valueOf(uniqueData));
			out.writeLong(uniqueId);
			out.writeInt(packageHash);
			out.writeBoolean(consumable);
			out.writeBoolean(obtained);
		}
		void read(DataInput in) throws IOException {
			in.readInt(); // ignore version
			skuName = in.readUTF();
			uniqueData = in.readUTF();
			uniqueId = in.readLong();
			packageHash = in.readInt();
			consumable = in.readBoolean();
			obtained = in.readBoolean();
		}
	}
	/**
	 * Handles an obtained item: consumables are removed from storage, others are marked as obtained.
	 */
	public void itemObtained(RecordedItem item) {
		if (item.isConsumable()) {
			// clear from storage
			removeRecord(item);
		} else {
			// keep the record, marked as obtained
			item.obtained = true;
			// The flag exists only in the record, so the whole list is rewritten to persist it.
			save();
		}
	}
}
