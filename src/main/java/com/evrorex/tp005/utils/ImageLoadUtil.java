package com.evrorex.tp005.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * 网络图片加载：先显示默认图，取到图片后替换
 */
public class ImageLoadUtil {
	private AsyncHttpClient client;

	public ImageLoadUtil(AsyncHttpClient client) {
		this.client = client;
	}

	public void display(String url, final ImageView view, int defaultResId) {
		view.setImageResource(defaultResId);
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(body, 0, body.length);
				if (bitmap != null) {
					view.setImageBitmap(bitmap);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable e) {
			}
		});
	}
}
