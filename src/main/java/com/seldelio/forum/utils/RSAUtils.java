/*
 * Encrypts request text with an embedded RSA public key and recovers text from content that the
 * same key can decrypt. The key is a Base64 X.509 string chosen once, when the class loads, by
 * LogByForum.DEBUG. Each call rebuilds the PublicKey from that string and uses a fresh
 * RSA/ECB/PKCS1Padding Cipher. Outgoing text is prefixed with Constants.api_key, the current time
 * and a "||" separator, and incoming text is cut after the last "||", so both directions depend on
 * that framing.
 */
package com.seldelio.forum.utils;

import com.seldelio.forum.network.Constants;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {

	/**
	 * Set during class loading, so the DEBUG flag is read only once; later changes to it do not
	 * change the key.
	 */
	private static String pubKey = getPubKey();

	private static String getPubKey() {

		String key = null;
		if (LogByForum.DEBUG) {
			key = "\n"
					+ "MIICojANBgkqhkiG9w0BAQEFAAOCAo8AMIICigKCAoEAsckIELS+ctmokA8j+TR3\nlxEqEXsXBazq80+yvh28HnQ9tZgYvP4cT+7InKu7sCvGSF7qSZrYIIJpvDZ73Xmy\nOcgi4B9HWSsk+BjN9k98+j8g1BiXg3rKf0JKavZqfJK0/Ffuf66gMAXcKRcoBmQI\n9MNxtkAVBTTt8A/4fOVvlBCAN7iasF6rTd+OkeEGp6r2Ej7LqMGW44EXtuQe5dHE\n4AxkE9ZDz8xOFKeTRBlaStmphmQfe8zjOO9+VmVEg7Ht3zFDqe5zU8iWR6TesrJh\nwJIE9rnBBh5TV1XzysPA3CHsnEnsve7gKiuPT9wUg4kTbQeL8pM1xpEkUcDuF52K\nhM5o35JKdbVUUmEu7s984Tl6M0DU+/wizpJktC+XOW8EqLVGRiUxOU3X2YwQfDzX\nRsa3r6sCbZvlhTNZWGGmwDptjX+MFmylzaBVCivdmLLMA+tLIJzEakUB2I8jS7Cg\nCh4vDZo+WbXWSMBmPIpgUraxmkw/BbSf5VzPUbOt7ZNtjuLLVAcsKahsqiLagiFn\nnQrEGjpUExvtmCWjnxhminUx+dzfJBHk7DutKf+F9x89eu/xS1YprFLEUiNNaMLM\nMwnll3Uh6AsyuIO5irpPjSF+/32t5UcdE0SDg+eKn1tAb6oTwoXvhbhfIepGGwvz\ns/yrQWO7cuBVU2rpdp9R9rZRElP5EmZ0bY92O/Xvqs7zIXgk5bVMPBXCq9RZuCO+\nDz7MsaDOA86/k9GcnaeD6/9Fj22cM47UPGaIRfKHQfxCoGK948eG+XPvZJHog76k\nIF6V08Furnk5i5ISezVT1vmllSLVprFlAdriSQ7QZP96S9GgyJWIFZEaVSHxHtgP\nLQIDAQAB\n";
		} else {
			key = "\n"
					+ "MIICojANBgkqhkiG9w0BAQEFAAOCAo8AMIICigKCAoEAk5nrA7wxVdFNo9Wo3DAk\ne4T0RaDq5No7tBZXsP3G4a8V8rzcQF40FBgE3GiMRYaX/0YNkCNpZWX64vI096NM\n7xxc/sMnpcJasd6uXCCbrzekzAAv1EGUUNbebDkW5qm83uxHn21sYrUSswLctYjZ\nVcw+M/+A8ouEDfQ/8KZzKULICZUgh0RT8dk8iwce3J4975R1bgG62796H3ebCPvL\nOkG6Wutk2SLeoCUqEngYn9YMm3uO3M4ght/Rto/TzaiS5cYpAk/khRtLb0oHlYpp\njYC0kvpOlz3/Fpzf52dkngUVVC2x82NglnLtTEDciK969GM6sBHbienCMSVKK/21\nxVHVj4AMb4p0cmtBuQEeJ2K65H7HE9BmZPHG2VvPPahPGPancwG3fMrQuwwQQdFi\nRC12CdYxQbPiaN0PETRparpjKLXYDwpayBWqW5q7XqBIbM2p0uS4soj+DWYQnu/N\nbnV6lkOtZ4PvioQRS+dqkY/LGlnBl9YJluEl2nhF2K4wvpr1U1zvifscou4wgnXw\nd2fqVWAdVB/kKOSDnfYvg5yV6FGBMrpGUBCXvljBhMquQcgl4zjQzX+x9S/CcZfA\nsmTzltxO+LYH3zZzOnKYWs3H5wodXch3cMy77TJAAhds9bTT57XPZ6+T7Gi+5O53\n2rbEDBReTRbeKHW4ApwaFIT4UvSndozjM9hpKW5Njr13+6QKct/P7F+jXIF7npfM\naKxowxIyc7rdjlYhi6rOO6LKRPlikrg+KJbVG++chkjZw5bar7by1Wqh9ox0aBWA\nSo5DNBoI0uUmzb07jFbBUOgZnAcNy/oFosFNMn4tLF3p9MACk0dVPX33lm0IfGbQ\nqQIDAQAB\n";
		}
		return key;
	}

	/**
	 * 得到公钥
	 * 
	 * @throws Exception
	 */
	private static PublicKey getPublicKeyFromX509() throws Exception {
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		// Any decode or key-parsing failure surfaces as an exception, which both public methods
		// turn into a null result.
		byte[] keyBytes = Base64.decode(pubKey);

		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
		PublicKey publicKey = keyFactory.generatePublic(keySpec);
		return publicKey;
	}

	/**
	 * 公钥加密
	 * @param content
	 * @return
	 */
	public static String encryptByPublic(String content) {
		String result = null;
		try {
			// Builds text such as "KEY&&<millis>,utc||text", where the time is in milliseconds
			// since the epoch. PKCS#1 padding limits how many UTF-8 bytes fit in one block, so
			// content that is too long makes doFinal throw, and the method then returns null.
			content = Constants.api_key+ "&&" + System.currentTimeMillis()+ ",utc"+"||"
			+content;
			PublicKey publicKey = getPublicKeyFromX509();
			Cipher cipher = null;
			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			result = new String(com.seldelio.forum.utils.Base64.encode(cipher.doFinal(content.getBytes("UTF-8"))));
		} catch (Exception e) {
		}
		return result;
	}

	public static String decryptByPublic(String content)
	{
		Cipher cipher;
		String decryptString=null;
		try
		{
			PublicKey publicKey = getPublicKeyFromX509();
			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, publicKey);
			decryptString=new String(cipher.doFinal(Base64.decode(content)));
			// Keeps only the text after the last "||". If there is none, lastIndexOf gives -1, and
			// -1 + 2 = 1, so only the first character is dropped.
			decryptString=decryptString.substring(decryptString.lastIndexOf("||")+2, decryptString.length());
		} catch (Exception e)
		{
			e.printStackTrace();
			decryptString=null;
		}
		return decryptString;
	}

}
