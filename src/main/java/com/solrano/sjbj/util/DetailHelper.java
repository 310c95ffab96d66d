/*
 * Turns a list of PartContentBean parts into child views of a given ViewGroup for a detail page.
 * Runs of text, link, icon and emoji parts build up in one SpannableStringBuilder shown by a
 * single TView. An image part first adds the pending text view, then adds an image view whose
 * bitmap CIM loads on the supplied pool. Every added image URL goes into one shared list, so
 * tapping any image opens PhotoDetilActivity with the whole list and that image's index. Emoji
 * bitmaps read from assets are kept in the static FaceCache across calls, and showHtml separately
 * turns newline text into plain text through HTML.
 */
package com.solrano.sjbj.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrano.common.utils.UConvert;
import com.solrano.common.utils.ViewHelper;
import com.solrano.lexungallery.activity.PhotoDetilActivity;
import com.solrano.lexungallery.entity.infoBean;
import com.solrano.sjbj.R;
import com.solrano.sjbj.bean.TopicAttachsInfo;
import com.solrano.sjbj.bean.ZoomImageInfo;
import com.solrano.sjbj.view.MyImageView;
import com.solrano.sjbj.view.TView;
import com.solrano.sjgslib.bean.PartContentBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.apache.commons.lang.StringEscapeUtils;

public class DetailHelper {

	/**
	 * Process-wide emoji bitmap cache keyed by the asset file name; the shown code only adds or
	 * replaces entries.
	 */
	public static Map<String, Bitmap> FaceCache = null;

	static {
		FaceCache = new HashMap<String, Bitmap>();
	}
	
	// 创建Tv
	private static TextView createTv(Context context, Spanned sb,
			boolean linked, int typeid) {
		TextView tv = null;
		tv = new TView(context);
		// 设置文字大小
		tv.setTextSize(SetUp.getFontSize(context));
		// 支持链接
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		// 颜色值（ARGB）
		tv.setTextColor(0xff41474f);
		// Only typeid 2 gets horizontal padding; the overload without a typeid passes 0, so it
		// never pads.
		if (typeid == 2) {
			// 由像素值设置
			int padding = (int) SystemUtil.getDimension(context, 5);
			tv.setPadding(padding, 0, padding, 0);
		}
		// 设置行距（额外间距与倍数）
		tv.setLineSpacing(5.0f, 1.2f);
		return tv;
	}

	// 创建appendIcon监听器
	private static TextStyleUtil.OnTextStyleChangeListener createTextListener(
			final TextView tv, final Spanned s) {
		// Re-setting the same builder makes the TextView show spans that TextStyleUtil adds after
		// asynchronous loads.
		return new TextStyleUtil.OnTextStyleChangeListener() {
			@Override
			public void onStyleChange() {
				tv.setText(s);
			}
		};
	}

	public static View createContentView(ExecutorService pool,
			final Context context, String title, List<PartContentBean> list,
			final ViewGroup group) {
		// Convenience overload with typeid 0 and no completion listener.
		return createContentView(pool, context, title, list, group, 0, null);
	}

