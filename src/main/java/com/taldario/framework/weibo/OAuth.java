/*
 * Signs OAuth 1.0 requests with HMAC-SHA1 and posts status updates for the three providers listed
 * in WeiboProvider. Login runs getRequestToken first and then, once the user has authorized,
 * getAccessToken with the verifier. Each step builds an alphabetically ordered parameter string
 * through getBaseString, signs "GET&url&params" via Sign and hmacsha1, and parses the first two
 * name=value pairs of the reply into a Token. UpdataWeiboStatus posts text or a picture: SINA goes
 * through the shared Weibo instance from getWeibo, TENCENT through a signed form POST or multipart
 * upload, and RENREN through AsyncRenren listeners. Posting reads access tokens from preferences
 * under keys such as tencent_accessToken, so those must hold the tokens before any post.
 */
package com.taldario.framework.weibo;

import android.content.Context;

import com.taldario.ddlife.util.ICallBack;
import com.taldario.framework.activity.BaseActivity;
import com.taldario.framework.net.NetUtil;
import com.taldario.framework.util.DdUtil;
import com.renren.api.connect.android.AsyncRenren;
import com.renren.api.connect.android.common.AbstractRequestListener;
import com.renren.api.connect.android.exception.RenrenError;
import com.renren.api.connect.android.photos.PhotoUploadRequestParam;
import com.renren.api.connect.android.photos.PhotoUploadResponseBean;
import com.renren.api.connect.android.status.StatusSetRequestParam;
import com.renren.api.connect.android.status.StatusSetResponseBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import weibo4android.Status;
import weibo4android.Weibo;
import weibo4android.WeiboException;

public class OAuth {
	private static final String TENCENT_CONSUMER_KEY = "YOUR_TENCENT_CONSUMER_KEY";
	private static final String TENCENT_CONSUMER_KEY_SECRET = "YOUR_TENCENT_CONSUMER_KEY_SECRET";
	/**
	 * Sent as oauth_callback in both the request-token and access-token steps for TENCENT.
	 */
	public static final String TENCENT_OAUTH_CALL_BACK_URL = "http://tencentsuccess";

	
	private static final String TENCENT_OAUTH_URL = "https://open.t.qq.com/cgi-bin";
	private static final String TENCENT_BASE_URL = "http://open.t.qq.com";
	private static final String TENCENT_BASE_SSL_URL = "https://open.t.qq.com";
	private static final String TENCENT_OAUTH_VERSION = "1.0";
	private static final String TENCENT_SIGNATURE_METHOD = "HMAC-SHA1";
	/**
	 * TENCENT token endpoints are https, so both token steps fetch them with
	 * getSSLResponseContext.
	 */
	private static final String TENCENT_OAUTH_REQUESTTOKEN_URL = "https://open.t.qq.com/cgi-bin/request_token";
	private static final String TENCENT_OAUTH_ACCESSTOKEN_URL = "https://open.t.qq.com/cgi-bin/access_token";
	
	/**
	 * The signature base string embeds the exact URL, so each of these must match the URL the
	 * request is then posted to.
	 */
	private static final String TENCENT_WEIBO_ADD_URL = "http://open.t.qq.com/api/t/add";
	private static final String TENCENT_WEIBO_ADD_PIC_URL="http://open.t.qq.com/api/t/add_pic";
	private static final String TENCENT_WEIBO_URL = "http://open.t.qq.com/api/t";
	
	
	
	
	
	
	public static final String SINA_CONSUMER_KEY ="YOUR_SINA_CONSUMER_KEY";
	public static final String SINA_CONSUMER_KEY_SECRET ="YOUR_SINA_CONSUMER_KEY_SECRET";
	/**
	 * Sent as oauth_callback only in the request-token step for SINA.
	 */
	public static final String SINA_OAUTH_CALL_BACK_URL = "SUCCESS";
	
