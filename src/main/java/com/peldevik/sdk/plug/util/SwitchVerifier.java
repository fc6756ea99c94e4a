/*
 * Sends the switch request JSON, as raw UTF-8 bytes, in a POST to a fixed HTTPS endpoint through
 * NetHelper's client. It tries at most twice, two seconds apart, and reads the body of the first
 * reply with status 200 as a UTF-8 string. It returns null when there is no client, the input is
 * empty, neither try succeeds, or the body cannot be read. The shared instance keeps the first
 * context it was given, and verify locks the instance, so its requests run one at a time.
 */
package com.peldevik.sdk.plug.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;

/**语音开关请求*/
public class SwitchVerifier {
	private static SwitchVerifier instance;

	private Context context;
	
	private SwitchVerifier(Context context){
		this.context = context;
	}

	public static SwitchVerifier getInstance(Context context) {
		synchronized (SwitchVerifier.class) {
			if (null == instance) {
				instance = new SwitchVerifier(context);
			}
		}
		return instance;
	}
	
	/**
	 * 读取流信息
	 * */
	public static byte[] readStream(InputStream inputStream) {
	    // Returns null both for a null stream and for a read failure, and closes the stream in
	    // either case.
	    byte[] array = null;
	    if (inputStream != null) {
		    try {
		        ByteArrayOutputStream bo = new ByteArrayOutputStream();
		        int len;
	            byte[] buffer = new byte[1024];
		        while ((len = inputStream.read(buffer)) > 0) {
		            bo.write(buffer, 0, len);
		        }
		        inputStream.close();
		        bo.close();
		        array = bo.toByteArray();
		    } catch (IOException e) {
		    	try {
		    		inputStream.close();
		    	} catch (IOException e1) {
		    	}
		    	return null;
		    }
	    }
	    return array;
	}
	
	/**发送验证请求，获取服务器响应
	 * */
	public String verify(String jsonParams){
		synchronized (this) {
			String switchStr = null;
			HttpClient client = NetHelper.getHttpClient(context);
			// With no client, nothing is sent and null is returned.
			if(client == null)
				return switchStr;
			if (jsonParams == null || jsonParams.trim().equals(""))
				return switchStr;
			HttpPost post = new HttpPost("https://switch.service.example/switchVerify.action");
			post.setHeader("content-type", "application/octet-stream");
			try {
				// An encoding failure is only printed, and the post is then sent with no entity.
				post.setEntity(new ByteArrayEntity(jsonParams.getBytes("utf-8")));
			} catch (Exception e){
				e.printStackTrace();
			}
			InputStream is = null;
			// 最多请求两次，两次之间间隔2秒
			for (int i = 0; i < 2; i++) {
				try {
					HttpResponse response = client.execute(post);
					int code = response.getStatusLine().getStatusCode();
					if (code == 200) {
						is = response.getEntity().getContent();
						break;
					}
					// Any other reply is read to its end, which frees its connection for the retry.
					EntityUtils.consume(response.getEntity());
				} catch (Exception e) {
				}
				if (i == 1) {
					break;
				}
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					break;
				}
			}
			// The stream is set only by a reply with status 200.
			if (is != null) {
				byte[] b = readStream(is);
				// An unreadable body leaves the result null, while an empty body gives an empty
				// string.
				if (b != null) {
					try {
						switchStr = new String(b, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						return switchStr;
					}
				}
			}
			return switchStr;
		}
	}
}
