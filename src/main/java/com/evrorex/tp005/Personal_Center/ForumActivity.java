/*
 * Shows the forum's categories in a pull-to-refresh list, loads further pages on demand, and opens
 * ForumListActivity for the tapped category. Requests are tagged with a name, and onfinish
 * branches on that tag. A "forum" reply replaces mList and the adapter, while a "more" reply
 * appends to mList. The adapter shares that same list object, so appended beans show after
 * notifyDataSetChanged. The page field is shared: onRefresh and onLoadMore set it, and loadData
 * reads it.
 */
package com.evrorex.tp005.Personal_Center;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evrorex.tp005.base.BaseActivity;
import com.evrorex.tp005.view.RefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 论坛
 */
public class ForumActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, RefreshListView.OnRefreshListener,
		RefreshListView.OnLoadMoreListener {
	/**
	 * Pull-to-refresh list. Its row click, refresh and load-more callbacks all come back to this
	 * activity.
	 */
	private RefreshListView lv;
	private TeaCultureAdapter6 adapter;
	private List<LunTanBean> mList;
	/**
	 * Page last requested. onRefresh resets it to 1, and onLoadMore raises it before loadData
	 * reads it, so the first load more asks for page 2.
	 */
	private int page = 1;

	@Override
	protected void setContentView() {
		setContentView(gRes.getLayoutId("activity_forum"));
	}

	@Override
	protected void initView() {
		lv = (RefreshListView) findViewById(gRes.getViewId("lv"));
	}

	@Override
	protected void setOnClickListener() {
		lv.setOnItemClickListener(this);
		lv.setOnRefreshListener(this);
		lv.setOnLoadMoreListener(this);
	}

	@Override
	protected void initData() {
		// Requests the first page with the forum tag, so onfinish rebuilds the whole list.
		// onRefresh also goes through here.
		RequestParams params = new RequestParams();
		params.put("act", "forum");
		params.put("type", "1");
		params.put("page", "1");
		setRequst(params, "forum");
	}

	/**
	 * 设置分页
	 */
	private void loadData() {
		RequestParams params = new RequestParams();
		params.put("act", "forum");
		params.put("type", "1");
		params.put("page", "" + page);
		// The more tag makes onfinish append to the list instead of replacing it.
		setRequst(params, "more");
	}

	@Override
	protected void onfinish(String content, String threadName) {
		if (threadName.equals("forum")) {
			// Replies of six characters or fewer count as empty. For example, an empty JSON array
			// has length 2 and gives the no data toast.
			if (content.length() > 6) {
				mList = JSON.parseArray(content, LunTanBean.class);
				// Ten or more rows on the first page turn load more on. Nine or fewer mean no
				// further page is requested.
				if (mList.size() > 9) {
					lv.setCanLoadMore(true);
				} else {
					lv.setCanLoadMore(false);
				}
			}else {
				alertToast("暂无数据");
			}
			// Also reached with no data, so mList may still hold the earlier list or be null.
			// getCount returns 0 for null.
			adapter = new TeaCultureAdapter6(mList, this);
			lv.setAdapter(adapter);
			lv.onRefreshComplete();

		} else if ("more".equals(threadName)) {
			if (content.length() > 6) {
			try {
				// Beans are built by hand with org.json. getString throws JSONException for a
				// missing key, and the catch below then turns load more off.
				JSONArray array = new JSONArray(content);
				for (int i = 0; i < array.length(); i++) {
					JSONObject jo = (JSONObject) array.get(i);
					LunTanBean bean = new LunTanBean();
					bean.setCatid(jo.getString("catid"));
					bean.setCatname(jo.getString("catname"));
					bean.setCount(jo.getString("count"));
					bean.setThumb(jo.getString("thumb"));
					bean.setPl_number(jo.getString("pl_number"));
					// The adapter holds this same list object, so notifyDataSetChanged is enough
					// to show the new rows. This relies on a forum reply having set mList first.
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
		// Row positions run one ahead of mList, so row 1 maps to index 0.
		LunTanBean bean = mList.get(position - 1);
		Intent i = new Intent();
		i.setClass(context, ForumListActivity.class);
		i.putExtra("title", bean.getCatname());
		i.putExtra("catid", bean.getCatid());
		startActivity(i);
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
			// A null list, as after an empty first reply, shows no rows.
			return (list == null) ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index, not the bean. onItemClick reads mList directly.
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
					gRes.getLayoutId("item_tea_culture9"), null);
			TextView title_tv = (TextView) view.findViewById(gRes
					.getViewId("title_tv"));
			TextView zhuti_tv = (TextView) view.findViewById(gRes
					.getViewId("zhuti_tv"));
			TextView tiezi_tv = (TextView) view.findViewById(gRes
					.getViewId("tiezi_tv"));
			ImageView luntan_img = (ImageView) view.findViewById(gRes
					.getViewId("luntan_img"));
			bean = list.get(position);
			title_tv.setText(bean.getCatname());
			// A null or empty count shows 0.
			if (!TextUtils.isEmpty(bean.getCount())&&bean.getCount()!=null) {
				zhuti_tv.setText(bean.getCount());
			}else {
				zhuti_tv.setText("0");
			}
			if (!TextUtils.isEmpty(bean.getPl_number())&&bean.getPl_number()!=null) {
				tiezi_tv.setText(bean.getPl_number());
			}else {
				tiezi_tv.setText("0");
			}
			// The image is loaded only when a thumb URL exists, with defaultbj as the placeholder.
			// Otherwise the image keeps the layout's own visibility.
			if(!TextUtils.isEmpty(bean.getThumb())){
			
				luntan_img.setVisibility(View.VISIBLE);
				luntan_img.setBackgroundDrawable(null);
				imageLoadUtil.display(bean.getThumb(), luntan_img, gRes.getDrawableId("defaultbj"));
				
			}
			return view;
		}
	}

}