	// 点击图片，创建图集（启动活动PhotoDetilActivity）
	private static View.OnClickListener createImgClick(
			final Context context, final List<String> imgList) {

		View.OnClickListener imgClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the image's position in imgList, set when the view was created.
				Object tag = v.getTag();
				if (tag != null) {
					int index = UConvert.ToInt(tag.toString());

					List<infoBean> piclist = new ArrayList<infoBean>();

					// imgList is the live list shared with the builder loop, so images added after
					// this listener was made are included too.
					for (String ex : imgList) {

						infoBean mo = new infoBean(0, ex, "");
						piclist.add(mo);
					}
					Intent intent = new Intent(context,
							PhotoDetilActivity.class);
					Bundle bd = new Bundle();
					bd.putSerializable("RESULT_LIST", (Serializable) piclist);
					bd.putInt("POSITION", (int) index);
					intent.putExtras(bd);
					Log.v("HXY", "浏览图集,图片数量:" + imgList.size());
					context.startActivity(intent);
				}
			}
		};
		return imgClick;
	}

	// 图片加载完成回调（@Override onOver）
	public interface CreateContentViewOver {
		void onOver();
	}

	// 创建详情页View（主函数）
	public static View createContentView(ExecutorService pool,
			final Context context, String title, List<PartContentBean> list,
			final ViewGroup group, int typeid, final CreateContentViewOver listener) {

		// An empty or null list returns a new blank View instead of the group; otherwise the
		// filled group itself is returned.
		if (list == null || list.isEmpty())
			return new View(context);
		// 存放图片地址的列表
		ArrayList<String> imgList = null;

		View.OnClickListener imgClick = null;
		int size = list.size();
		TextView tv = null;
		SpannableStringBuilder ssb = null;
		TextStyleUtil.OnTextStyleChangeListener textListener = null;
		boolean isContent = false;
		if (!TextUtils.isEmpty(title))
			isContent = true;
		for (int i = 0; i < size; i++) {
			final PartContentBean item = list.get(i);
			Log.v("PartContentBean", " item.msg: "
					+ item.msg.replaceAll("\n", "///") + "---|"
					+ ("\n\n".equals(item.msg)) + "|"
					+ ("\n".equals(item.msg)) + "|" + ("\n \n".equals(item.msg)));

			// 过滤掉只含空格回车的文字段
			if (item.parttype == 1 && (item.msg.equals("\n \n"))) {
				continue;
			}

			// 创建样式文本
			switch (item.parttype) {

			// 文字
			case 1: {
				// The first text part of a run creates the builder and TView; if that part is only
				// newlines (spaces removed), it adds no text, but the empty builder stays open for
				// the next parts.
				if (ssb == null) {
					ssb = new SpannableStringBuilder();
					// 创建Tv
					tv = createTv(context, ssb, isContent, typeid);
					// 创建appendIcon监听器
					textListener = createTextListener(tv, ssb);
					String s = item.msg.replaceAll(" ", "");
					if ("\n".equals(s) 
							|| s.equals("\n \n")
							|| s.equals("\n\n")) {
						Log.e("PartContentBean", "过滤 文字item.msg: "+ item.msg.replaceAll("\n", "///")+ "\n".equals(item.msg));
						continue;
					}
				}
				// HTML entities in the text are decoded before appending, so "&amp;" shows as "&".
				String mm = StringEscapeUtils.unescapeHtml(item.msg);
				ssb.append(mm);
				Log.e("createContentView", "size:  " + list.size()+"   msg:   "+item.msg);
				break;
			}

			// 链接
			case 2:
			case 6:
			case 7:
				if (ssb == null) {
					ssb = new SpannableStringBuilder();
					// 创建Tv
					tv = createTv(context, ssb, isContent, typeid);
					// 创建appendIcon监听器
					textListener = createTextListener(tv, ssb);
					if ("\n".equals(item.msg)
							|| item.msg.equals("\n \n")
							|| item.msg.equals("\n\n")
							) {
						Log.e("PartContentBean", "过滤 打电话item.msg: "+ item.msg.replaceAll("\n", "///")+ "\n".equals(item.msg));
						continue;
					}
				}
				String mm = StringEscapeUtils.unescapeHtml(item.msg);
				String url = StringEscapeUtils.unescapeHtml(item.url);
				Log.v("DetailHelper", "链接  url:" + item.url + "---" + item.msg);
				TextStyleUtil.appendLinked(pool, context, ssb, mm, url,
						item.parttype, textListener);
				break;

			// 图片
			case 3:
				if ((SystemConfig.getBoolean(context, SystemConfig.NO_IMG_MODE,
						false))) {
					// 无图模式时，图片不加载。
				} else {
					Log.e("PartContentBean", "图片: add ");
					// Flushing pending text before the image keeps the on-screen order equal to
					// the list order, e.g. text, image, text gives TView, image, TView.
					if (ssb != null) {
						tv.setText(ssb);
						group.addView(tv, ViewHelper.getLLParam(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
						ssb = null;
					}

					boolean isgif = SystemUtil.isGif(item.img);
					Log.v("gif", "url:" + item.img + "    " + isgif);

					String extname = SystemUtil.getExtensionName(item.img);
					// 判断后缀
					boolean isimgext = false;
					// A URL counts as a plain image file only if it has no query string and its
					// extension is an image type.
					if (!item.img.contains("?") && SystemUtil.isImageExt(extname)) {
						isimgext = true;
					}
					if (imgList == null) {
						imgList = new ArrayList<String>();
					}
					// The original URL is stored before the small-image rewrite below, so the
					// gallery opens the full-size address.
					imgList.add(item.img);

					// 非gif的图片后缀，默认改为小图地址
					if (isimgext && !isgif) {
						item.img = TopicAttachsInfo.changeToSmallImage(item.img);
					}

					MyImageView iv;

					// GIFs use the inflated mytest_2 layout and add its whole view; other images
					// add a bare MyImageView.
					if (isgif) {
						Log.v("gif", "is gif :" + item.img + "    " + isgif);
						// 实例化LayoutInflater对象
						LayoutInflater mInflater = (LayoutInflater) context
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View view = mInflater.inflate(R.layout.mytest_2, null);

						// layout方式定义的View
						iv = (MyImageView) view.findViewById(R.id.id_mygif);
						group.addView(view);
					} else {
						iv = new MyImageView(context);
						group.addView(iv);
					}

					Log.v("gif", "is gif  1111 :" + item.img + "    " + isgif
							+ iv.toString());

					iv.setImageResource(R.drawable.default_detail_image);
					// Because the URL was just appended, size minus one is this image's index,
					// e.g. the third image gets tag 2.
					iv.setTag(imgList.size() - 1);
					// One listener is shared by every image in this call.
					if (imgClick == null) {
						imgClick = createImgClick(context, imgList);
					}
					iv.setOnClickListener(imgClick);

					final boolean isgif_tmp = isgif;
					final MyImageView view = iv;

					CIM.from(context).displayImage(context, null, item.img,
							R.drawable.default_detail_image, pool,
							0,
							new CIM.ImageManageListener() {
								@Override
								public void onCompleted(Bitmap bitmap) {
									if (bitmap != null && !bitmap.isRecycled()) {
										LinearLayout.LayoutParams layout = null;

										int pads = (int) context
												.getResources()
												.getDimension(
														R.dimen.chat_item_lly_padding_left) * 2;

										// Twice the padding dimension minus 4; for example a 10px
										// dimension gives 16.
										pads = pads - 4;

										ZoomImageInfo zoom = SystemUtil
												.getImageWidthHeight(bitmap,
														pads, 2);

										// Non-GIF views get centred WRAP_CONTENT params; GIF views
										// keep the params from their XML layout.
										if (!isgif_tmp) {
											layout = new LinearLayout.LayoutParams(
													ViewGroup.LayoutParams.WRAP_CONTENT,
													ViewGroup.LayoutParams.WRAP_CONTENT);
											layout.gravity = Gravity.CENTER_HORIZONTAL;
											view.setLayoutParams(layout);

											layout.setMargins(0, 0, 0, 0);
											view.setPadding(0, 0, 0, 0);
										}

										view.setImageBitmap(bitmap);

										Log.e("PartContentBean", "图片实际大小  width = " + bitmap.getWidth()
												+ " , height = "
												+ bitmap.getHeight());
										// zoom is only used for logging here.
										Log.e("PartContentBean", "设置给ImageView的属性  width = " + zoom.width
												+ " , lh = " + zoom.height
												+ " , scale = " + zoom.scale.toString());
										Log.e("PartContentBean", "ImageView 实际width = " + view.getWidth() 
												+ " , 实际height = " + view.getHeight());
									} else {
										// A null or recycled bitmap hides the image view entirely.
										view.setVisibility(View.GONE);
									}
									// onOver fires once per image load, whether it succeeded or
									// not, not once for the whole page.
									if (listener != null) {
										listener.onOver();
									}
								}
							});
				}
				break;

			// 图标
			case 4:

				if (ssb == null) {
					ssb = new SpannableStringBuilder();
					// 创建Tv
					tv = createTv(context, ssb, isContent, typeid);
					textListener = createTextListener(tv, ssb);
					if ("\n".equals(item.msg)
							|| item.msg.equals("\n \n")
							|| item.msg.equals("\n\n")
							) {
						Log.e("PartContentBean", "过滤 图标item.msg: "+ item.msg.replaceAll("\n", "///")+ "\n".equals(item.msg));
						continue;
					}
				}
				TextStyleUtil.appendIcon(pool, context, ssb, item.img,
						textListener);
				break;
			// 表情
			case 5: {
				String img = item.img;
				if (!TextUtils.isEmpty(img)) {
					// Only names with the BQ10 prefix are handled; for example "BQ10abc.gif"
					// becomes "abc.png" and loads the asset "face/bq10abc.png".
					if (img.startsWith("BQ10")) {
						img = img.replace("BQ10", "");
						img = img.replace(".gif", ".png");
						if (!img.contains(".png"))
							img += (".png");
						Bitmap bitmap = null;
						if (FaceCache.containsKey(img)) {
							bitmap = FaceCache.get(img);
						}
						// A missing or recycled cached bitmap is reloaded from assets and replaces
						// the cache entry.
						if (bitmap == null || bitmap.isRecycled()) {
							bitmap = SystemUtil.getImageFromAssetsFile(context,
									("face/bq10") + (img));
							FaceCache.put(img, bitmap);
						}
						if (ssb == null) {
							ssb = new SpannableStringBuilder();
							// 创建Tv
							tv = createTv(context, ssb, isContent, typeid);
							// 创建appendIcon监听器
							textListener = createTextListener(tv, ssb);
						}
						TextStyleUtil.appendIcon(ssb, bitmap, textListener);
						
					}
				}
			}
				break;
			default:
				break;
			}
		}

		// The last text run has no image after it to flush it, so it is added here.
		if (ssb != null) {
			tv.setText(ssb);
			group.addView(tv, ViewHelper.getLLParam(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		
		return group;
	}

	public static String showHtml(String content) {
		if (TextUtils.isEmpty(content))
			return "";
		String html = content;
		// Newlines become <br/>, so Html.fromHtml keeps line breaks while stripping tags and
		// decoding entities.
		html = html.replace("\n", "<br/>");
		return Html.fromHtml(html).toString();
	}
}
