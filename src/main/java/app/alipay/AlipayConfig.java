/*
 * Constants for the payment code: the Base64 RSA public key that PayResult uses to verify signed
 * results, and an asynchronous notification path.
 */
package app.alipay;

public class AlipayConfig {
	// 支付宝公钥
	public static final String RSA_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";

	// 支付宝服务器异步通知路径
	public static final String NOTIFY_URL = "http://www.app-vendor.example/payment/alipay_notify_app";

}
