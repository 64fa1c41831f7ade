package com.belbeza.gs.plugin.storekit.billing;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's data against the store's signature with the app's public key.
 */
public class Security {
	private static final String KEY_FACTORY_ALGORITHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

	/**
	 * @param base64PublicKey the app's RSA public key (X.509), base64
	 * @param signedData      the purchase's JSON as the store sent it
	 * @param signature       the store's signature of signedData, base64
	 * @return true only if the signature is the key's for exactly this data
	 */
	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws Exception {
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			return false;
		}

		final PublicKey key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM)
				.generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));

		final Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
		verifier.initVerify(key);
		verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
		return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
	}
}
