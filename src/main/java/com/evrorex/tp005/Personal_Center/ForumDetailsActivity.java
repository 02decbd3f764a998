/*
 * Shows one forum post and its replies, lets the user write a reply of up to 300 characters, and
 * reports the post. The pid and title come from the launching intent. Two requests start at once,
 * tagged detail and list, and each fills its own part of the screen in onfinish. The mark flag,
 * the comment box and contents together hold the state of the reply panel. show and hide switch
 * that panel, and comment sends the reply.
 */
package com.evrorex.tp005.Personal_Center;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evrorex.tp005.base.BaseActivity;
import com.evrorex.tp005.utils.DateUtils;
import com.evrorex.tp005.view.MyListView;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class ForumDetailsActivity extends BaseActivity {
	private Bundle bun;
	private String pid;
	private String title;
	private String catid;
	private ShopDetailBean cBean;
	private TextView title_tv;
	private WebView webview;
	private TextView content_tv;
	private TextView auther_tv;
	private TextView time_tv;
	private TextView zishu_tv;
	private int page = 1;
	/**
	 * True while the reply panel bottom_ll is hidden. show flips it, and hide sets it back to
	 * true.
	 */
	private Boolean mark = true;
	private String contents = null;
	private LinearLayout imgv_lin;
	private LinearLayout bottom_ll;
	private MyListView lv;
	private TeaCultureAdapter6 adapter;
	private List<LunTanBean> mList;
	private ImageView imgv;
	private EditText pinlun_et;
	private TextView name_tv;

	@Override
	protected void setContentView() {
		setContentView(gRes.getLayoutId("activity_forum_details"));
	}

	@Override
	protected void initView() {
		name_tv = (TextView) findViewById(gRes.getViewId("name_tv"));
		imgv = (ImageView) findViewById(gRes.getViewId("imgv"));
		time_tv = (TextView) findViewById(gRes.getViewId("time_tv"));
		title_tv = (TextView) findViewById(gRes.getViewId("title_tv"));
		webview = (WebView) findViewById(gRes.getViewId("webview"));
		content_tv = (TextView) findViewById(gRes.getViewId("content_tv"));
		imgv_lin = (LinearLayout) findViewById(gRes.getViewId("imgv_lin"));
		bottom_ll = (LinearLayout) findViewById(gRes.getViewId("bottom_ll"));
		auther_tv = (TextView) findViewById(gRes.getViewId("auther_tv"));
		zishu_tv = (TextView) findViewById(gRes.getViewId("zishu_tv"));
		pinlun_et = (EditText) findViewById(gRes.getViewId("pinlun_et"));
		lv = (MyListView) findViewById(gRes.getViewId("lv"));
		// The extras come from ForumListActivity. Without them, pid and title stay null and the
		// title view stays empty.
		bun = getIntent().getExtras();
		if (bun != null) {
			pid = bun.getString("pid");
			title = bun.getString("title");
			catid = bun.getString("catid");
		}
		title_tv.setText(title);
		pinlun_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The counter updates on each edit, so 12 characters shows 12/300. Going over 300
				// only warns here. comment applies the hard limit.
				String contentss = pinlun_et.getText().toString();
				if (contentss.length() > 300) {
					alertToast("回复字数超过300上限");
				}
				zishu_tv.setText(contentss.length() + "/300");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		lv.setFocusable(false);
	}

	@Override
	protected void setOnClickListener() {

	}

	@Override
	protected void initData() {
		// Sends two separate requests at start: type 3 tagged detail for the post, and type 4
		// tagged list for its replies. Each has its own branch in onfinish, so the order the
		// replies come back in does not matter.
		RequestParams params = new RequestParams();
		params.put("act", "forum");
		params.put("type", "3");
		params.put("pid", pid);
		params.put("page", "1");
		setRequst(params, "detail");
		params = new RequestParams();
		params.put("act", "forum");
		params.put("type", "4");
		params.put("pid", pid);
		params.put("page", "1");
		setRequst(params, "list");
	}

	/**
	 * 设置分页
	 */
	private void loadData() {
		RequestParams params = new RequestParams();
		params.put("act", "forum");
		params.put("type", "1");
		params.put("page", "" + page);
		setRequst(params, "more");
	}

	@Override
	protected void onfinish(String respond, String threadName) {
		 if ("detail".equals(threadName)) {
			cBean = JSON.parseObject(respond, ShopDetailBean.class);
			setdata(cBean);
		} else if (threadName.equals("fabu")) {
			// Only the reply 1 means the comment was accepted. Any other reply shows the failure
			// toast.
			if (respond.equals("1")) {
				alertToast("发布成功，请等待审核");
			} else {
				alertToast("评论失败");
			}
		} else if (threadName.equals("jubao")) {
			if (respond.equals("1")) {
				alertToast("举报成功");
			} else if (respond.equals("-1")) {
				alertToast("今天已经举报过");
			}
		} else if("list".equals(threadName) && respond.length() > 6) {
			mList = JSON.parseArray(respond, LunTanBean.class);
			adapter = new TeaCultureAdapter6(mList, this);
			lv.setAdapter(adapter);

		} 

	}

	private void setdata(ShopDetailBean bean) {
		content_tv.setText(bean.getContent());
		name_tv.setText(bean.getTitle());
		auther_tv.setText(bean.getUsername());
		// addtime is in seconds, and multiplying by 1000 gives milliseconds, so 1500 becomes
		// 1500000. Long.parseLong throws on a null or non-numeric value.
		time_tv.setText(DateUtils.getDateToStringdate1(Long.parseLong(bean.getAddtime()) * 1000));
	}

	/**
	 * Toggles the reply panel. Closing it also throws away the draft.
	 */
	public void show(View v) {
		if (mark) {
			bottom_ll.setVisibility(View.VISIBLE);
			mark = false;
		} else {
			bottom_ll.setVisibility(View.GONE);
			pinlun_et.getText().clear();
			contents = null;
			mark = true;
		}
	}

	public void hide(View v) {
		bottom_ll.setVisibility(View.GONE);
		pinlun_et.getText().clear();
		contents = null;
		mark = true;
	}

	/**
	 * Reports the current pid. The result is handled in the jubao branch of onfinish.
	 */
	public void jubao(View v) {
		RequestParams params = new RequestParams();
		params.put("act", "forum");
		params.put("type", "7");
		params.put("pid", pid);
		setRequst(params, "jubao");
	}

	public void comment(View view) {
		// The text is trimmed, so whitespace-only input counts as empty and the 300 limit applies
		// to the trimmed length.
		contents = pinlun_et.getText().toString().trim();
		if (TextUtils.isEmpty(contents)) {
			alertToast("请输入评论内容");
		} else if (contents.length() > 300) {
			alertToast("回复字数超过300上限");
		} else {
			RequestParams params = new RequestParams();
			params.put("act", "forum");
			params.put("type", "6");
			params.put("pid", pid);
			params.put("content", contents);
			setRequst(params, "fabu");
			// The text is already in params, so clearing the box in hide does not change the
			// request that was sent.
			hide(view);
		}
	}

	/**
	 * ListView适配器
	 * 
	 */
	public class TeaCultureAdapter6 extends BaseAdapter {
		private LayoutInflater inflater;
		private List<LunTanBean> list;
		private Context context;
		private LunTanBean bean;

		public TeaCultureAdapter6(List<LunTanBean> mList, Context context) {
			list = mList;
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return (list == null) ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new reply row is inflated on every call, and convertView is not reused.
			View view = inflater.inflate(
					gRes.getLayoutId("item_tea_culture11"), null);
			TextView title_tv = (TextView) view.findViewById(gRes
					.getViewId("title_tv"));
			TextView content_tv = (TextView) view.findViewById(gRes
					.getViewId("content_tv"));
			TextView time_tv = (TextView) view.findViewById(gRes
					.getViewId("time_tv"));
			bean = list.get(position);
			title_tv.setText(bean.getUsername());
			content_tv.setText(bean.getContent());
			// Converts seconds to milliseconds the same way as setdata, and throws if addtime is
			// not numeric.
			time_tv.setText(DateUtils.getDateToStringdate1(Long.parseLong(bean.getAddtime()) * 1000));
			return view;
		}
	}

	
}
