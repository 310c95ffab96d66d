/*
 * Renders one of three kinds of entries into a shared icon-and-text row and opens an activity when
 * a row is clicked. The flag passed to the constructor decides how getView binds each row: 1
 * expects FilterItemInfo, 2 expects ZtBean and 3 expects TopicResourcesTypeBean. The list is
 * untyped, so it must hold the class matching the flag, or the cast in the item builder throws.
 * Each builder sets the row's text, and its icon except for ZtBean, then installs a click listener
 * that builds an Intent. The listeners read forumid and operate_type from the adapter when
 * clicked, so values set later still apply to rows already shown.
 */
package com.solrano.sjbj.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrano.sendtopic.bean.Constant;
import com.solrano.sendtopic.bean.Music;
import com.solrano.sjbj.BaseApplication;
import com.solrano.sjbj.DefaultAct;
import com.solrano.sjbj.FilterResAct;
import com.solrano.sjbj.GoodRESListActivity;
import com.solrano.sjbj.R;
import com.solrano.sjbj.SearchAct;
import com.solrano.sjbj.SoftCategoryAct;
import com.solrano.sjbj.ZtListAct;
import com.solrano.sjbj.bean.FilterItemInfo;
import com.solrano.sjbj.db.VisitHistory;
import com.solrano.sjbj.util.SystemUtil;
import com.solrano.sjgslib.bean.TopicResourcesTypeBean;
import com.solrano.sjgslib.bean.ZtBean;

import java.util.List;

public class SimpleItemAdapter extends BaseAdapter {

	/**
	 * Values of flag that getView switches on; any other value leaves rows unbound.
	 */
	public static final int ZtItem = 2; // 专题
	public static final int FilterItem = 1;
	public static final int SoftCategoryItem = 3;

	private Context context;
	private List<Object> list;
	private LayoutInflater mInflater;
	/**
	 * Stays 0 until setForumid is called; passed as the "forumid" extra by every listener except
	 * the forum shortcuts for categories 7 and 8.
	 */
	private int forumid;
	private int flag; // 标识是什么类型
	private String packageName;
	private Resources resources = null;
	private int operate_type; // 操作类型

	public SimpleItemAdapter(Context context, int flag) {
		this.context = context;
		this.flag = flag;
		this.mInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// packageName and resources serve the drawable lookup by name in softcategory_item.
		packageName = this.context.getPackageName();
		resources = context.getResources();
	}

	/**
	 * Raw list kept by reference, not copied; add and update behave as in a list adapter with no
	 * notify on change.
	 */
	public void setList(List list) {
		this.list = list;
	}

	public void update() {
		super.notifyDataSetChanged();
	}

	public void add(Object item) {
		if (null != this.list) {
			this.list.add(item);
		}
	}

	/**
	 * Skips null or empty input and a missing backing list; each element is appended through
	 * add(Object).
	 */
	public void add(List list) {

		if (null == list || list.size() <= 0)
			return;
		if (null == this.list)
			return;
		for (Object item : list) {
			add(item);
		}
	}

	public void setForumid(int forumid) {
		this.forumid = forumid;
	}