	private static final String SINA_OAUTH_URL = "http://api.t.sina.com.cn/oauth";
	private static final String SINA_BASE_URL = "http://api.t.sina.com.cn";
	private static final String SINA_OAUTH_VERSION = "1.0";
	private static final String SINA_SIGNATURE_METHOD = "HMAC-SHA1";
	/**
	 * SINA token endpoints are plain http and are fetched with getResponseContext.
	 */
	private static final String SINA_OAUTH_REQUESTTOKEN_URL = "http://api.t.sina.com.cn/oauth/request_token";
	private static final String SINA_OAUTH_ACCESSTOKEN_URL = "http://api.t.sina.com.cn/oauth/access_token";
	
	private static final String SINA_WEIBO_ADD_URL = "http://api.t.sina.com.cn/statuses/update.json";
	private static final String SINA_WEIBO_URL = "http://api.t.sina.com.cn/statuses";
	
	
	/**
	 * 关注
	 */
	 public static void createFriendships(BaseActivity context,WeiboProvider provider,String id)
	 {
		 // Only SINA does anything; the other providers return without effect, and a
		 // WeiboException is printed rather than thrown, so the caller cannot tell success from
		 // failure.
		 if(provider==WeiboProvider.SINA){
				try {
					 // getWeibo applies the stored SINA access token before the call.
					 getWeibo(context).createFriendship(id);
				} catch (WeiboException e) {
					e.printStackTrace();
				}
			}else if(provider==WeiboProvider.TENCENT){
				
			}else{
				
			}
	 }
	
	
	/**
	 * 人人网授权
	 */
	public static final String RENREN_API_KEY = "YOUR_RENREN_API_KEY";

	public static final String RENREN_SECRET_KEY = "YOUR_RENREN_SECRET_KEY";

	public static final String RENREN_APP_ID = "YOUR_RENREN_APP_ID";


