/*
 * Full-screen picture pager. onCreate copies the list from the extras, clamps the start index and
 * sets a ViewPager whose adapter makes one ImageView per page, showing a placeholder and starting
 * an ImageTask that fetches and decodes the picture on a pool thread. The page counter and the
 * title under the picture follow the selected page through showInfo.
 */
package com.solrano.lexungallery.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrano.common.net.http.HttpUtil;
import com.solrano.common.task.Task;
import com.solrano.lexungallery.R;
import com.solrano.lexungallery.entity.infoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture viewer: extras "RESULT_LIST" (a list of infoBean) and "POSITION" (the start index).
 * Swipe between pictures; each loads from its actpath URL.
 */
public class PhotoDetilActivity extends Activity {
	private List<infoBean> list = new ArrayList<infoBean>();
	private ViewPager pager;
	private TextView numText;
	private TextView desText;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_photo_detail);
		Bundle bd = getIntent().getExtras();
		int position = 0;
		if (bd != null) {
			List<infoBean> l = (List<infoBean>) bd.getSerializable("RESULT_LIST");
			if (l != null) {
				list.addAll(l);
			}
			position = bd.getInt("POSITION", 0);
		}
		// An out-of-range start index, or any index when the list is empty, falls back to 0.
		if (position < 0 || position >= list.size()) {
			position = 0;
		}
		pager = (ViewPager) findViewById(R.id.gallery_btygirl);
		numText = (TextView) findViewById(R.id.gallery_btygirl_img_num_text);
		desText = (TextView) findViewById(R.id.gallery_bottom_img_des);
		findViewById(R.id.bottom_back_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pager.setAdapter(new PhotoAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				showInfo(pos);
			}
		});
		pager.setCurrentItem(position);
		// Called directly because the listener is not notified when the start page is already page
		// 0.
		showInfo(position);
	}

	private void showInfo(int pos) {
		// An empty list shows 0/0 and no title instead of indexing into it.
		if (list.isEmpty()) {
			numText.setText("0/0");
			desText.setText("");
			return;
		}
		numText.setText((pos + 1) + "/" + list.size());
		String title = list.get(pos).title;
		desText.setText(title == null ? "" : title);
	}

	private class PhotoAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView img = new ImageView(PhotoDetilActivity.this);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			img.setImageResource(R.drawable.gallery_default_img_bg);
			img.setTag(Integer.valueOf(position));
			container.addView(img, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// A new task starts every time a page is created, so returning to a destroyed page
			// fetches its picture again.
			new ImageTask(PhotoDetilActivity.this, img, list.get(position).actpath).exec();
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// ViewPager keeps only nearby pages; the others are removed here along with their
			// ImageView.
			container.removeView((View) object);
		}
	}

	/** Loads one picture over HTTP into its page. */
	private static class ImageTask extends Task {
		private Activity act;
		private ImageView img;
		private String url;
		private Bitmap bitmap;

		ImageTask(Activity _act, ImageView _img, String _url) {
			super(_act);
			act = _act;
			img = _img;
			url = _url;
		}

		@Override
		protected String doInBackground(String... params) {
			if (url == null || url.length() == 0) {
				return null;
			}
			HttpUtil http = HttpUtil.get(act, url, "");
			// Only a successful response is decoded; otherwise bitmap stays null and the
			// placeholder remains.
			if (http.mErrorType == 0 && http.mInStream != null) {
				try {
					// decodeStream gives null for data that is not an image, which also leaves the
					// placeholder.
					bitmap = BitmapFactory.decodeStream(http.mInStream);
					http.mInStream.close();
				} catch (Exception e) {
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, so the view is updated here rather than in doInBackground.
			if (bitmap != null) {
				img.setImageBitmap(bitmap);
			}
		}
	}
}
