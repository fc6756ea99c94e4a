package com.peldevik.sdk.plug.service;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**客服页面*/
public class SlyxServiceView extends WebView {

	/** Request code of the file chooser the page opens. */
	private static final int FILE_CHOOSER_REQUEST = 0x5d01;

	private Activity activity;

	/** The page's file input waiting for a picked file. */
	private ValueCallback<Uri[]> filePathCallback;

	public SlyxServiceView(Activity activity, String url) {
		super(activity);
		this.activity = activity;
		getSettings().setJavaScriptEnabled(true);
		// Links open inside this view rather than in a browser.
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback,
					FileChooserParams params) {
				// An earlier chooser left open gets nothing, as the page allows one at a time.
				if (filePathCallback != null) {
					filePathCallback.onReceiveValue(null);
				}
				filePathCallback = callback;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				try {
					SlyxServiceView.this.activity.startActivityForResult(i, FILE_CHOOSER_REQUEST);
				} catch (ActivityNotFoundException e) {
					filePathCallback = null;
					return false;
				}
				return true;
			}
		});
		loadUrl(url);
	}

	/**选择文件的结果交给页面，取消时交 null*/
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != FILE_CHOOSER_REQUEST || filePathCallback == null)
			return;
		Uri[] picked = null;
		if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			picked = new Uri[] { data.getData() };
		}
		filePathCallback.onReceiveValue(picked);
		filePathCallback = null;
	}
}