	/**
	 * 发表微博
	 * @throws Exception 
	 */
	public static void UpdataWeiboStatus(BaseActivity context,WeiboProvider provider,String content,File file,ICallBack iCallBack) throws Exception
	{
		
		// A null provider matches no branch, so nothing is posted and the callback is never
		// called. In the SINA and TENCENT branches, exceptions propagate to the caller instead of
		// reaching the callback.
		if(provider==WeiboProvider.SINA){
			
			Status status=null;
			
			// With a file the content becomes the text of a picture post; otherwise a plain status
			// is posted.
			if(file!=null){//发表图片
				status =getWeibo(context).uploadStatus(content, file);
				
			}else{
				status= getWeibo(context).updateStatus(content);
				
			}
			if (iCallBack != null)
			{
				// A status without a creation time counts as failure and is reported as null;
				// otherwise the callback gets a one-element list holding the status text.
				if (status.getCreatedAt() == null)
				{
					iCallBack.OnCallBack(null);
				}
				else
				{
					ArrayList<String> arr= new ArrayList<String>();
					arr.add(status.toString());
					iCallBack.OnCallBack(arr);
				}
			}
		}else if(provider==WeiboProvider.TENCENT){
//			腾讯微博的字符格式转换
			String tencent_content=content.replaceAll("\\r\\n|\\n|\\r", "").replaceAll(" ", "　");
			
			HashMap<String, String> parse = new HashMap<String, String>();

			// clientip is part of the signed parameters, so it is covered by the signature.
			parse.put("clientip", DdUtil.getLocalIpAddress());
			
			parse.put("content", tencent_content);
			parse.put("format", "json");
			parse.put("oauth_consumer_key", TENCENT_CONSUMER_KEY);// 这个值对于所有用户都是一样的
			parse.put("oauth_nonce", generateNonce());
			parse.put("oauth_signature_method",TENCENT_SIGNATURE_METHOD);
			parse.put("oauth_timestamp", generateTimeStamp());
			parse.put("oauth_token", DdUtil.readPreferences(context, "tencent_accessToken"));
			parse.put("oauth_version", TENCENT_OAUTH_VERSION);
			
			System.out.println("QQ微博发表内容："+tencent_content);
			
			
			String rs = "";
			// One sorted string serves both as the signature input and as the POST body, e.g.
			// {format=json, content=hi} gives "content=hi&format=json".
			String baseStr = ParamStringBuilder(parse);
			
			if(file==null){//发表文字微博
				// Signature base is "POST&" + encoded URL + "&" + the encoded parameter string.
				// The key is the consumer secret, "&" and the stored token secret.
				String signData = Sign("POST&" + URLEncoder.encode(TENCENT_WEIBO_ADD_URL, "utf-8") + "&"
						+ URLEncoder.encode(baseStr, "utf-8"), TENCENT_CONSUMER_KEY_SECRET + "&"
						+ DdUtil.readPreferences(context, "tencent_accessTokenSecret"), parse.get("oauth_signature_method").toString());
				
				// The signature is URL-encoded because Base64 output may contain +, / and =
				// characters.
				rs = PostData(TENCENT_WEIBO_ADD_URL, baseStr + "&oauth_signature="
						+ URLEncoder.encode(signData, "utf-8"));

			}else{//发表图片微博
	            // Only the text parameters are signed; the picture itself is not part of the base
	            // string.
	            String signData = Sign("POST&" + URLEncoder.encode(TENCENT_WEIBO_ADD_PIC_URL, "utf-8") + "&"
						+ URLEncoder.encode(baseStr, "utf-8"), TENCENT_CONSUMER_KEY_SECRET + "&"
						+ DdUtil.readPreferences(context, "tencent_accessTokenSecret"), parse.get("oauth_signature_method").toString());
	            // The signature is added after signing, so it is absent from the signed string but
	            // is sent as a form field alongside the other parameters.
	            parse.put("oauth_signature", signData);
	            
	            HashMap<String, File> files=new HashMap<String, File>();
	            files.put("pic.jpg", file);
	            
	            // The file is passed under the field name "pic"; the returned reply text drives
	            // the success check below.
	            rs=NetUtil.postMultiParams(context, TENCENT_WEIBO_ADD_PIC_URL, parse, files, "pic");
				
			}
			
			
			if(iCallBack!=null){
				// Success is judged by the substring "ok" appearing anywhere in the reply; a match
				// hands the whole reply text to the callback, and no match hands it null.
				if (rs.indexOf("ok") < 0)
				{
					iCallBack.OnCallBack(null);
				}
				else
				{
					ArrayList<String> arr= new ArrayList<String>();
					arr.add(rs);
					iCallBack.OnCallBack(arr);
					
				}
			}
		}else if(provider==WeiboProvider.RENREN){
			// Final copy so the anonymous listeners below can capture the callback.
			final ICallBack callBack = iCallBack;
			try {
				// The result does not come back from this method; it reaches the callback later
				// through the listener methods.
				AsyncRenren aRenren = new AsyncRenren(
						DdUtil.getRenren(context));
				if (file == null) {
					StatusSetRequestParam param= new StatusSetRequestParam(content);
					
					aRenren.publishStatus(param,
							new AbstractRequestListener<StatusSetResponseBean>() {
								public void onComplete(StatusSetResponseBean bean) {
									renrenCallBack(callBack, bean);
								}

								public void onRenrenError(RenrenError renrenError) {
									renrenCallBack(callBack, null);
								}

								public void onFault(Throwable fault) {
									renrenCallBack(callBack, null);
								}
							},true);
				} else {
					PhotoUploadRequestParam param = new PhotoUploadRequestParam();
					// For a picture post the content becomes the photo caption.
					param.setCaption(content);// 更改图片的描述
					param.setFile(file);// 更改图片路径
					aRenren.publishPhoto(param,
							new AbstractRequestListener<PhotoUploadResponseBean>() {
								public void onComplete(
										PhotoUploadResponseBean bean) {
									renrenCallBack(callBack, bean);
								}

								public void onRenrenError(
										RenrenError renrenError) {
									if (renrenError != null) {
										System.out.println("errorCode: "
												+ renrenError);
									}
									renrenCallBack(callBack, null);

								}

								public void onFault(Throwable fault) {
									if (fault != null) {
										System.out.println(fault.getMessage());
									}
									renrenCallBack(callBack, null);

								}
							});
				}
			} catch (Throwable e) {
				// Any failure while creating the client or starting a request still reports null,
				// so the caller always gets an answer in this branch.
				e.printStackTrace();
				renrenCallBack(callBack, null);
			}
		}
		
		
		
	
	}

