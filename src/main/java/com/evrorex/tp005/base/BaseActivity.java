package com.evrorex.tp005.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.evrorex.tp005.utils.GRes;
import com.evrorex.tp005.utils.ImageLoadUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * 基类：依次调用 setContentView、initView、setOnClickListener、initData，
 * 请求论坛服务器后把应答交给 onfinish。
 */
public abstract class BaseActivity extends Activity {
	protected Context context;
	protected GRes gRes;
	protected ImageLoadUtil imageLoadUtil;
	private AsyncHttpClient client = new AsyncHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		gRes = new GRes(this);
		imageLoadUtil = new ImageLoadUtil(client);
		setContentView();
		initView();
		setOnClickListener();
		initData();
	}

	protected abstract void setContentView();

	protected abstract void initView();

	protected abstract void setOnClickListener();

	protected abstract void initData();

	protected abstract void onfinish(String body, String tag);

	/**
	 * 以 POST 发送参数到服务器地址（字符串资源 server_url），应答按 tag 交给 onfinish
	 */
	protected void setRequst(RequestParams params, final String tag) {
		String url = getString(getResources().getIdentifier("server_url", "string", getPackageName()));
		client.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String body) {
				onfinish(body, tag);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String body, Throwable e) {
				alertToast("网络请求失败");
			}
		});
	}

	protected void alertToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
