// Stand-in for the sign-in encryption client, which is not to be had: RSA-OAEP with the server's key.
package com.sunnic.e2ee.client;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

public class SncE2EEClient {

	/**
	 * Encrypts randomNo + ":" + pin with the Base64 X.509 RSA public key from PreSession, as
	 * RSA/ECB/OAEPWithSHA-1AndMGF1Padding over UTF-8, and returns the result as upper-case hex.
	 */
	public String encryptPIN1(String publicKey, String randomNo, String pin) throws Exception {
		PublicKey key = KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] encrypted = cipher.doFinal((randomNo + ":" + pin).getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : encrypted) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}
}
