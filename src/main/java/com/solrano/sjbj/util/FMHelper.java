/*
 * Maps a category id to a one-character trade label. Ids 26 and 27 each have their own label, and
 * every other id shares the label of 25.
 */
package com.solrano.sjbj.util;

public class FMHelper {

    /**
     * 交易类型
     * @param cateid 分类id
     */
    public static String tradeType(int cateid) {
        if (cateid == 25 || cateid == 28) {
            return "购";
        } else if (cateid == 26) {
            return "售";
        } else if (cateid == 27) {
            return "换";
        } else {
            return "购";
        }
    }
}
