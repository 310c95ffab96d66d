package com.solrano.sendtopic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/** Icons taken from media files. */
public class IconUtil {

	/** The album art embedded in a music file, or null. */
	public static Bitmap getMusicAlbumIcon(Context context, String path) {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			mmr.setDataSource(path);
			byte[] art = mmr.getEmbeddedPicture();
			return art == null ? null : BitmapFactory.decodeByteArray(art, 0, art.length);
		} catch (Exception e) {
			return null;
		} finally {
			try {
				mmr.release();
			} catch (Exception e) {
			}
		}
	}

	/** A frame of a video file as a small thumbnail, or null. */
	public static Bitmap getViedoThumbnail(String path) {
		try {
			return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
		} catch (Exception e) {
			return null;
		}
	}
}
