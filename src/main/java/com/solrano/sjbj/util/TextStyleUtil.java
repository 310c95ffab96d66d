/*
 * Adds link text and icons to a SpannableStringBuilder. Icons loaded from the network reserve one
 * object-replacement character in the builder at once. When the CIM loader's callback delivers the
 * bitmap, an ImageSpan is attached over that character, and OnTextStyleChangeListener tells the
 * caller that the builder changed after the method returned. appendLinked uses the two-argument
 * network icon variant for an <img> found in a link title, placing the icon ahead of the clickable
 * title.
 */
package com.solrano.sjbj.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本样式辅助工具
 */
public class TextStyleUtil {

    /**
     * Called after a span has been attached to the builder, so the owner can show the text again.
     */
    public interface OnTextStyleChangeListener {
        /**
         * 样式改变
         */
        public void onStyleChange();
    }

    /**
     * 在文本末尾追加链接，并使文本监听可点击
     *
     * @param context   上下文
     * @param sb        装饰文本
     * @param linkTitle 链接标题
     * @param linkUrl   链接Url
     * @param parttype  请求链接的内容类型
     * @param listener  文本样式变更监听方法，在文本装饰后如果有某个图片正在加载中，通知变化样式重新设置
     */
    public static void appendLinked(ExecutorService pool, Context context, SpannableStringBuilder sb, String linkTitle, String linkUrl, int parttype, OnTextStyleChangeListener listener) {
        // The link span covers only the title text appended below, not any icon placed before it.
        URLSpan linkSpan = new URLSpan(linkUrl, parttype);
        if (linkTitle == null) {
            linkTitle = "";
        } else if (linkTitle.indexOf("<img") >= 0) {
            // Group 1 captures the src value up to the first quote, apostrophe or space.
            Pattern p = Pattern.compile("<img\\s*src=[\"' ]([^\"' ]{0,})[^>]{0,}");
            Matcher m = p.matcher(linkTitle);
            if (m.find()) {
                String coverImgUrl = m.group(1);
                // The cover icon is appended before the title, so the icon sits in front of the
                // link text.
                appendIcon(pool, context, sb, coverImgUrl, listener);
                // The match ends just before '>', so +1 skips that character when it is present.
                linkTitle = linkTitle.substring(Math.min(m.end() + 1, linkTitle.length()));
            }
        }
        // Start and end are read around the append, so the span covers exactly the title. An empty
        // or null title gives a zero-length span.
        int start = sb.length();
        sb.append(linkTitle);
        int end = sb.length();
        sb.setSpan(linkSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 在文本末尾追加网络图片，并缩放到指定大小
     *
     * @param context  上下文
     * @param sb       装饰文本
     * @param url      图片链接
     * @param listener 文本样式变更监听方法，在文本装饰后如果有某个图片正在加载中，通知变化样式重新设置
     * @param scale    指定图片的宽高
     */
    public static void appendIcon(ExecutorService pool, Context context, SpannableStringBuilder sb, final String url, final OnTextStyleChangeListener listener, final float scale) {
        if (!TextUtils.isEmpty(url)) {
            // The placeholder character is appended at once, so its position is fixed while the
            // image loads. If no bitmap arrives, the character stays without a span.
            final int start = sb.length();
            sb.append("\ufffc");
            final int end = sb.length();
            CIM.from(context).displayImage(context, null, url, 0, pool, 0, new CIM.ImageManageListener() {
                @Override
                public void onCompleted(Bitmap bitmap) {
                    if (bitmap != null) {
                        int bmpWidth = bitmap.getWidth();
                        int bmpHeight = bitmap.getHeight();
                        // Each axis is scaled on its own to reach scale pixels, so the result is
                        // square whatever the aspect ratio. For example, 100x50 with scale 40
                        // gives factors of 0.4 and 0.8, which produce 40x40.
                        float scaleWidth = scale / bmpWidth;
                        float scaleHeight = scale / bmpHeight;
                        Log.v("Matrix", "bmpWidth:" + bmpWidth + "   bmpHeight:" + bmpHeight + "     scaleWidth:" + scaleWidth + "   scaleHeight:" + scaleHeight);
                        Matrix matrix = new Matrix();
                        matrix.postScale(scaleWidth, scaleHeight);
                        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);

                        // The density is set to the 160 dpi baseline before the bitmap is wrapped,
                        // so the size of the drawable is worked out from that baseline.
                        resizeBmp.setDensity(160);
                        Drawable drawable = new BitmapDrawable(resizeBmp);
                        if (drawable != null) {
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                            ImageSpan iconSpan = new ImageSpan(drawable, url, 1);
                            // The span is set later, on the same builder and at the captured
                            // range. The listener is therefore the only signal that the text now
                            // shows the image.
                            sb.setSpan(iconSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            if (listener != null) {
                                listener.onStyleChange();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 在文本末尾追加网络图片
     *
     * @param context  上下文
     * @param sb       装饰文本
     * @param url      图片链接
     * @param listener 文本样式变更监听方法，在文本装饰后如果有某个图片正在加载中，通知变化样式重新设置
     */
    public static void appendIcon(ExecutorService pool, Context context, SpannableStringBuilder sb, final String url, final OnTextStyleChangeListener listener) {
        if (!TextUtils.isEmpty(url)) {
            // Same flow as the scaled variant, but the bitmap is used at its loaded size.
            final int start = sb.length();
            sb.append("\ufffc");
            final int end = sb.length();
            CIM.from(context).displayImage(context, null, url, 0, pool, 0, new CIM.ImageManageListener() {
                @Override
                public void onCompleted(Bitmap bitmap) {
                    if (bitmap != null) {
                        bitmap.setDensity(160);
                        Drawable drawable = new BitmapDrawable(bitmap);
                        if (drawable != null) {
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                            ImageSpan iconSpan = new ImageSpan(drawable, url, 1);
                            sb.setSpan(iconSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            if (listener != null) {
                                listener.onStyleChange();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 在文本末尾追加直接显示的图片
     *
     * @param sb       装饰文本
     * @param bitmap   图片
     * @param listener 文本样式变更监听方法，在文本装饰后如果有某个图片正在加载中，通知变化样式重新设置
     */
    public static void appendIcon(SpannableStringBuilder sb, Bitmap bitmap, OnTextStyleChangeListener listener) {
        // A synchronous variant: the span is attached at once, and the listener fires before the
        // method returns.
        if (bitmap != null) {
            int start = sb.length();
            sb.append("\ufffc");
            int end = sb.length();
            bitmap.setDensity(160);
            Drawable drawable = new BitmapDrawable(bitmap);
            if (drawable != null) {
                // A top of -2 starts the box two pixels above the origin, which makes it two
                // pixels taller than the intrinsic height.
                drawable.setBounds(0, -2, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            ImageSpan iconSpan = new ImageSpan(drawable, 1);
            sb.setSpan(iconSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (listener != null) {
                listener.onStyleChange();
            }
        }
    }


}
