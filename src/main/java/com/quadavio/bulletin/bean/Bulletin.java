/*
 * Serializable read-state record for one bulletin, keyed by cid within a type, with separate flags
 * for having been shown as a popup and having been read in the page. parse expands a JSON array of
 * cids into fresh records for one type, each with both flags false.
 */
package com.quadavio.bulletin.bean;

import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 电子公告展示信息，用于实现小红点机制
 */
public class Bulletin implements Serializable {

    /**
     * 公告编号
     */
    public String cid;

    /**
     * 是否弹窗阅读过
     */
    public boolean isOpen;

    /**
     * 是否在网页中阅读过
     */
    public boolean isRead;


    /**
     * 当前公告类型
     */
    public int type;


    /**
     * Bulletin的版本号
     */
    public int version;


    /**
     * 拓展出多个Bulletin
     * @param type 当前公告类型
     * @param cidList 公告id列表
     * @return 公告列表
     */
    public static List<Bulletin> parse(int type, JSONArray cidList) {
        List<Bulletin> list = new ArrayList<>();

        try {
            // cidList must be non-null; otherwise the loop throws, the error is logged and the
            // empty list is returned.
            for (int i = 0; i < cidList.length(); i++) {
                // optString does not throw on odd entries, so each index yields one record. For
                // example, ["a","b"] gives two records with cid a and cid b.
                String cid = cidList.optString(i);

                Bulletin bulletin = new Bulletin();
                bulletin.cid = cid;
                bulletin.type = type;
                bulletin.isOpen = false;  // default: 未弹窗阅读
                bulletin.isRead = false;  // default: 未网页阅读

                list.add(bulletin);
            }
        } catch (Exception e) {
            ULog.e("parse Bulletin exception: " + ThrowableExt.stackTraceToString(e));
        }

        return list;
    }

    @Override
    public String toString() {
        return "Bulletin{" +
                "cid=" + cid +
                ", isOpen=" + isOpen +
                ", isRead=" + isRead +
                '}';
    }
}
