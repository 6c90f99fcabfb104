/*
 * Produces and checks SHA1withRSA signatures over UTF-8 text, taking keys as Base64 strings:
 * PKCS#8 for the private key and X.509 for the public key. Keys are built with the "BC" provider.
 * Every exception is printed and turned into null or false.
 */
package app.alipay;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class RsaSigner {

	private static final String ALGORITHM_RSA = "RSA";
	private static final String PROVIDER_BC = "BC";
	private static final String SIGNATURE_ALGORITHM = "SHA1WithRSA";
	private static final String CHARSET_NAME = "UTF-8";

	/**
	 * 签名
     *
	 * @param content: 待签名的内容
     * @param privateKey: 私钥
	 * @return null if error occurs
	 */
	public static String sign(String content, String privateKey) {
		try {
			// A key string that is not valid Base64 decodes to null and fails here, which ends in
			// the null return.
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(privateKey) );
			KeyFactory keyf = KeyFactory.getInstance(ALGORITHM_RSA, PROVIDER_BC);
			PrivateKey priKey = keyf.generatePrivate(priPKCS8);

			java.security.Signature signature = java.security.Signature.getInstance(SIGNATURE_ALGORITHM);
			signature.initSign(priKey);
			signature.update(content.getBytes(CHARSET_NAME));
			byte[] sign = signature.sign();
			// Returned as Base64, the same form verify decodes before checking.
			return Base64.encode(sign);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 验证
     *
	 * @param content: 待签名的内容
     * @param signature: 签名
     * @param publicKey: 公钥
	 * @return false if the signature does not match or an error occurs
	 */
	public static boolean verify(String content, String signature, String publicKey) {
		try {
			KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_RSA, PROVIDER_BC);
			byte[] encodedKey = Base64.decode(publicKey);
			PublicKey rsaPubKey = keyFactory.generatePublic(new X509EncodedKeySpec( encodedKey ));

			java.security.Signature signatureChecker = java.security.Signature.getInstance(SIGNATURE_ALGORITHM);
			signatureChecker.initVerify(rsaPubKey);
			signatureChecker.update(content.getBytes(CHARSET_NAME));

			// The content must be the exact UTF-8 text that was signed; any changed character
			// gives false.
			return signatureChecker.verify(Base64.decode(signature));
		} catch ( Exception e ) {
			e.printStackTrace();
		}

		return false;
	}
}
