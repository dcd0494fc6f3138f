/*
 * Issues and checks payload strings for billing items of one app. generatePayload serializes a
 * PayloadData holding a random id, records the id, XOR-encodes the bytes with the package name and
 * Base64-encodes the result. getPayloadData runs that path backwards, and validatePayload accepts
 * a payload only if its sku, package hash and id all match. Recorded ids live in idStorage, are
 * loaded once when the singleton is built, and are rewritten to a private internal file after each
 * add or release.
 */
package com.cm.billing.security.payload;

import android.content.Context;

import com.cm.billing.security.Base64;
import com.cm.billing.security.XorCrypt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import lorvario.util.io.IOHelper;
import lorvario.util.lang.StringHelper;

/**
 * Generates and stores verification data for an android billing item.
 * <ol>
 * <li>Generate payloads encrypted with the package name</li>
 * <li>Store their ids in internal storage for validation</li>
 * <li>Release stored ids on request</li>
 * </ol>
 */
public class PayloadGenerator {

	/**
	 * The wire order is a version int of 1, the sku as modified UTF-8, the hash, the id and the
	 * flag; seralize and deseralize must change together.
	 */
	public static class PayloadData {
		public String sku;
		public int packageNameHash;
		public long idStorage;
		public boolean consumable;

		public PayloadData() {

		}

		public PayloadData(DataInput dis) throws IOException {
			deseralize(dis);
		}

		public PayloadData(String sku, int packageNameHash, long verificationId, boolean consumable) {
			this.sku = sku;
			this.packageNameHash = packageNameHash;
			this.idStorage = verificationId;
			this.consumable = consumable;
		}

		public void seralize(DataOutput dos) throws IOException {
			dos.writeInt(1);
			dos.writeUTF(sku);
			dos.writeInt(packageNameHash);
			dos.writeLong(idStorage);
			dos.writeBoolean(consumable);
		}

		public void deseralize(DataInput dis) throws IOException {
			// The version is read only to advance past it.
			dis.readInt();// version
			sku = dis.readUTF();
			packageNameHash = dis.readInt();
			idStorage = dis.readLong();
			consumable = dis.readBoolean();
		}
	}

	private static PayloadGenerator instance;

	/**
	 * SecureRandom gives unpredictable 64-bit ids.
	 */
	private final Random random = new SecureRandom();

	private final ArrayList<Long> idStorage = new ArrayList<Long>();

	private final Context context;

	private final String packageName;

	private final int packageNameHash;

	private PayloadGenerator(Context c) {
		this.context = c;
		this.packageName = c.getPackageName();
		this.packageNameHash = StringHelper.hash(packageName);
		loadIds();
	}

	@Deprecated
	public static PayloadGenerator getInstance(Context c) {
		if (instance == null)
			instance = new PayloadGenerator(c);

		return instance;
	}

	public String generatePayload(String sku, boolean consumable) {
		if (sku == null) {
			return null;
		}

		String result = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream bw = new DataOutputStream(bos);
		try {
			long id = random.nextLong();
			new PayloadData(sku, packageNameHash, id, consumable).seralize(bw);

			idStorage.add(id);
			// The id is written to storage immediately, so validation still succeeds after the app
			// restarts.
			saveIds();

			// encrypt
			byte[] bufferarray = bos.toByteArray();
			// encrypt with the package name
			byte[] encoded = XorCrypt.encode(packageName, bufferarray);
			result = Base64.encode(encoded);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

	public boolean validatePayload(String sku, String payload) {
		if (sku == null || payload == null) {
			return false;
		}

		try {
			PayloadData data = getPayloadData(payload);
			if (data != null) {
				// The id lookup scans the whole stored list.
				return sku.equals(data.sku) && packageNameHash == data.packageNameHash && idStorage.contains(data.idStorage);
			}
		} catch (Exception e) {
			// do not throw
		}
		return false;
	}

	/**
	 * Releases id of payload.
	 * @param payloadId
	 * @return true if payload exists and was removed, elsewhere false.
	 */
	public boolean releaseId(Long payloadId) {
		// With a Long argument, remove matches by value rather than index and drops only the first
		// equal entry.
		if (payloadId == null || !idStorage.remove(payloadId)) {
			return false;
		}
		saveIds();
		return true;
	}

	public PayloadData getPayloadData(String payload) {
		PayloadData pData = null;
		if (payload != null && payload.length() != 0) {
			try {
				byte[] data = Base64.decode(payload);
				// A wrong key or too-short input gives null and pData stays null; malformed Base64
				// or truncated data throws and is swallowed below.
				byte[] serialized = XorCrypt.decode(packageName, data);
				if (serialized != null && serialized.length != 0) {
					pData = new PayloadData(new DataInputStream(new ByteArrayInputStream(serialized)));
				}
			} catch (Exception e) {
				// wrong payload, do not throw
			}
		}
		return pData;
	}

	/**
	 * Get id of a payload. Please note: this method does not validate the payload.
	 */
	public Long getPayloadId(String payload) {
		PayloadData pData = getPayloadData(payload);
		// Null means the payload could not be decoded.
		return pData != null ? pData.idStorage : null;
	}

	public String toString() {
		return "PayloadGenerator packagaNameHash=" + packageNameHash + ", idStorage=" + Arrays.toString(idStorage.toArray()) + "]";
	}

	private static final String FILE_NAME = "PayloadGenerator";

	private void loadIds() {
		// On first use the file does not exist yet, and the IOException leaves the list empty.
		idStorage.clear();
		DataInputStream dis = null;
		try {
			// load from internal storage
			dis = new DataInputStream(context.openFileInput(FILE_NAME));
			int size = dis.readInt();
			for (int i = 0; i < size; i++) {
				idStorage.add(dis.readLong());
			}
		} catch (IOException e) {
			// do not throw
		} finally {
			IOHelper.safeClose(dis);
		}
	}

	private void saveIds() {
		DataOutputStream dos = null;
		try {
			// store to internal storage
			dos = new DataOutputStream(context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE));
			dos.writeInt(idStorage.size());
			for (Long l : idStorage) {
				dos.writeLong(l);
			}
		} catch (IOException e) {
			// do not throw
		} finally {
			IOHelper.safeClose(dos);
		}
	}

	public boolean containsRecords() {
		return !idStorage.isEmpty();
	}
}