	@Override
	public int getCount() {
		return null == list ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Inflates and caches the three views only for a new row; recycled rows reuse the Holder
		// from their tag.
		if (null == convertView) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.phone_ace_list_b2_item,
					null);
			holder.title = (TextView) convertView
					.findViewById(R.id.phone_ace_switch_item_text_id);
			holder.image = (ImageView) convertView
					.findViewById(R.id.phone_ace_switch_item_logo_id);
			holder.layout = (View) convertView
					.findViewById(R.id.phone_ace_layout_switch_id);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// The three builders share the Holder but expect different element classes, chosen once by
		// flag.
		switch (flag) {
		case FilterItem:
			filter_item(position, holder);
			break;
		case ZtItem:
			zhuanti_item(position, holder);
			break;
		case SoftCategoryItem:
			softcategory_item(position, holder);
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * item 生成器，用于 专区
	 * 
	 * @param position
	 * @param holder
	 */
	private void softcategory_item(int position, Holder holder) {
		final TopicResourcesTypeBean info = (TopicResourcesTypeBean) getItem(position);
		if (null != info) {
			// Only entries with flag 1 are shown; others blank the row and drop its listener so a
			// recycled row shows no stale content or click target.
			if (info.flag == 1) {
				String iconname = "";
				int resid = R.drawable.ace_default_logo_all_img;
				if (TextUtils.isEmpty(iconname)) {
					resid = R.drawable.ace_default_logo_all_img;
				} else {
					resid = resources.getIdentifier(iconname, "drawable",
							packageName);
				}
				// typeid 101 searches Constant.appList and any other value searches gameList; a
				// match replaces the default icon with its res_id.
				Music classbean = Constant.getById(info.classid,
						info.typeid == 101 ? Constant.appList
								: Constant.gameList);
				if (classbean != null) {
					resid = classbean.res_id;
				}
				holder.image.setImageResource(resid);
				String shortname;
				if (TextUtils.isEmpty(info.typename)) {// 无typename时使用shortname
					shortname = info.shortname;
				} else {
					shortname = info.typename;
				}
				holder.title.setText(shortname);
				final String title = shortname;
				holder.layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("forumid", forumid);
						intent.putExtra("title", title);
						intent.putExtra("classid", info.classid);
						intent.putExtra("softtype",info.typeid- 100);// typeid = 101时为应用，否则为游戏，减100之后为软件分类接口需要的类型。
						// operate_type stays 0 unless setOperate_type is called, so the default
						// target is FilterResAct; only 201 opens GoodRESListActivity for a soft category.
						if (operate_type == 201) {
							// 跳转特定列表
							intent.putExtra("type", GoodRESListActivity.type_topic_soft_category);
							intent.setClass(context,
									GoodRESListActivity.class);
						} else {
							intent.setClass(context, FilterResAct.class);
						}
						context.startActivity(intent);

					}
				});
			} else {
				holder.image.setImageDrawable(null);
				holder.title.setText("");
				holder.layout.setOnClickListener(null);
			}

		}
	}

	/**
	 * item生成器，用于 专题
	 * 
	 * @param position
	 * @param holder
	 */
	private void zhuanti_item(int position, Holder holder) {
		final ZtBean info = (ZtBean) getItem(position);
		if (null != info) {
			// Topic rows show text only, so the icon view is hidden.
			holder.image.setVisibility(View.GONE);
			holder.title.setText(info.ztname);
			holder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("forumid", forumid);
					intent.putExtra("title", info.ztname);
					// FilterResAct receives ztid here instead of typeid or category.
					intent.putExtra("ztid", info.ztid);
					intent.setClass(context, FilterResAct.class);
					context.startActivity(intent);
				}
			});
		}
	}

	/**
	 * item生成器，用于分类筛选
	 * 
	 * @param position
	 * @param holder
	 */
	private void filter_item(int position, Holder holder) {
		final FilterItemInfo info = (FilterItemInfo) getItem(position);
		if (null != info) {
			int resid = info.resid;
			holder.image.setImageResource(resid);
			holder.title.setText(info.title);
			holder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The category picks the target, for example 1 opens FilterResAct with typeid
					// set to keyid, and 3 opens SoftCategoryAct with softtype set to keyid.
					int category = info.category;
					Intent intent = new Intent();
					intent.putExtra("forumid", forumid);
					intent.putExtra("title", info.title);
					intent.putExtra("category", category);

					switch (category) {
					case 5: // 搜索
						intent.putExtra("type", SearchAct.TOPIC);
						intent.setClass(context, SearchAct.class);
						context.startActivity(intent);
						break;
					case 1: // 资源分类筛选
						intent.putExtra("typeid", info.keyid);
						intent.setClass(context, FilterResAct.class);
						context.startActivity(intent);
						break;
					case 3: // 专区
						intent.setClass(context, SoftCategoryAct.class);
						intent.putExtra("softtype", info.keyid);
						context.startActivity(intent);
						break;
					case 2:
						intent.setClass(context, ZtListAct.class);
						context.startActivity(intent);
						break;
					case 7:
					case 8: // 音乐或视频贴吧
						String title;
						// This local forumid hides the adapter field inside the switch, and its
						// putExtra below replaces the "forumid" extra set above.
						int forumid;
						int forumuid;
						int notifyforum;
						if (category == 7) {
							title = "音乐资源发布交流区";
							forumid = 18872;
							forumuid = 21540;
							notifyforum = 1403;
						} else {
							title = "视频资源发布交流区";
							forumid = 5692;
							forumuid = 73688;
							notifyforum = 3988;
						}
						intent.setClass(context, DefaultAct.class);
						intent.putExtra("forumid", forumid);
						intent.putExtra("title", title);
						intent.putExtra("forumname", title);
						// DefaultAct reads the forum through BaseApplication.bundles with
						// isChangeForum set, and the visit is logged in VisitHistory before the
						// activity starts.
						BaseApplication.bundles = intent.getExtras();
						BaseApplication.isChangeForum = true;
						VisitHistory vh = new VisitHistory(context);
						vh.addVisitForumLog(forumid, title, forumuid,
								notifyforum);
						context.startActivity(intent);
						break;
					case 6:
						intent.putExtra("bibleanswer", info.keyid);
						intent.setClass(context, FilterResAct.class);
						context.startActivity(intent);
						break;
					case 10: // 打开论坛话题列表网页

						String url = "http://sjgs.example/bbs_listbymodel.aspx?forumid="
								+ SimpleItemAdapter.this.forumid;
						SystemUtil.openWebSiteV2(context, url);
						break;

					default:
						break;
					}
				}
			});
		}

	};

	/**
	 * Read when a soft-category row is clicked, so it can be set after the rows are bound.
	 */
	public void setOperate_type(int operate_type) {
		this.operate_type = operate_type;
	}

	/**
	 * Caches the row's text, icon and clickable layout, which the builders fill and use for the
	 * click listener.
	 */
	private class Holder {
		TextView title;
		ImageView image;
		View layout;
	}

}
