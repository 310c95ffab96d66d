/*
 * Computes display sizes and scale types for a bitmap from the bitmap's pixel size, returning them
 * as a ZoomImageInfo.
 */
package com.solrano.sjbj.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.solrano.sjbj.bean.ZoomImageInfo;

public class ImageUtil {
    /**
     * Keeps the height fixed and scales the width by the same ratio, then caps it. For example, a
     * 400x200 bitmap with fixheight 100 scales by 0.5 to a width of 200, which is capped to a
     * maxwidth of 150. If reading the bitmap throws, for example when bit is null, the result
     * stays maxwidth by fixheight.
     */
    public static ZoomImageInfo scaleImageWidth(Bitmap bit, int maxwidth, int fixheight) {
        ZoomImageInfo zoomimg = new ZoomImageInfo();
        zoomimg.width = maxwidth;
        zoomimg.height = fixheight;
        zoomimg.scale = ImageView.ScaleType.CENTER_CROP;
        try {
            int imgwidth = bit.getWidth();
            int imgheight = bit.getHeight();
            double scale = (double) fixheight / (double) imgheight;
            zoomimg.width = (int) (imgwidth * scale);
            if (zoomimg.width > maxwidth) {
                zoomimg.width = maxwidth;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error err) {
            err.printStackTrace();
        }
        return zoomimg;
    }

    /**
     * Fits the longer side: a wider bitmap takes maxwidth, while a square or taller bitmap takes
     * maxheight. The other side scales by the same ratio and is not capped. For example, 300x600
     * with maxheight 200 gives 100x200. If reading the bitmap fails, both sizes stay -1.
     */
    public static ZoomImageInfo scaleImageWidthHeight(Bitmap bit, int maxwidth, int maxheight) {
        ZoomImageInfo zoomimg = new ZoomImageInfo();
        zoomimg.width = -1;
        zoomimg.height = -1;
        zoomimg.scale = ImageView.ScaleType.FIT_START;
        try {
            int imgwidth = bit.getWidth();
            int imgheight = bit.getHeight();
            int flag = 0;
            if (imgwidth > imgheight) {
                flag = 1;
            } else {
                flag = 2;
            }
            int lw = -1;
            int lh = -1;
            if (flag == 1) {
                lw = maxwidth;
                double scale = (double) lw / (double) imgwidth;
                lh = (int) (imgheight * scale);
                zoomimg.scale = ImageView.ScaleType.FIT_START;
            } else if (flag == 2) {
                lh = maxheight;
                double scale = (double) lh / (double) imgheight;
                lw = (int) (imgwidth * scale);
                zoomimg.scale = ImageView.ScaleType.FIT_START;
            }
            zoomimg.height = lh;
            zoomimg.width = lw;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error err) {
            err.printStackTrace();
        }
        return zoomimg;
    }
}
