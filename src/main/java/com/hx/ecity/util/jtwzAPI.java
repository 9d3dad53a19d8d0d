/*
 * Client for the traffic-violation query site at BASEURL. It keeps one DefaultHttpClient, so
 * cookies set by earlier responses go with later requests. Callers first call Get to open a
 * session, then getRandomImg to fetch that session's captcha, then getJTWZBasic with the captcha
 * text and the vehicle details. All three catch and print their errors.
 */
package com.hx.ecity.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 交通违章查询网站接口：会话（Cookie）、验证码图片、违章查询
 */
public class jtwzAPI {
	/** 交通违章查询网站地址（本机的替身服务器） */
	public static final String BASEURL = "http://127.0.0.1:18080/jtwz/";

	// 同一个客户端保存会话Cookie
	private DefaultHttpClient client = new DefaultHttpClient();

	/** 打开网站，取得会话 */
	public void Get() {
		try {
			// The body is consumed so the connection is released; the cookies the response sets
			// are kept by the client.
			EntityUtils.consume(client.execute(new HttpGet(BASEURL)).getEntity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 本会话的验证码图片；失败返回null */
	public InputStream getRandomImg() {
		try {
			HttpResponse response = client.execute(new HttpGet(BASEURL + "captcha"));
			// The body is read fully into memory, so the returned stream stays usable after the
			// connection is released.
			return new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 查询违章：返回网站的回答（提示文字或结果HTML）；失败返回"" */
	public String getJTWZBasic(String rand, String chexing, String keywords, String clhm, String fdjh,
			String timeBegin, String timeEnd) {
		// Stays "" if any step below throws.
		String result = "";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("rand", rand));
		// chexing is sent under the field name hpzl; the other values use their own names.
		params.add(new BasicNameValuePair("hpzl", chexing));
		params.add(new BasicNameValuePair("keywords", keywords));
		params.add(new BasicNameValuePair("clhm", clhm));
		params.add(new BasicNameValuePair("fdjh", fdjh));
		params.add(new BasicNameValuePair("begin", timeBegin));
		params.add(new BasicNameValuePair("end", timeEnd));
		try {
			HttpPost post = new HttpPost(BASEURL + "query");
			// The form is encoded as UTF-8 so non-ASCII values arrive intact, and the reply is
			// also decoded as UTF-8.
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			result = EntityUtils.toString(client.execute(post).getEntity(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
