/*
 * Rebuilds a key string from an embedded literal unless the system property googleLicenceKey
 * already supplies one, and turns a package name hash into a request code. getSignature first
 * reshapes the static mNumbers table, then uses it to choose each slice's length and whether that
 * slice is Base64-decoded or appended as it is.
 */
package com.cm.billing.security;

import lorvario.util.lang.StringHelper;

public class VerificationHelper {
	private static int[] mNumbers = new int[]{
		0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18 ,20 
	};
	
	
	public static String getSignature() {
		
		String s1 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8QU1JSUJDZ0tDQVFFQXZYVmI4NEFUSnNtM1pYZmp5NQUFZQM09EaGxjWHVyaitOMi9KOG9MMy9NUXVRRDMvUQV5MP2Jh28uC5xsFBu69jy/9zXisK4mSbGNFdTlHNVlUOVJhd3l2cUEyUklrT2p2WE9DQ0V3NgNi9FcnhLQ3JuQ0F5dFBmR3dDV2hMRVhNU0phUy9ITwi5PXB/04+eyJEM+t5nUzY4FDRb9isYXeEVrTzc5NStkOHQyOXUyRC92WjJlTTl4TG9ScVZZRgbmlhRlBZdUhybnEwZEloTTkwNUhmaDBxMC9URUt2RAtFcsNzNWii0ZJZAOHiH7Vv7NMY8TglgSTNYMUJyVHJ5Z1p2NkROSTIrTWt4UDlyS0lWUlhPTgeUpKS1RqMnZXQzJlRVBqa2VVYUVuOUNSMThEemZCNQZyX5y74jcqhKjQIDAQAB";
		String key = System.getProperty("googleLicenceKey");
		if (key == null)  {
			// every third entry takes the value of its successor
			for(int i=0; i<mNumbers.length-1; i++) {
				// Because i+1 is never a multiple of 3, each copy reads an untouched entry, so
				// repeated calls leave the same table; indices 0, 3, 6, 9 and 12 then no longer
				// equal their entry.
				if((i%3)==0)
					mNumbers[i]=mNumbers[i+1];
				
			}
						
			int index = 0;
			int offset = 0;
			
			
			// split into 13 parts; the last part takes the rest of the string
			String[] buffersAll = new String[13];
			while(index<buffersAll.length) {
				int length = 31;
				// Slices 1, 2, 4, 5, 7, 8, 10 and 11 still match their entry and take 42
				// characters, while slices 0, 3, 6 and 9 take 31.
				if(index==mNumbers[index]) {
					length = 42;
				}
				
				int start = offset;
				offset = (offset + length);
				
				// Slice 12 ignores the computed length and takes everything left of the literal.
				if(index==12)
					offset = s1.length();
				
				String k = s1.substring(start, offset);
				
				buffersAll[index] = k;
				index++;
			}
			
			// parts whose index still matches are Base64 encoded
			StringBuilder realKey = new StringBuilder();
			for (int i=0; i<buffersAll.length; i++) {
				if(i==mNumbers[i]) {
					try {
						// Two padding characters are appended before decoding, and a slice that
						// fails to decode adds nothing to the key.
						realKey.append(new String(Base64.decode((buffersAll[i]+"==").getBytes() )));
					} catch (Base64DecoderException e) {
					
					}
				} else {
					realKey.append( buffersAll[i]);
				}
			
				
			}
			key = realKey.toString();
		}
			
		return key;
	}
	
	public static int getAppRequestCode(String packageName) {
		
		int code = StringHelper.hash(packageName);
		// Java's % keeps the sign, so a hash of -123456 gives -3456 and then 86544; results always
		// lie between 80001 and 99999.
		code = code % 10000;
		
		code += 90000;
		
		return code;
	}
}
