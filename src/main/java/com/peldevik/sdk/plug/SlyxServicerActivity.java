/*
 * Shows the customer-service page for one user in a full-screen view. launch checks the network,
 * puts the user and game details into intent extras and starts the activity in a new task.
 * onCreate reads the extras back and builds a JSON text from them. It Base64-encodes and
 * URL-encodes that text, appends it to the service URL saved by init, and loads the result into
 * SlyxServiceView. Without a saved URL the activity shows a toast and closes, and activity results
 * are handed on to the view.
 */
package com.peldevik.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.peldevik.sdk.plug.service.SlyxServiceView;
import com.peldevik.sdk.plug.util.NetHelper;
import com.peldevik.sdk.plug.util.PlugPrefs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;

/**客服界面 Activity*/
public class SlyxServicerActivity extends Activity {

	private SlyxServiceView serviceView = null;

	private String accountName = "";
	
	private String roleName = "";

	private String parentId = "";
	
	private String gameName = "";
	
	private String channelName = "";
	
	private String userId = "";
	
	private String serviceUrl = "";
	
	
	/**Toast弹出*/
	public static void showToast(Context context,String s){
		// The application context keeps the toast from holding on to the Context that was passed
		// in.
		Toast.makeText(context.getApplicationContext(), s, Toast.LENGTH_SHORT).show() ;
	}
	
	/**
	 * 传入参数 	当前activity
	 * userId			用户id
	 * accountName	账号名
	 * roleName			角色名称
	 * parentId			游戏id
	 * gameName		游戏名称
	 * channelName	渠道名
	 * */
	public static void launch(Context activity, String userId, String accountName , String roleName
			, String parentId , String gameName, String channelName) {
		// Without a network the user sees a toast and no activity starts.
		if (NetHelper.isNetworkAvailable(activity)) {
			Intent i = new Intent(activity, SlyxServicerActivity.class);
		    // NEW_TASK is required because callers such as the floating button pass a non-Activity
		    // context.
		    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("USER_ID",userId);
			// The extra keys, including the spelling "ACOUNT_NAME", must match the keys read in
			// onCreate.
			i.putExtra("ACOUNT_NAME", accountName);
			i.putExtra("ROLE_NAME", roleName);
			i.putExtra("PARENTID", parentId);
			i.putExtra("GAME_NAME", gameName);
			i.putExtra("CHANNEL_NAME", channelName);
			activity.startActivity(i);
		}else{
			showToast(activity, "网络连接失败！");
		}		
	}
	
	@Override
	public void onAttachedToWindow(){
		super.onAttachedToWindow();
	}
	
	@Override
	public void onDetachedFromWindow(){
		super.onDetachedFromWindow();
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		serviceView.handleActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		
		accountName = i.getStringExtra("ACOUNT_NAME");			//账号名
		roleName = i.getStringExtra("ROLE_NAME");				//角色名称		
		parentId = i.getStringExtra("PARENTID");
		gameName = i.getStringExtra("GAME_NAME");
		channelName = i.getStringExtra("CHANNEL_NAME");
		userId = i.getStringExtra("USER_ID");
		
		
		// A null or blank user id is sent as "0".
		if (userId==null||userId.trim().length()<=0) {
			userId = "0";
		}
		// Values go into the JSON text as quoted and escaped strings, a null one as "null". parentId
		// goes in as a bare JSON number, or as a string when it is not a number.
		String gameId;
		try {
			// For example, "0123" becomes the bare number 123, while "abc" becomes "\"abc\"". A
			// null parentId makes parseLong throw, so it becomes "\"null\"".
			gameId = String.valueOf(Long.parseLong(parentId));
		} catch (NumberFormatException e) {
			gameId = JSONObject.quote(String.valueOf(parentId));
		}
		// visitChannel is a fixed string and does not depend on the caller.
		String jsonString = "{\"userInfo\":{\"userId\":"+JSONObject.quote(userId)+",\"username\":"+JSONObject.quote(String.valueOf(accountName))+",\"nick_name\":"+JSONObject.quote(String.valueOf(roleName))+"},\"gameInfo\":{\"id\":" +gameId+",\"game_name\":"+JSONObject.quote(String.valueOf(gameName))+"},\"visitChannel\":\"7\",\"channelName\":"+JSONObject.quote(String.valueOf(channelName))+"}";
		
		try
		{
			// The Base64 text can contain '+', '/' and '=', so it is URL-encoded before going into
			// a URL. If encoding failed, the plain JSON text would stay.
			jsonString = URLEncoder.encode(new String(Base64.encodeBase64(jsonString.getBytes("UTF-8")),"UTF-8"),"UTF-8");
		} catch (UnsupportedEncodingException e)
		{
		}
		//加载服务器地址
		serviceUrl = PlugPrefs.getServiceUrl(getBaseContext());
		// The encoded text is appended directly after the saved URL with no separator added here.
		if (serviceUrl!=null&&serviceUrl.length()>0) {
			serviceView =  new SlyxServiceView(this,serviceUrl +jsonString);
			setContentView(serviceView);
		}else {
			showToast(this, "请初始化客服！");
			// Closing at once leaves no empty screen when init has not saved a service URL.
			this.finish();
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
