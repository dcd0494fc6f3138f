package com.cm.billing.security;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the signature Google Play puts on purchase data.
 */
public class Security {

	/**
	 * True only if signature is a valid SHA1withRSA signature of signedData made with the key
	 * base64PublicKey (X.509, Base64). Empty or malformed input gives false; nothing is thrown.
	 */
	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		if (base64PublicKey == null || base64PublicKey.length() == 0 || signedData == null
				|| signature == null || signature.length() == 0) {
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(base64PublicKey)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature));
		} catch (Exception e) {
			return false;
		}
	}
}
