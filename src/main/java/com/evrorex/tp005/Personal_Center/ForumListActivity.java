/*
 * Lists the posts of one category given by catid, with pull-to-refresh, paging and a panel for
 * writing a new post of up to 500 characters. Requests are tagged forum, more and fabu, and
 * onfinish branches on the tag. forum replaces mList and the adapter, more appends to the shared
 * list, and fabu only shows a toast. Tapping a row opens ForumDetailsActivity for that post. The
 * fields mark, titles and contents carry the state of the new-post panel between show, hide,
 * fasong and fabu.
 */
package com.evrorex.tp005.Personal_Center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evrorex.tp005.base.BaseActivity;
import com.evrorex.tp005.utils.DateUtils;
import com.evrorex.tp005.view.RefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, RefreshListView.OnRefreshListener,
		RefreshListView.OnLoadMoreListener {
	private RefreshListView lv;
	private TeaCultureAdapter6 adapter;
	private List<LunTanBean> mList;
	/**
	 * Page last requested. onRefresh resets it to 1, and onLoadMore raises it before loadData, so
	 * the first load more asks for page 2.
	 */
	private int page = 1;
	private Bundle bun;
	private String title;
	private String catid;
	private TextView title_tv;
	private TextView zishu_tv;
	/**
	 * True while the new-post panel bottom_ll is hidden. show flips it, and hide and a successful
	 * fasong set it back to true.
	 */
	private Boolean mark = true;
	private EditText title_et;
	private EditText content_et;
	private String contents = null;
	private LinearLayout bottom_ll;
	/**
	 * Together with contents, holds the trimmed draft only from fasong until fabu has read it.
	 * Both are then set back to null.
	 */
	private String titles=null;

	@Override
	protected void setContentView() {
		setContentView(gRes.getLayoutId("activity_list_forum"));
	}

	@Override
	protected void initView() {
		lv = (RefreshListView) findViewById(gRes.getViewId("lv"));
		title_tv = (TextView) findViewById(gRes.getViewId("title_tv"));
		zishu_tv = (TextView) findViewById(gRes.getViewId("zishu_tv"));
		content_et = (EditText) findViewById(gRes.getViewId("content_et"));
		title_et = (EditText) findViewById(gRes.getViewId("title_et"));
		bottom_ll = (LinearLayout) findViewById(gRes.getViewId("bottom_ll"));
		bun = getIntent().getExtras();
		if (bun != null) {
			catid = bun.getString("catid");
			title = bun.getString("title");
		}
		title_tv.setText(title);
		
		// Counts characters on each edit, so 40 characters shows 40/500. Going over 500 only warns
		// here. fasong applies the hard limit.
		content_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String contentss = content_et.getText().toString();
				if (contentss.length() > 500) {
					alertToast("帖子字数超过500上限");
				}
				zishu_tv.setText(contentss.length() + "/500");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	@Override
	protected void setOnClickListener() {
		lv.setOnItemClickListener(this);
		lv.setOnRefreshListener(this);
		lv.setOnLoadMoreListener(this);
	}

	@Override
	protected void initData() {
		// Requests the first page of the category with the forum tag, so the list is rebuilt.
		// onRefresh also goes through here.
		RequestParams params = new RequestParams();
		params.put("act", "forum");
		params.put("type", "2");
		params.put("catid", catid);
		params.put("page", "1");
		setRequst(params, "forum");
	}

	/**
	 * 设置分页
	 */
	private void loadData() {
		RequestParams params = new RequestParams();
		params.put("act", "forum");
		params.put("type", "2");
		params.put("catid", catid);
		params.put("page", "" + page);
		// Same request as initData but with the current page, tagged more so onfinish appends.
		setRequst(params, "more");
	}
	/**
	 * 发帖
	 */
	private void fabu(){
		// Reads the titles and contents fields, so fasong must call it before clearing them. The
		// current page is sent along as well.
		RequestParams params = new RequestParams();
		params.put("act", "forum");
		params.put("type", "5");
		params.put("content", contents);
		params.put("title", titles);
		params.put("catid", catid);
		params.put("page", "" + page);
		setRequst(params, "fabu");
	}

	@Override
	protected void onfinish(String content, String threadName) {
		if (threadName.equals("forum")) {
			// Replies of six characters or fewer count as empty, for example an empty JSON array
			// of length 2.
			if (content.length() > 6) {
				mList = JSON.parseArray(content, LunTanBean.class);
				// Ten or more posts on the first page turn load more on. Nine or fewer turn it
				// off.
				if (mList.size() > 9) {
					lv.setCanLoadMore(true);
				} else {
					lv.setCanLoadMore(false);
				}
			}else {
				alertToast("暂无数据");
			}
			// Also reached with no data, so mList may be the earlier list or null. getCount
			// returns 0 for null.
			adapter = new TeaCultureAdapter6(mList, this);
			lv.setAdapter(adapter);
			lv.onRefreshComplete();

		} 
		else if (threadName.equals("fabu")) {
			// Only the reply 1 counts as success. The post is not added to the list here.
			if (content.equals("1")) {
				alertToast("发帖成功，帖子审核中");
			} else {
				alertToast("发帖失败");
			}
		} 
		else if ("more".equals(threadName)) {
			if (content.length() > 6) {
			try {
				// Beans are built by hand with org.json. A missing key makes getString throw
				// JSONException, and the catch then turns load more off.
				JSONArray array = new JSONArray(content);
				for (int i = 0; i < array.length(); i++) {
					JSONObject jo = (JSONObject) array.get(i);
					LunTanBean bean = new LunTanBean();
					bean.setPid(jo.getString("pid"));
					bean.setTitle(jo.getString("title"));
					bean.setHits(jo.getString("hits"));
					bean.setPl(jo.getString("pl"));
					bean.setIntroduce(jo.getString("introduce"));
					bean.setAddtime(jo.getString("addtime"));
					// The adapter holds this same list object, so notifyDataSetChanged shows the
					// new rows. This needs mList to have been set by a forum reply.
					mList.add(bean);
				}
				lv.onLoadMoreComplete();
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
				alertToast("没有更多数据");
				lv.setCanLoadMore(false);
				lv.onLoadMoreComplete();
			}}else {
				alertToast("没有更多数据");
				lv.setCanLoadMore(false);
				lv.onLoadMoreComplete();
			}
			lv.onLoadMoreComplete();
		}

	}

	@Override
	public void onLoadMore() {
		page += 1;
		loadData();
	}

	@Override
	public void onRefresh() {
		page = 1;
		initData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row positions run one ahead of mList, so row 1 maps to index 0. The category title, not
		// the post title, is passed on as title.
		LunTanBean bean = mList.get(position - 1);
		Intent i = new Intent();
		i.setClass(context, ForumDetailsActivity.class);
		i.putExtra("title", title);
		i.putExtra("pid", bean.getPid());
		i.putExtra("catid", catid);
		startActivity(i);
	}

	public void show(View v) {
		if (mark) {
			bottom_ll.setVisibility(View.VISIBLE);
			mark = false;
		} else {
			bottom_ll.setVisibility(View.GONE);
			// Closing the panel throws away both the title and the content draft.
			content_et.getText().clear();
			title_et.getText().clear();
			titles=null;
			contents = null;
			mark = true;
		}
	}

	public void hide(View v) {
		bottom_ll.setVisibility(View.GONE);
		content_et.getText().clear();
		title_et.getText().clear();
		titles=null;
		contents = null;
		mark = true;
	}
	public void fasong(View v){
		titles = title_et.getText().toString().trim();
		contents = content_et.getText().toString().trim();
		// Content is checked before the title, so with both empty only the content toast appears.
		if (TextUtils.isEmpty(contents)) {
			alertToast("请输入帖子内容");
		} 
		else if(TextUtils.isEmpty(titles)) {
			alertToast("请输入帖子标题");
		}
		else {
			// The limit applies to the trimmed length, so 501 characters is rejected and the draft
			// stays for editing.
			if(contents.length()<=500){
				fabu();
				// The panel is closed and the draft cleared only after fabu has built its request
				// from the fields.
				bottom_ll.setVisibility(View.GONE);
				mark = true;
				content_et.getText().clear();
				title_et.getText().clear();
				titles=null;
				contents = null;
			}else {
				alertToast("帖子字数超过500上限");
			}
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
			// A new row is inflated on every call, and convertView is not reused.
			View view = inflater.inflate(
					gRes.getLayoutId("item_tea_culture10"), null);
			TextView title_tv = (TextView) view.findViewById(gRes
					.getViewId("title_tv"));
			TextView zhuti_tv = (TextView) view.findViewById(gRes
					.getViewId("zhuti_tv"));
			TextView content_tv = (TextView) view.findViewById(gRes
					.getViewId("content_tv"));
			TextView tiezi_tv = (TextView) view.findViewById(gRes
					.getViewId("tiezi_tv"));
			TextView time_tv = (TextView) view.findViewById(gRes
					.getViewId("time_tv"));
			bean = list.get(position);
			title_tv.setText(bean.getTitle());
			// hits and pl are shown as received. Unlike the category list, there is no fallback to
			// 0.
			zhuti_tv.setText(bean.getHits());
			tiezi_tv.setText(bean.getPl());
			content_tv.setText(bean.getIntroduce());
			// addtime is in seconds, so it is multiplied by 1000 to get milliseconds. A null or
			// non-numeric value throws.
			time_tv.setText(DateUtils.getDateToStringdate1(Long.parseLong(bean.getAddtime()) * 1000));
			return view;
		}
	}

}
