/*
 * Turns a URL-encoded JSON order into a signed order string of quoted key=value pairs and passes
 * it to the Alipay SDK's PayTask on a background thread. The raw SDK result comes back through a
 * Handler and is wrapped in PayResponse and PayResult. Its signature is checked before the result
 * code is read. Toasts report the outcome, and the listener is told of success only for codes 9000
 * and 8000.
 */
package app.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.app.audio.callback.AvatarListener;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayHelper {
	private static final int MSG_PAY_RESULT = 1;
	private static final int MSG_CHECK_RESULT = 2;

	/**
	 * Must be called on a thread with a Looper, normally the UI thread, because the Handler binds
	 * to the calling thread and delivers the toasts and listener calls there.
	 */
	public static void pay2(final Activity activity, String orderInfo, final AvatarListener listener) {
		final String payInfo = AlipayHelper.buildOrderInfo(orderInfo);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case MSG_PAY_RESULT: {
						PayResponse payResponse = new PayResponse((String) msg.obj);
						String resultInfo = payResponse.getResult();
						PayResult payResult = new PayResult(resultInfo);

						int resultStatus = payResult.getResultStatus();
						// A result whose signature fails verification, or fails to parse, stops
						// here with a toast and no listener call.
						if (resultStatus == PayResult.STATUS_FAILED) {
							Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
							return;
						}

						String resultCode = payResponse.getResultCode();
						if (TextUtils.equals(resultCode, "9000")) {
							Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
							listener.onResult(true, null);
						}
						else {
							// Code 8000 is treated like success, so the listener hears true while
							// the outcome is still being confirmed; any other code only shows a
							// failure toast.
							if (TextUtils.equals(resultCode, "8000")) {
								Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT)
										.show();
								listener.onResult(true, null);
							} else {
								Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT)
										.show();
							}
						}
						break;
					}
					case MSG_CHECK_RESULT:
						Toast.makeText(activity, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
						break;
				}
			}
		};

		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(activity);
				// The SDK call runs off the calling thread, and its result string travels back to
				// handler as MSG_PAY_RESULT.
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = MSG_PAY_RESULT;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Example: {"partner":"p","seller":"s",...} yields
	 * partner="p"&seller_id="s"&...&sign="..."&sign_type="RSA"; a missing JSON field or
	 * undecodable input makes it return an empty string.
	 */
	public static String buildOrderInfo(String orderInfo) {
		String orderInfoEncoded = "";
		try {
			JSONObject jsn = new JSONObject(URLDecoder.decode(orderInfo, "UTF-8"));

			// 合作者身份ID
			orderInfoEncoded += "partner=" + "\"" + jsn.getString("partner") + "\"";

			// 卖家支付宝账号
			orderInfoEncoded += "&seller_id=" + "\"" + jsn.getString("seller") + "\"";

			// 商户网站唯一订单号
			orderInfoEncoded += "&out_trade_no=" + "\"" + jsn.getString("order") + "\"";

			// 商品名称
			orderInfoEncoded += "&subject=" + "\"" + jsn.getString("name") + "\"";

			// 商品详情
			orderInfoEncoded += "&body=" + "\"" + jsn.getString("desc") + "\"";

			// 商品金额
			orderInfoEncoded += "&total_fee=" + "\"" + jsn.getString("price") + "\"";

			// 服务器异步通知页面路径
			orderInfoEncoded += "&notify_url=" + "\"" + jsn.getString("url") + "\"";

			// 服务接口名称， 固定值
			orderInfoEncoded += "&service=\"mobile.securitypay.pay\"";

			// 支付类型， 固定值
			orderInfoEncoded += "&payment_type=\"1\"";

			// 参数编码， 固定值
			orderInfoEncoded += "&_input_charset=\"utf-8\"";

			// 设置未付款交易的超时时间
			orderInfoEncoded += "&it_b_pay=\"60m\"";

			// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
			orderInfoEncoded += "&return_url=\"m.alipay.com\"";

			// Signs exactly the string built so far, so the sign pair must be appended after this
			// and no field may be added later.
			String sign = signOrderInfo(orderInfoEncoded, jsn.getString("privatekey"));
			try {
				// 仅需对sign 做URL编码
				sign = URLEncoder.encode(sign, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// 完整的符合支付宝参数规范的订单信息
			orderInfoEncoded += "&sign=" + "\"" + sign + "\"" + "&" + AlipayHelper.getSignType();
			return orderInfoEncoded;

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return "";
	}

	public static String signOrderInfo(String content, String privateKey) {
		String sign = RsaSigner.sign(content, privateKey);
		return sign;
	}

	public static String getSignType() {
		// 仅支持RSA
		String getSignType = "sign_type=\"RSA\"";
		return getSignType;
	}
}
