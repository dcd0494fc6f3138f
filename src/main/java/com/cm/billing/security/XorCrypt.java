/*
 * Scrambles bytes with a string key and reverses the scrambling. encode XOR-chains the data, each
 * output byte feeding the next XOR, then appends the chained key bytes, reverses the array and
 * chains it once more. decode undoes those steps in the opposite order and rejects input whose
 * trailing bytes do not equal the key.
 */
package com.cm.billing.security;

public class XorCrypt {

	/**
	 * Encode/encrypt given data array with its full length.
	 */
	public static byte[] encode(String key, byte[] data) {
		return encode(key, data, data.length, null);
	}

	/**
	 * Encode/encrypt given data array and reuse result array.
	 */
	public static byte[] encode(String key, byte[] data, int len, byte[] result) {
		byte[] keyBytes = key.getBytes();
		// Encoded length is data plus key bytes: 5 data bytes with a 3-byte key give 8, and a
		// passed result array is reused only if it has exactly that length.
		int resultLength = len + keyBytes.length;
		
		if(result == null || result.length != resultLength) {
			result = new byte[resultLength]; 
		}
		
		// The first key byte seeds the chain, so the key must encode to at least one byte.
		int prev = keyBytes[0];
		for(int i=0;i<len;i++) {
			result[i] = (byte) (prev ^ data[i]);
			prev = result[i]; 
		}
		for(int i=0;i<keyBytes.length;i++) {
			// These appended key bytes are what decode compares to detect a wrong key.
			result[i+len] = (byte) (prev ^ keyBytes[i]);
			prev = result[i+len]; 
		}
		
		//reverse bytes
		for (int i = 0; i < (resultLength >> 1); i++) {
			byte b = result[i];
			result[i] = result[resultLength - i - 1];
			result[resultLength - i - 1] = b;
		}		
		
		// The second chain runs over the reversed array, so early output bytes depend on the
		// data's tail and the key.
		prev = keyBytes[0];
		for(int i=0;i<resultLength;i++) {
			result[i] = (byte) (prev ^ result[i]);
			prev = result[i]; 
		}		
		
		return result;
	}

	/**
	 * Decode/decrypt given data array.
	 * 
	 * @see #decode(String, byte[], int, byte[])
	 */
	public static byte[] decode(String key, byte[] data) {
		return decode(key, data, data.length, null);
	}

	/**
	 * Decode/decrypt given data array.
	 */
	public static byte[] decode(String key, byte[] data, int len, byte[] result) {
		byte[] keyBytes = key.getBytes();
		if (len < keyBytes.length) {
			//no correct decode - wrong input data
			return null;
		}

		// Chaining is undone with the previous encoded byte, saved in tmp before data[i] is
		// overwritten; decode rewrites the caller's data array in place.
		int prev = keyBytes[0];
		for (int i = 0; i < len; i++) {
			int tmp = data[i];
			data[i] = (byte) (prev ^ data[i]);
			prev = tmp; 			
		}

		// reverse bytes
		for (int i = 0; i < (len >> 1); i++) {
			byte b = data[i];
			data[i] = data[(len - i - 1)];
			data[(len - i - 1)] = b;
		}
		
		// Undoes the first chain of encode after the reversal has been undone.
		prev = keyBytes[0];
		for (int i = 0; i < len; i++) {
			int tmp = data[i];
			data[i] = (byte) (prev ^ data[i]);
			prev = tmp; 			
		}
				
		int resultLenght = len - keyBytes.length;
		for (int i = 0; i < keyBytes.length; i++) {
			// The last keyBytes.length bytes must equal the key, or null is returned.
			if(keyBytes[i] != data[i+resultLenght]) {
				//no correct decode - wrong key. 
				return null;
			}
		}

		if (result == null || result.length != resultLenght) {
			result = new byte[resultLenght];
		}
		System.arraycopy(data, 0, result, 0, resultLenght);

		return result;
	}

}