	/**
	 * Gives RENREN results the same shape as the other providers: null on failure, otherwise a
	 * one-element list holding result.toString(). A null callback is ignored.
	 */
	private static void renrenCallBack(ICallBack iCallBack, Object result) {
		if (iCallBack == null) {
			return;
		}
		if (result == null) {
			iCallBack.OnCallBack(null);
		} else {
			ArrayList<String> arr = new ArrayList<String>();
			arr.add(result.toString());
			iCallBack.OnCallBack(arr);
		}
	}
	

		
		
		
	/**
	 * Second login leg: exchanges an authorized request token and its verifier for an access
	 * token, returning null on any failure.
	 */
	public static Token getAccessToken(String oauth_token, String oauth_verifier,
			String oauth_token_secret,WeiboProvider provider) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("oauth_nonce", generateNonce());
		params.put("oauth_timestamp", generateTimeStamp());
		
		String url = null;
		String consumer_secret=null;
		
		params.put("oauth_token", oauth_token);
		params.put("oauth_verifier", oauth_verifier);
		// These map entries only supply values below; the token secret itself is passed to
		// getBaseString as "", so it is never sent.
		params.put("oauth_token_secret", oauth_token_secret);
		
		// For RENREN or a null provider, url stays null; encoding it throws inside the try, and
		// the method returns null.
		if(provider==WeiboProvider.SINA){
			url=SINA_OAUTH_ACCESSTOKEN_URL;
			
			params.put("oauth_signature_method", SINA_SIGNATURE_METHOD);
			params.put("oauth_version", SINA_OAUTH_VERSION);
			params.put("oauth_consumer_key", SINA_CONSUMER_KEY);
			consumer_secret=SINA_CONSUMER_KEY_SECRET;
		}else if(provider==WeiboProvider.TENCENT){
			url=TENCENT_OAUTH_ACCESSTOKEN_URL;
			
			params.put("oauth_signature_method", TENCENT_SIGNATURE_METHOD);
			params.put("oauth_version", TENCENT_OAUTH_VERSION);
			params.put("oauth_callback", TENCENT_OAUTH_CALL_BACK_URL);
			params.put("oauth_consumer_key", TENCENT_CONSUMER_KEY);// 这个值对于所有用户都是一样的
			consumer_secret=TENCENT_CONSUMER_KEY_SECRET;
		}
		
		
		
		String result;
		
		Token acctoken;
		try {

			// Because a verifier is given, getBaseString omits oauth_callback, even though TENCENT
			// put one in the map.
			String baseString = getBaseString(oauth_verifier, "",
					"utf-8", params.get("oauth_nonce"), params.get("oauth_consumer_key"),
					params.get("oauth_timestamp"), oauth_token, params.get("oauth_version"),
					params.get("oauth_signature_method"), "");

			String sss = "GET&" + URLEncoder.encode(url, "UTF-8") + "&"
					+ URLEncoder.encode(baseString, "utf-8");

			// The signing key is the consumer secret, "&" and the request-token secret obtained in
			// the first leg.
			String signData = Sign(sss, consumer_secret + "&" + oauth_token_secret,
					params.get("oauth_signature_method"));

			// The query string is the same base string that was signed, plus the signature.
			url = url + "?" + baseString + "&oauth_signature="
					+ URLEncoder.encode(signData);

			if(provider==WeiboProvider.SINA){
				result = getResponseContext(url);
			}else if(provider==WeiboProvider.TENCENT){
				result = getSSLResponseContext(url);
			}else{
				result=null;
			}
			
			
			if (result != null) {
				// The reply is parsed by position: the first pair is taken as the token and the
				// second as its secret. For example, "oauth_token=abc&oauth_token_secret=xyz\n"
				// gives Token("abc","xyz"). A reply with fewer pairs throws, which is caught and
				// yields null.
				String[] tokens = result.split("&");

				String acctoken1 = tokens[0].split("=")[1];
				String acctoken_secret = tokens[1].split("=")[1];
				
				// The response readers append "\n" after every line, so the last value read
				// carries a trailing newline that must be removed.
				if(acctoken_secret.endsWith("\n")){
					acctoken_secret=acctoken_secret.substring(0,acctoken_secret.length()-1);
				}
				acctoken = new Token(acctoken1, acctoken_secret);
			} else {
				acctoken = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			acctoken = null;
		}
		return acctoken;
	}
	
	
	
