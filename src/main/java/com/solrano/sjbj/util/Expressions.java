/*
 * Keeps a fixed table of face icons, each with a server code such as "BQ1001" and an asset image
 * name, and converts between the two. It builds the spans that show a face inside an EditText, and
 * it splits message text back into text parts and face parts. The two public arrays are matched by
 * index: entry i of one pairs with entry i of the other, and every lookup relies on that. A face
 * inserted through replaceFaceImg carries its server code as its text, so getBqTextList can later
 * find the same code in the string.
 */
package com.solrano.sjbj.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.widget.EditText;

import com.solrano.sjgslib.bean.PartContentBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Expressions {
    /**
     * Parallel to expressionServiceNames: both arrays have 32 entries, and the numbers run from
     * 1001 to 1031 and then jump to 1035. Add or remove entries in both arrays at the same
     * position, or the lookups will return the wrong partner.
     */
    public static String[] expressionAssetsImgs = {"bq1001.png",
            "bq1002.png", "bq1003.png", "bq1004.png", "bq1005.png",
            "bq1006.png", "bq1007.png", "bq1008.png", "bq1009.png",
            "bq1010.png", "bq1011.png", "bq1012.png", "bq1013.png",
            "bq1014.png", "bq1015.png", "bq1016.png", "bq1017.png",
            "bq1018.png", "bq1019.png", "bq1020.png", "bq1021.png",
            "bq1022.png", "bq1023.png", "bq1024.png", "bq1025.png",
            "bq1026.png", "bq1027.png", "bq1028.png", "bq1029.png",
            "bq1030.png", "bq1031.png", "bq1035.png"};

    public static String[] expressionServiceNames = {"BQ1001", "BQ1002",
            "BQ1003", "BQ1004", "BQ1005", "BQ1006", "BQ1007", "BQ1008",
            "BQ1009", "BQ1010", "BQ1011", "BQ1012", "BQ1013", "BQ1014",
            "BQ1015", "BQ1016", "BQ1017", "BQ1018", "BQ1019", "BQ1020",
            "BQ1021", "BQ1022", "BQ1023", "BQ1024", "BQ1025", "BQ1026",
            "BQ1027", "BQ1028", "BQ1029", "BQ1030", "BQ1031", "BQ1035"};

    /**
     * Each key maps to itself, so the map acts only as a set of known codes. Static fields
     * initialise in order of declaration, so expressionServiceNames is already filled when this
     * runs.
     */
    private static Map<String, String> expressionNamesMap = getexpressionNamesMap();

    /**
     * Linear scan that returns the asset at the matching index. For example, "BQ1035" gives
     * "bq1035.png". An empty or unknown code returns null.
     */
    public static String getFaceAssetsName(String brq) {
        try {
            if (!TextUtils.isEmpty(brq)) {
                for (int i = 0; i < expressionServiceNames.length; i++) {
                    if (brq.equals(expressionServiceNames[i])) {
                        return expressionAssetsImgs[i];
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reverse of getFaceAssetsName. For example, "bq1002.png" gives "BQ1002". An empty or unknown
     * name returns null.
     */
    public static String getFaceBRQName(String assetsName) {
        try {
            if (!TextUtils.isEmpty(assetsName)) {
                for (int i = 0; i < expressionAssetsImgs.length; i++) {
                    if (assetsName.equals(expressionAssetsImgs[i])) {
                        return expressionServiceNames[i];
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 在可编辑元素中插入表情
     *
     * @param editText
     * @param spannableString
     */
    public static void insertFaceToEditText(EditText editText,
                                            SpannableString spannableString) {
        try {
            Editable et = editText.getText();
            int start = editText.getSelectionStart();
            // getSelectionStart returns -1 when the field has no cursor, so in that case the face
            // is appended at the end of the text.
            if (start < 0) {
                start = editText.getText().length();
                if (start < 0) {
                    start = 0;
                }
            }
            et.insert(start, spannableString);
            editText.setText(et);

            // 设置光标位置在插入字符串的后面
            int end = start + spannableString.length();
            if (end < 0) {
                end = 0;
            }
            editText.setSelection(end);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成显示表情图片的文本
     *
     * @param ctx
     * @param pos 表情序号
     * @return SpannableString
     */
    public static SpannableString replaceFaceImg(Context ctx, int pos) {
        SpannableString spannableString = null;
        try {
            // The modulo wraps large positions: with 32 faces, pos 33 gives index 1, which is
            // "bq1002.png" and "BQ1002". A negative pos gives a negative index, and the resulting
            // exception is caught below, so the method returns null.
            String faceAssetsName = expressionAssetsImgs[pos % expressionAssetsImgs.length];
            // Assets are read from the "face" folder.
            String fileName = "face" + File.separator + faceAssetsName;
            Bitmap bit = SystemUtil.getImageFromAssetsFile(ctx, fileName);
            // If the asset cannot be loaded, the method returns null and no span is made.
            if (bit == null) {
                return null;
            }
            android.text.style.ImageSpan imageSpan = new android.text.style.ImageSpan(ctx, bit);

            Drawable drawable = imageSpan.getDrawable();
            if (drawable != null) {
                // The drawable's bounds are set to its intrinsic size, so the image has a size to
                // draw at.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }

            // The span's text is the server code, so the plain string of the edited text still
            // holds "BQ10xx" for sending and for later parsing.
            spannableString = new SpannableString(
                    expressionServiceNames[pos % expressionServiceNames.length]);
            spannableString.setSpan(imageSpan, 0,
                    spannableString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
            spannableString = null;
        }
        return spannableString;
    }

    /**
     * 从字符串中分析出表情
     *
     * @param bqStr
     * @return
     */
    public static List<PartContentBean> getBqTextList(String bqStr) {
        // Returns parts in order: parttype 1 holds plain text in msg, and parttype 5 holds a face
        // code in img. If an exception is thrown, the parts built so far are still returned.
        List<PartContentBean> showList = new ArrayList<PartContentBean>();
        try {
            // Fast path: empty text, or text with no "BQ10" in it, becomes a single text part. A
            // null input also takes this path, with msg set to null.
            if (TextUtils.isEmpty(bqStr) || !bqStr.contains("BQ10")) {
                PartContentBean contentbean = new PartContentBean();
                contentbean.parttype = 1;
                contentbean.msg = bqStr;
                contentbean.height = 0;
                contentbean.width = 0;
                contentbean.size = 0;
                contentbean.img = "";
                showList.add(contentbean);
                return showList;
            }
            Map<String, String> exnamemap = Expressions.getexpressionNamesMap();
            // Anchored at the start, so it only tests the code at the front of the remaining
            // string: "BQ10" followed by two digits.
            Pattern pattern = Pattern.compile("^BQ10[0-9][0-9]");
            while (true) {
                // Each pass consumes a prefix of bqStr, so the loop moves forward until no "BQ10"
                // is left.
                int index = bqStr.indexOf("BQ10");
                // Any text before the next "BQ10" becomes its own text part. The next pass then
                // starts at the code.
                if (index > 0) {
                    String astr = bqStr.substring(0, index);
                    bqStr = bqStr.substring(index);
                    PartContentBean contentbean = new PartContentBean();
                    contentbean.parttype = 1;
                    contentbean.msg = astr;
                    contentbean.height = 0;
                    contentbean.width = 0;
                    contentbean.size = 0;
                    contentbean.img = "";
                    showList.add(contentbean);
                    continue;
                }
                if (index == 0) {
                    Matcher m = pattern.matcher(bqStr);
                    boolean has = false;
                    String img = null;
                    if (m.find()) {
                        img = m.group(0);// 匹配后的结果[0下标]
                        // A code is accepted only if it is in the known set. "BQ1032" matches the
                        // pattern but is not in the table, so it is treated as text.
                        if (exnamemap.containsKey(img)) {
                            has = true;
                        }

                    }
                    if (has) {
                        bqStr = bqStr.substring(img.length());
                        PartContentBean contentbean = new PartContentBean();
                        contentbean.parttype = 5;
                        contentbean.msg = "";
                        contentbean.height = 0;
                        contentbean.width = 0;
                        contentbean.size = 0;
                        contentbean.img = img;
                        showList.add(contentbean);
                    } else {
                        // An unknown or malformed code gives up only its four-character "BQ10"
                        // prefix as text, so the search can continue. For example, "BQ1099x" gives
                        // the text "BQ10", and then "99x" has no code, so it ends as a final text
                        // part.
                        if (bqStr.length() >= 4) {
                            String astr = bqStr.substring(0, 4);
                            bqStr = bqStr.substring(4);
                            PartContentBean contentbean = new PartContentBean();
                            contentbean.parttype = 1;
                            contentbean.msg = astr;
                            contentbean.height = 0;
                            contentbean.width = 0;
                            contentbean.size = 0;
                            contentbean.img = "";
                            showList.add(contentbean);
                        } else {
                            PartContentBean contentbean = new PartContentBean();
                            contentbean.parttype = 1;
                            contentbean.msg = bqStr;
                            contentbean.height = 0;
                            contentbean.width = 0;
                            contentbean.size = 0;
                            contentbean.img = "";
                            showList.add(contentbean);
                            break;
                        }
                    }
                } else {
                    // No code is left, so the rest becomes a text part and the loop stops. This
                    // also runs when a face ended the string: "hiBQ1001" gives "hi", face BQ1001,
                    // and then an empty text part.
                    PartContentBean contentbean = new PartContentBean();
                    contentbean.parttype = 1;
                    contentbean.msg = bqStr;
                    contentbean.height = 0;
                    contentbean.width = 0;
                    contentbean.size = 0;
                    contentbean.img = "";
                    showList.add(contentbean);
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return showList;
    }

    /**
     * A new map is built on each call from expressionServiceNames.
     */
    public static Map<String, String> getexpressionNamesMap() {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < expressionServiceNames.length; i++) {
            map.put(expressionServiceNames[i], expressionServiceNames[i]);
        }
        return map;
    }
}
