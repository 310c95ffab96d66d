/*
 * Backs the file list in DownloadPathActivity: folders show a folder icon, child count and
 * modified time, and files show a type icon and a formatted size. A tap writes the path into the
 * activity's currentPath. A folder is then pushed onto its dirList and the handler is told to
 * refresh. A file is checked with Constant.canUpload and then either handed back at once when goal
 * is 10, or toggled in the shared upload selection held by CAPP, with the handler told by message
 * 61 or 62. Selection marks are read back from CAPP.uploadfileMap on each bind.
 */
package com.solrano.sjbj.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrano.sendtopic.adapter.MusicAdpter;
import com.solrano.sendtopic.bean.ApkInfo;
import com.solrano.sendtopic.bean.CAPP;
import com.solrano.sendtopic.bean.CFileM;
import com.solrano.sendtopic.bean.Constant;
import com.solrano.sendtopic.file.FileCategoryHelper;
import com.solrano.sendtopic.file.FileInfo;
import com.solrano.sendtopic.load.AsynImageLoader;
import com.solrano.sendtopic.util.EditTextUtil;
import com.solrano.sendtopic.util.IconUtil;
import com.solrano.sendtopic.util.SystemUtil;
import com.solrano.sendtopic.util.Util;
import com.solrano.sendtopic.view.ToastUtil;
import com.solrano.sjbj.DownloadPathActivity;
import com.solrano.sjbj.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FileListAdpter extends BaseAdapter
{
	public DownloadPathActivity context;
	public List<FileInfo> list;
	LayoutInflater inflater;
	Handler handler;
	/**
	 * Position of the file last returned in single-selection mode; stays -1 otherwise.
	 */
	public int sel_pos = -1;// 选中文件
	boolean isClick = false;
	/**
	 * A value of 10 makes a file tap return that one file at once; any other value lets taps
	 * toggle several files.
	 */
	int goal = 0;

	/**
	 * Sets only the activity; list, inflater and handler stay null.
	 */
	public FileListAdpter(DownloadPathActivity context)
	{
		this.context = context;
	}

	public FileListAdpter(DownloadPathActivity context, List<FileInfo> list, Handler handler, int goal)
	{
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.handler = handler;
		this.goal = goal;
	}

	@Override
	public int getCount()
	{
		System.out.println(list.size() + "  =getCount.......");
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{

		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{

		return position;
	}

	public class ViewHandler
	{

		public TextView name;

		public TextView content;

		public TextView count;

		public ImageView icon_select;

		public ImageView img;

		public LinearLayout layout;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent)
	{

		// A position past the end of list returns null instead of a row.
		if (list.size() > position)
		{
			System.out.println(position + "  getview.......");
			final ViewHandler vh;
			if (view != null)
			{
				vh = (ViewHandler) view.getTag();
			}
			else
			{
				vh = new ViewHandler();
				view = inflater.inflate(R.layout.post_chose_card_file_item, null);
				vh.img = (ImageView) view.findViewById(R.id.ace_post_file_img_id);
				vh.name = (TextView) view.findViewById(R.id.ace_post_file_item_name_id);
				vh.content = (TextView) view.findViewById(R.id.ace_post_file_item_size_id);
				vh.icon_select = (ImageView) view.findViewById(R.id.phone_ace_item_chosed_ico_id);
				vh.layout = (LinearLayout) view.findViewById(R.id.post_chose_list_item_lly);
				view.setTag(vh);
			}

			final FileInfo file = list.get(position);
			if (file == null)
			{
				return view;
			}
			else 
				if (CAPP.uploadfileMap .containsKey(file.filePath))
			{
				// A path already in the shared upload map is shown as selected, so rows keep their
				// mark after the list is rebuilt.
				file.selected = true;
			}
		
			if (file.selected)
			{
				vh.icon_select.setVisibility(View.VISIBLE);
			}
			else
			{
				vh.icon_select.setVisibility(View.GONE);
			}
			final ViewHandler vh_tmp = vh;
			if (file.IsDir)
			{
				Log.e("", "isdir-----" + position);
				// Same tag value that setIcon gives icons which are not pictures.
				vh.img.setTag(0);
				vh.img.setImageResource(R.drawable.format_ico128_folder_img);
				vh.name.setText(file.fileName + " (" + file.Count + ")");
				Date d = new Date(file.ModifiedDate);
				// The pattern gives the year, then month/day, then 24-hour time, with the spacing
				// kept as written.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy  MM/dd   HH:mm:ss");
				vh.content.setText(sdf.format(d) + "");
				// Folders never show the check mark, overriding the visibility set from
				// file.selected above.
				vh.icon_select.setVisibility(View.GONE);
			}
			else
			{
				Log.e("", "not isdir-----" + position);
				vh.name.setText(file.fileName);
				MusicAdpter.setIcon3(context, null, null, vh.img, null, file.filePath, file.fileName);
				vh.content.setText(Util.formatSize(file.fileSize));
				vh.name.setText(file.fileName);

			}

			vh.layout.setOnClickListener(new android.view.View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					System.out.println("click...........................");
					// currentPath is set before the folder/file branch, so it changes for file
					// taps too.
					context.currentPath = file.filePath;
					if (file.IsDir)
					{
						System.out.println("setOnClickListener......" + context.currentPath);
						context.dirList.add(file);
						handler.sendEmptyMessage(DownloadPathActivity.MyHandler.MSG_REFESH_DIR);
					}
					else
					{
						String ext = Util.getEXTByUrl(file.filePath);
						// The extension is lower-cased first, so "PNG" and "png" get the same
						// answer.
						if (!Constant.canUpload(ext.toLowerCase()))
						{
							ToastUtil.showToast(context, R.string.tips_cannot_upload);
							return;
						}
						// Single selection: return the chosen file right away
						if (goal == 10)
						{
							vh_tmp.icon_select.setVisibility(View.VISIBLE);
							context.returnResult(file);
							// Recorded after returnResult, so sel_pos names the file just handed
							// back.
							sel_pos = position;
							return;
						}
						if (!file.selected)
						{
							
							// With 10 or more paths already selected the tap is refused; at 9 it
							// is accepted and the count reaches 10.
							if (CAPP.uploadfileMap.size() > 9)
							{
								ToastUtil.showToast(context, R.string.tip_select_pic_num);
								return;
							}
							vh_tmp.icon_select.setVisibility(View.VISIBLE);
							file.selected = true;
							// The file's path fills prevpath, filepathandName and dirPath alike,
							// and check is always 1 here because selected was set just above.
							CFileM newFilem = new CFileM();
							newFilem.prevpath = file.filePath;
							newFilem.check = file.selected ? 1 : 0;
							newFilem.filepathandName = file.filePath;
							newFilem.dirPath = file.filePath;
							newFilem.size = file.fileSize;
							newFilem.bitmap = file.bitmap;

							CAPP.addUploadList(newFilem);
							// Message 61 with the path tells the handler a file was added.
							handler.obtainMessage(61, file.filePath).sendToTarget();
						}
						else
						{
							vh_tmp.icon_select.setVisibility(View.GONE);
							file.selected = false;
							// Message 62 reports the deselection by path; this branch itself does
							// not touch CAPP.
							handler.obtainMessage(62, file.filePath).sendToTarget();
						}
					}
				}
			});
			return view;
		}

		return null;
	}

	public void setList(List<FileInfo> list)
	{
		this.list = list;
	}

	/**
	 * Picks an icon by the category FileCategoryHelper gives the path and sets it as the view's
	 * background. Tag 1 marks pictures, whose thumbnail loads in the background, and tag 0 the
	 * other known types; unknown types get no tag.
	 */
	public void setIcon(TextView name, ImageView icon, FileInfo file)
	{

		Bitmap bm;
		FileCategoryHelper.FileCategory type = FileCategoryHelper.getCategoryFromPath(file.filePath);

		Log.e("music adapter", file.filePath + "----" + type + "   " + (type == FileCategoryHelper.FileCategory.Music));
		if (type == FileCategoryHelper.FileCategory.Zip)
		{
			icon.setTag(0);
			icon.setBackgroundResource(R.drawable.post_ico_sel_rar_img);

		}
		else if (type == FileCategoryHelper.FileCategory.Apk)
		{
			icon.setTag(0);
			// For an APK, the package's own icon and label replace the defaults when it can be
			// read; otherwise the generic APK icon is used.
			ApkInfo info = SystemUtil.getUninstallAPKIcon(context, file.filePath);
			if (info != null)
			{
				if (info.icon != null)
				{
					icon.setBackgroundDrawable(info.icon);
				}
				if (info.appName != null)
				{
					name.setText(info.appName);
				}
			}
			else
			{
				icon.setBackgroundResource(R.drawable.post_ico_sel_apk_img);
			}

		}
		else if (type == FileCategoryHelper.FileCategory.Music)
		{
			icon.setTag(0);
			bm = IconUtil.getMusicAlbumIcon(context, file.filePath);
			if (bm != null)
			{
				BitmapDrawable bd = new BitmapDrawable(bm);
				icon.setBackgroundDrawable(bd);
			}
			else
			{
				icon.setBackgroundResource(R.drawable.post_ico_sel_music_img);
			}
		}
		else if (type == FileCategoryHelper.FileCategory.Video)
		{
			icon.setTag(0);
			bm = IconUtil.getViedoThumbnail(file.filePath);
			if (bm != null)
			{
				BitmapDrawable bd = new BitmapDrawable(bm);
				icon.setBackgroundDrawable(bd);
			}
			else
			{
				icon.setBackgroundResource(R.drawable.post_ico_sel_video_img);
			}

		}
		else if (type == FileCategoryHelper.FileCategory.Picture)
		{
			icon.setTag(1);
			// Without a cached thumbnail, a placeholder shows at once while the image loads;
			// afterwards file.bitmap holds it, so later binds take the else branch.
			if (file.bitmap == null)
			{

				icon.setBackgroundResource(R.drawable.post_ico_sel_picture_img);
				loadDrawableFromLocal(icon, file);
			}
			else
			{
				BitmapDrawable bd = new BitmapDrawable(file.bitmap);
				icon.setBackgroundDrawable(bd);
			}

		}
		else
		{
			icon.setBackgroundResource(R.drawable.post_ico_sel_unknown_img);
		}

	}

	/**
	 * Starts an AsynImageLoader for the view. Its callback scales the file with a target size of
	 * 100 by 100 and stores the result on tinfo.bitmap as well as returning it. The method returns
	 * whatever loadDrawable returns.
	 */
	public Bitmap loadDrawableFromLocal(ImageView imageView, final FileInfo tinfo)
	{
		Log.i("loadDrawableFromLocal", "开始加载图片..." + tinfo.filePath);
		AsynImageLoader asynLoader = new AsynImageLoader();
		return asynLoader.loadDrawable(imageView, tinfo.filePath, new AsynImageLoader.LoadCallBack()
		{

			@Override
			public Bitmap load(String imageUrl)
			{
				tinfo.bitmap = EditTextUtil.zoomBitmap(context, tinfo.filePath, 100, 100);
				return tinfo.bitmap;
			}

		});
	}

}
