/*
 * Supplies the face grid: each entry is an asset file name under the "face" folder, decoded once
 * and then shared through DetailHelper.FaceCache under the key Expressions.getFaceBRQName derives
 * from it. In a list of more than one entry, the last cell shows the delete icon, so the name
 * stored there is never loaded.
 */
package com.solrano.sjbj.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solrano.sjbj.R;
import com.solrano.sjbj.util.DetailHelper;
import com.solrano.sjbj.util.Expressions;
import com.solrano.sjbj.util.SystemUtil;

import java.io.File;
import java.util.List;

public class ExpressionAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private List<String> list = null;
	private Context context = null;

	public ExpressionAdapter(Context _context, List<String> _list)
	{
		context = _context;
		mInflater = LayoutInflater.from(_context);
		list = _list;
	}

	@Override
	public int getCount()
	{

		// A null list counts as empty, so the grid shows nothing until a list is given.
		return list == null ? 0 : list.size();
	}

	@Override
	public String getItem(int position)
	{

		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder holder;
		if (convertView == null)
		{
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.face_expression, null);
			holder.img = (ImageView) convertView.findViewById(R.id.id_face);

			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}
		// The last item (except when it is the only one) is the delete button
		if (position != 0 && position == list.size() - 1)
		{
			holder.img.setImageResource(R.drawable.community_ico_delete_expression);
		}
		else
		{
			String assetsName = list.get(position);
			String brqName = Expressions.getFaceBRQName(assetsName);
			String assetPath = "face" + File.separator + assetsName;
			Bitmap bitmap = null;
			try
			{
				// A cached key that holds null leaves bitmap null and is not reloaded from assets.
				if (DetailHelper.FaceCache.containsKey(brqName))
				{
					bitmap = DetailHelper.FaceCache.get(brqName);
					if (bitmap != null)
					{
						// Bitmaps are tagged as 240 dpi (high density) on both paths, so the
						// ImageView scales them alike whether they came from the cache or from
						// assets.
						bitmap.setDensity(240);
					}
				}
				else
				{
					bitmap = SystemUtil.getImageFromAssetsFile(context, assetPath);
					if (bitmap != null)
					{
						bitmap.setDensity(240);
						DetailHelper.FaceCache.put(brqName, bitmap);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// When no bitmap was found, the ImageView is left as it is.
			if (bitmap != null)
			{
				holder.img.setImageBitmap(bitmap);
			}
		}

		return convertView;
	}

	public class Holder
	{
		ImageView img;
	}

}
