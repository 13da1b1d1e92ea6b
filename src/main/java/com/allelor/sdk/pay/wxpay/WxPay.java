/*
 * Turns an XML prepay response into a signed PayReq and sends it through the IWXAPI client. pay
 * decodes the XML with decodeXml and checks return_code. It then checks the installed client's API
 * level, fills the request, signs six of its fields with genAppSign and the API key, and calls
 * sendReq. Every failure path logs, shows a toast and reports failed to the shared listener.
 * onActivityResult does nothing, so this class never reports success itself.
 */
package com.allelor.sdk.pay.wxpay;

import android.content.Intent;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.allelor.sdk.pay.Pay;
import com.allelor.sdk.pay.PayType;
import com.allelor.sdk.utils.Utils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;

/**
 * 微信支付
 */
public class WxPay extends Pay {
    private static final String TAG = WxPay.class.getSimpleName();

    /**
     * 微信开放平台和商户约定的密钥
     */
    private String API_KEY;

    /**
     * 微信开放平台审核通过的应用APPID
     */
    public static String APP_ID;
    private IWXAPI wxApi;

    @Override
    protected void init() {

    }

    /**
     * Sets the signing key directly. pay reads the WX_API_KEY meta value only while API_KEY is
     * still null, so a key set here takes precedence.
     */
    public void init(String key) {
        API_KEY = key;
    }

    private boolean isSupport() {
        // Reads wxApi, so it may only run after pay has created the client; the reported API level
        // must be at least the fixed threshold.
        return wxApi.getWXAppSupportAPI() >= 0x22000001;
    }

    @Override
    public void pay(String result) {
        try {
            if (API_KEY == null)
                API_KEY = Utils.getMetaValue(activity, "WX_API_KEY");

            if (result != null && result.length() > 0) {
                // decodeXml returns null on any parse error, which the else branch reports as a
                // server request error.
                Map<String, String> param = decodeXml(result);
                if (param != null && param.get("return_code").equals("SUCCESS")) {
                    // APP_ID is static and overwritten on each successful response, so it holds
                    // the appid of the latest reply that reached this line.
                    APP_ID = param.get("appid");
                    wxApi = WXAPIFactory.createWXAPI(activity, null);
                    if (!isSupport()) {
                        Log.e(TAG, "当前版本不支付微信支付");
                        if (listener != null)
                            listener.failed(PayType.WxPay, "当前版本不支付微信支付");
                    } else {
                        // The client is registered with the response's appid before the request is
                        // sent.
                        wxApi.registerApp(APP_ID);
                        PayReq req = new PayReq();
                        req.appId = param.get("appid");
                        req.partnerId = param.get("mch_id");
                        req.prepayId = param.get("prepay_id");
                        // packageValue is a constant, not taken from the response, and it is one
                        // of the signed fields.
                        req.packageValue = "Sign=WXPay";
                        req.nonceStr = param.get("nonce_str");
                        // The timestamp is generated locally in seconds rather than read from the
                        // response.
                        req.timeStamp = String.valueOf(genTimeStamp());
                        // The six pairs are added in alphabetical key order, and genAppSign joins
                        // them in list order without sorting, so reordering these lines changes
                        // the signature.
                        List<NameValuePair> signParams = new LinkedList<NameValuePair>();
                        signParams.add(new BasicNameValuePair("appid", req.appId));
                        signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
                        signParams.add(new BasicNameValuePair("package", req.packageValue));
                        signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
                        signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
                        signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
                        req.sign = genAppSign(signParams, API_KEY);
                        wxApi.sendReq(req);
                    }
                } else {
                    // When the map parsed, return_msg is appended after the fixed prefix; a null
                    // map yields the server-error text.
                    String msg = param == null ? "服务器请求错误" : "返回错误" + param.get("return_msg");
                    Log.d("PAY_GET", msg);
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    if (listener != null)
                        listener.failed(PayType.WxPay, msg);
                }
            } else {
                Log.d("PAY_GET", "服务器请求错误");
                Toast.makeText(activity, "服务器请求错误", Toast.LENGTH_SHORT).show();
                if (listener != null)
                    listener.failed(PayType.WxPay, "服务器请求错误");
            }
        } catch (Exception e) {
            // Any exception thrown in the flow ends here and is reported as failed, carrying the
            // exception message.
            Log.e("PAY_GET", "异常：" + e.getMessage());
            Toast.makeText(activity, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            if (listener != null)
                listener.failed(PayType.WxPay, "异常：" + e.getMessage());
        }
    }

    /**
     * Left empty: Activity results forwarded for this channel are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private long genTimeStamp() {
        // Integer division truncates to whole seconds, e.g. 12345678 ms gives 12345.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 签名算法
     */
    private String genAppSign(final List<NameValuePair> params, String API_KEY) {
        // Appends name=value& for each pair in list order, then key=API_KEY. For appid=A and
        // noncestr=N with key K the input is appid=A&noncestr=N&key=K, and the string
        // MD5.getMessageDigest returns for it is upper-cased.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append(API_KEY);
        return MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase(Locale.getDefault());
    }

    /**
     * Flattens an XML document into a map from element name to text: the root element named xml is
     * skipped, and the text of every other start tag is read with nextText.
     */
    public Map<String, String> decodeXml(String xml) {
        try {
            Map<String, String> map = new HashMap<String, String>();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                String nodeName = parser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if (!"xml".equals(nodeName)) {
                            // nextText leaves the parser on the element's end tag, so next()
                            // continues with the following element. A nested child element makes
                            // nextText throw, and the catch turns that into a null result.
                            String txt = parser.nextText();
                            // A repeated element name overwrites the earlier value, e.g. two appid
                            // elements keep only the second.
                            map.put(nodeName, txt);
                        }
                        break;
                }
                event = parser.next();
            }
            return map;
        } catch (Exception e) {
            Log.e("orion", e.toString());
        }
        // Null is returned only when parsing throws; a well-formed document with no child elements
        // yields an empty map.
        return null;
    }

}