	/**
	 * First login leg: obtains an unauthorized request token and secret, or null on any failure.
	 */
	public static Token getRequestToken(WeiboProvider provider) {

		String url = "";
		String consumer_secret=null;
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("oauth_nonce", generateNonce());
		params.put("oauth_timestamp", generateTimeStamp());
		
		if(provider==WeiboProvider.SINA){
			url=SINA_OAUTH_REQUESTTOKEN_URL;
			
			params.put("oauth_signature_method", SINA_SIGNATURE_METHOD);
			params.put("oauth_version", SINA_OAUTH_VERSION);
			params.put("oauth_callback", SINA_OAUTH_CALL_BACK_URL);
			params.put("oauth_consumer_key", SINA_CONSUMER_KEY);// 这个值对于所有用户都是一样的
			consumer_secret=SINA_CONSUMER_KEY_SECRET;
		}else if(provider==WeiboProvider.TENCENT){
			url=TENCENT_OAUTH_REQUESTTOKEN_URL;
			
			params.put("oauth_signature_method", TENCENT_SIGNATURE_METHOD);
			params.put("oauth_version", TENCENT_OAUTH_VERSION);
			params.put("oauth_callback", TENCENT_OAUTH_CALL_BACK_URL);
			params.put("oauth_consumer_key", TENCENT_CONSUMER_KEY);// 这个值对于所有用户都是一样的
			consumer_secret=TENCENT_CONSUMER_KEY_SECRET;
		}
		
		String result;
		
				
		Token acctoken;
		try {
			// The empty verifier makes getBaseString include oauth_callback, and the empty token
			// leaves oauth_token out.
			String baseString = getBaseString("", params.get("oauth_callback"),
					"utf-8", params.get("oauth_nonce"), params.get("oauth_consumer_key"),
					params.get("oauth_timestamp"), "", params.get("oauth_version"),
					params.get("oauth_signature_method"), "");

			
			
			String sss="";
			String signData="";
			
			System.out.print("URL:" + url + "\n");
			sss = "GET&" + URLEncoder.encode(url, "UTF-8") + "&"
					+ URLEncoder.encode(baseString, "utf-8");
			
			
			// No token secret exists yet, so the key is the consumer secret followed by a bare
			// "&".
			signData = Sign(sss, consumer_secret + "&",
					params.get("oauth_signature_method"));
			

			url = url + "?" + baseString + "&oauth_signature="
					+ URLEncoder.encode(signData);
			
			
			// As in getAccessToken, SINA uses plain HTTP, TENCENT uses HTTPS, and any other
			// provider gets no request.
			if(provider==WeiboProvider.SINA){
				result = getResponseContext(url);
			}else if(provider==WeiboProvider.TENCENT){
				result = getSSLResponseContext(url);
			}else{
				result=null;
			}
			
			
			System.out.print("tOKEN:" + result + "\n");

			if (result != null) {
				String[] tokens = result.split("&");

				// Same positional parsing as getAccessToken; a short reply throws and becomes
				// null.
				String oauth_token = tokens[0].split("=")[1];
				String oauth_token_secret = tokens[1].split("=")[1];
				
				if(oauth_token_secret.endsWith("\n")){
					oauth_token_secret=oauth_token_secret.substring(0,oauth_token_secret.length()-1);
				}
				
				acctoken = new Token(oauth_token, oauth_token_secret);
			} else {
				acctoken = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			acctoken = null;
		}
		return acctoken;
	}
	
	

	/**
	 * Builds the parameter string with names in the alphabetical order the signature needs:
	 * callback, consumer_key, nonce, signature_method, timestamp, token, verifier, token_secret,
	 * version. Optional parts are added only when given. Any exception, such as a null required
	 * value, is swallowed and leaves the result as "".
	 */
	private static String getBaseString(String oauth_verifier,
			String oauth_callback, String encoding, String oauth_nonce,
			String oauth_consumer_key, String oauth_timestamp,
			String oauth_token, String oauth_version,
			String oauth_signature_method, String oauth_token_secret) {
		String s = "";
		try {
			String baseString = "";
			// The callback is included only when no verifier is given, so it appears in the
			// request-token step and not in the access-token step.
			if (oauth_verifier == null || oauth_verifier == "") {
				baseString = baseString + "oauth_callback="
						+ URLEncoder.encode(oauth_callback, encoding) + "&";// 这个值对于所有用户都是一样的
			}

			baseString = baseString
					+ "oauth_consumer_key="
					+ URLEncoder
							.encode(oauth_consumer_key, encoding);/*
																	 * oauth_consumer_key
																	 * ↓↓↓↓↓↓
																	 * ↓这个值对于所有用户
																	 * 都是一样的
																	 */
			baseString = baseString + "&oauth_nonce="
					+ URLEncoder.encode(oauth_nonce, encoding);
			baseString = baseString + "&oauth_signature_method="
					+ URLEncoder.encode(oauth_signature_method, encoding);
			baseString = baseString + "&oauth_timestamp="
					+ URLEncoder.encode(oauth_timestamp, encoding);
			if (oauth_token != null && oauth_token != "") {
				baseString = baseString + "&oauth_token="
						+ URLEncoder.encode(oauth_token, encoding);
			}
			if (oauth_verifier != null && oauth_verifier != "") {
				baseString = baseString + "&oauth_verifier="
						+ URLEncoder.encode(oauth_verifier, encoding);
			}
			if (oauth_token_secret != null && oauth_token_secret.length() > 0) {
				baseString = baseString + "&oauth_token_secret="
						+ URLEncoder.encode(oauth_token_secret, encoding);
			}
			s = baseString
					+ "&oauth_version="
					+ URLEncoder.encode(oauth_version, encoding) /*
																 * oauth_version
																 * ↓↓↓↓↓↓ ↓这个值对于所有用户
																 * 都是一样的
																 */;
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Seconds since the epoch, e.g. 12345678 ms gives "12345".
	 */
	public static String generateTimeStamp() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * The nonce is a reading of System.nanoTime() written as decimal digits, so URL encoding
	 * leaves it unchanged.
	 */
	public static String generateNonce() {
		return String.valueOf(System.nanoTime());
	}

	/**
	 * Only "HMAC-SHA1" produces a signature; any other method name yields "", and a null method
	 * throws.
	 */
	public static String Sign(String data, String key, String method) {
		String result = "";
		if (method.equals("HMAC-SHA1")) {
			result = hmacsha1(data, key);
		}
		return result;
	}

	/**
	 * Both the key and the data are turned into bytes with the platform default charset before the
	 * MAC is computed.
	 */
	public static String hmacsha1(String data, String key) {
		byte[] byteHMAC = (byte[]) null;
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			SecretKeySpec spec;
			try {
				spec = new SecretKeySpec(key.getBytes(), "HmacSHA1");
				mac.init(spec);
				byteHMAC = mac.doFinal(data.getBytes());
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			}            
		} catch (NoSuchAlgorithmException e) {
		}
		
		// The raw MAC bytes are converted to text by Base64Encoder before being returned.
		String oauth = new Base64Encoder().encode(byteHMAC);
		
		return oauth;
	}

	/**
	 * Joins the sorted key=encodedValue pairs with "&", e.g. {b=2, a=1} gives "a=1&b=2". An empty
	 * map leaves result empty, so the trailing-character substring throws.
	 */
	public static String ParamStringBuilder(HashMap<String, String> params,
			String enCoding) throws UnsupportedEncodingException {
		String result = "";
		Object[] parseKeys = params.keySet().toArray();
		Arrays.sort(parseKeys);
		for (int i = 0; i < parseKeys.length; i++) {
			result += parseKeys[i] + "="
					+ URLEncoder.encode(params.get(parseKeys[i]), enCoding)
					+ "&";
		}
		result = result.substring(0, result.length() - 1);
		System.out.print("URL BUILDRE:" + result + "\n");
		return result;
	}
	/**
	 * Same as the overload above, but uses the one-argument URLEncoder.encode, which relies on the
	 * platform default encoding; a null value throws.
	 */
	public static String ParamStringBuilder(HashMap<String, String> params) {
		String result = "";
		Object[] parseKeys = params.keySet().toArray();
		Arrays.sort(parseKeys);
		for (int i = 0; i < parseKeys.length; i++) {
			result += parseKeys[i] + "="
					+ URLEncoder.encode(params.get(parseKeys[i])) + "&";
		}
		result = result.substring(0, result.length() - 1);
		System.out.print("URL BUILDRE:" + result + "\n");
		return result;
	}
	
	/**
	 * Casting to HttpsURLConnection means a non-https URL fails here. Every failure, including a
	 * read error, surfaces as a generic "Connection error" because the outer catch replaces it.
	 */
	public static String getSSLResponseContext(String Url) throws Exception {
		HttpURLConnection httpurlconn = null;
		try {
			URL url = new URL(Url);
			httpurlconn = (HttpsURLConnection) url.openConnection();
			httpurlconn.setUseCaches(false);
			httpurlconn.connect();
			BufferedReader reader;
			StringBuilder sb;
			InputStreamReader inputreader = new InputStreamReader(httpurlconn
					.getInputStream());

			reader = new BufferedReader(inputreader);
			sb = new StringBuilder();
			String line;
			try {
				while ((line = reader.readLine()) != null) {
					// A "\n" is appended after every line, which is why the token parsers strip a
					// trailing newline.
					sb.append(line + "\n");
				}
			} catch (IOException e) {
				throw new Exception("Read Byte Error");
			}
			httpurlconn.disconnect();
			return sb.toString();
		} catch (Exception e) {
			throw new Exception("Connection error");
		} finally {
			// Disconnecting again in finally covers the failure paths that skip the earlier
			// disconnect.
			if (httpurlconn != null)
				httpurlconn.disconnect();
		}
	}

	/**
	 * Plain-HTTP twin of getSSLResponseContext, with the same line joining and error wrapping.
	 */
	public static String getResponseContext(String Url) throws Exception {
		HttpURLConnection httpurlconn = null;
		try {
			URL url = new URL(Url);
			httpurlconn = (HttpURLConnection) url.openConnection();
			httpurlconn.setUseCaches(false);
			httpurlconn.connect();
			BufferedReader reader;
			StringBuilder sb;
			InputStreamReader inputreader = new InputStreamReader(httpurlconn
					.getInputStream());

			reader = new BufferedReader(inputreader);
			sb = new StringBuilder();
			String line;
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
			} catch (IOException e) {
				throw new Exception("Read Byte Error");
			}
			httpurlconn.disconnect();
			return sb.toString();
		} catch (Exception e) {
			throw new Exception("Connection error");
		} finally {
			if (httpurlconn != null)
				httpurlconn.disconnect();
		}
	}
	/**
	 * One client is shared by every PostData call.
	 */
	static DefaultHttpClient httpClient = new DefaultHttpClient();
	
	/**
	 * Sends data unchanged as a form-urlencoded body with a 20-second socket timeout and returns
	 * the response body. The status code is read but not checked, so error pages are returned like
	 * successes.
	 */
	public static String PostData(String url, String data) throws Exception {

		System.out.println(data);
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(new StringEntity(data));
		httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
		httpPost.getParams().setParameter("http.socket.timeout", 20000);
		httpPost.setHeader("Connection", "close");
		HttpResponse response = httpClient.execute(httpPost);
		response.getStatusLine().getStatusCode();
		String result = EntityUtils.toString(response.getEntity());// 返回结果
		System.out.println("Post Weibo:" + result);
		return result;
	}

	/**
	 * Lazily created and then reused by every SINA call.
	 */
	private static Weibo weibo;

	/**
	 * The consumer properties are set before the single construction. The SINA token is reapplied
	 * from preferences on every call, so a newly stored token takes effect on the next call.
	 */
	public static Weibo getWeibo(Context context) {
		if (weibo == null)
		{
			System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
			System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
			weibo = new Weibo();
		}
		weibo.setToken(DdUtil.readPreferences(context, "sina_accessToken"), DdUtil
				.readPreferences(context, "sina_accessTokenSecret"));
		return weibo;
	}

	/**
	 * Chooses the branch taken by the posting, following and token methods.
	 */
	public enum WeiboProvider {
		SINA, TENCENT, RENREN
	}
}
