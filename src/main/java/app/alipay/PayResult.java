/*
 * Checks a raw payment result string by verifying its RSA signature against AlipayConfig's public
 * key. getResultStatus returns STATUS_UNKNOWN when verification passes. It returns STATUS_FAILED
 * for a wrong sign type, a bad signature or any parse error.
 */
package app.alipay;

import org.json.JSONObject;

public class PayResult {
    String rawResult;
    public PayResult(String resultString) {
        rawResult = resultString;
    }

    /**
     * Splits on delim, which String.split treats as a regex, then splits each pair at its first
     * '=', so "sign=ab==" keeps the value "ab=="; a malformed pair stops parsing, and the pairs
     * read so far are returned.
     */
    public static JSONObject parseKeyValues(String keyValuePairs, String delim) {
    	JSONObject keyValues = new JSONObject();
    	try {
    		String[] rawPairs = keyValuePairs.split(delim);
            String[] pair;
            for (int i = 0; i < rawPairs.length; i++) {
            	pair = rawPairs[i].split("=");
            	keyValues.put(pair[0], rawPairs[i].substring(pair[0].length() + 1));
            }
		} catch (Exception e) {
			e.printStackTrace();
		}

        return keyValues;
    }

    public static final int STATUS_OK = 0;
    public static final int STATUS_FAILED = 1;
    public static final int STATUS_UNKNOWN = 2;
    public int getResultStatus() {
        int resultStatus = STATUS_FAILED;
        try {
            String verified = PayResult.parseKeyValues(rawResult, ";").getString("result");
            // Drops the first and last character of the result value before it is split.
            verified = verified.substring(1, verified.length() - 1);
            // The signed text is everything before "&sign_type=", so a result without that marker
            // throws and ends as STATUS_FAILED.
            String signedPart = verified.substring(0, verified.indexOf("&sign_type="));
            JSONObject verifiedPayParams = PayResult.parseKeyValues(verified, "&");
            String sign_type = verifiedPayParams.getString("sign_type").replace("\"", "");
            String sign = verifiedPayParams.getString("sign").replace("\"", "");
            if (!sign_type.equalsIgnoreCase("RSA")) {
                return STATUS_FAILED;
            }
            if (!RsaSigner.verify(signedPart, sign, AlipayConfig.RSA_PUBLIC_KEY)) {
                return STATUS_FAILED;
            }
            resultStatus = STATUS_UNKNOWN;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultStatus;
    }
}
