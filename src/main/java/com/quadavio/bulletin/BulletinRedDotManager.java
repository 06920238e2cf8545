/*
 * Keeps the red-dot and popup state for each bulletin type in step with three inputs: the online
 * list fetched by request, sync data from the web side, and read events. Each update path writes
 * Bulletin records (cid, version, isOpen, isRead) to BulletinCacheManager. The sync and read paths
 * also rewrite the request manager's cached online list and then call checkShowRedDotAndPopup.
 * That method combines the cache checks with a popup-version comparison and hands the outcome to
 * recordRedDotState, which keeps one result object per type and notifies BulletinSdk on change.
 */
package com.quadavio.bulletin;

import com.quadavio.bulletin.bean.Bulletin;
import com.quadavio.bulletin.bean.BulletinInfoResponse;
import com.quadavio.bulletin.bean.BulletinItemResponse;
import com.quadavio.bulletin.bean.BulletinRedDotResult;
import com.quadavio.bulletin.bean.PopupVersionInfo;
import com.quadavio.bulletin.bean.WebSyncInfoData;
import com.quadavio.bulletin.repo.BulletinCacheManager;
import com.quadavio.bulletin.request.BulletinRequestManager;
import com.quadavio.webviewcore.log.ULog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BulletinRedDotManager {
    /**
     * One result object per bulletin type. Entries are updated in place, so an object returned by
     * getCurrRedDotState reflects later recorded states. Lookups and insertions take the class
     * lock, but field writes in recordRedDotState happen outside it.
     */
    private static HashMap<Integer, BulletinRedDotResult> redDotStateMap = new HashMap<>();

    /**
     * 初始化管理器
     */
    public void init() {
        // Only the shared cache needs setting up; the state map is created statically.
        BulletinCacheManager.getInstance().init();
    }

    /**
     * 从接口更新公告列表bean后回调至热更时，更新红点、弹窗信息
     */
    public static void updateLocalRedDotCacheWhenRequest(int bulletinType) {
        // Uses the latest response the request manager holds for this type; without one, nothing
        // is cached.
        BulletinInfoResponse onLineInfo = BulletinRequestManager.getInstance().getRecentOnlineBulletinInfo(bulletinType);
        if (onLineInfo == null) {
            ULog.e("updateLocalRedDotCache but onLineInfo is null!");
            return;
        }
        List<BulletinItemResponse> onlineList = onLineInfo.onlineList;
        List<Bulletin> itemsWaitToUpdate = new ArrayList<>();
        // An unknown cid gets a fresh unopened, unread record. A known cid is reset only when the
        // online version is newer. Example: cached version 2 with isOpen true and online version 3
        // becomes version 3 with both flags false, so the red dot returns. Equal or older online
        // versions leave the record untouched.
        for (BulletinItemResponse response : onlineList) {
            Bulletin bulletin = BulletinCacheManager.getInstance().get(bulletinType, response.cid);
            if (bulletin == null) {
                //新增、更新公告红点、弹窗信息列表
                Bulletin newBulletin = new Bulletin();
                newBulletin.cid = response.cid;
                newBulletin.type = bulletinType;
                newBulletin.version = response.version;
                newBulletin.isOpen = false;
                newBulletin.isRead = false;
                itemsWaitToUpdate.add(newBulletin);
            } else {
                //用于控制红点规则：升级后公告重新显示红点点需要修改isOpen与isRead为false
                if (bulletin.version < response.version) {
                    bulletin.version = response.version;
                    bulletin.isOpen = false;
                    bulletin.isRead = false;
                    itemsWaitToUpdate.add(bulletin);
                }
            }
        }

        // Only new or reset records are written. This path does not run checkShowRedDotAndPopup
        // itself.
        BulletinCacheManager.getInstance().putList(bulletinType, itemsWaitToUpdate);
    }

    /**
     * 从jssdk更新公告列表bean后回调至热更时，更新红点、弹窗信息
     * 打开公告时只置isOpen=true，阅读公告时置isRead=true
     */
    public static void updateLocalRedDotCacheWhenSyncInfo(int bulletinType, WebSyncInfoData webSyncInfoData) {
        List<WebSyncInfoData.OpenBulletinItem> jsOpenedList = webSyncInfoData.onlineList;
        List<Bulletin> itemsWaitToUpdate = new ArrayList<>();

        //更新在线列表缓存
        updateCacheOnlineListWhenSyncInfo(bulletinType, jsOpenedList);

        //更新本地红点、弹窗缓存
        for (WebSyncInfoData.OpenBulletinItem jsOpenedItem : jsOpenedList) {
            Bulletin bulletin = BulletinCacheManager.getInstance().get(bulletinType, jsOpenedItem.cid);
            if (bulletin == null) {
                Bulletin newBulletin = new Bulletin();
                newBulletin.cid = jsOpenedItem.cid;
                newBulletin.type = bulletinType;
                newBulletin.version = jsOpenedItem.version;
                newBulletin.isOpen = true;//打开公告能去掉红点
                newBulletin.isRead = false; //阅读公告才能去弹窗
                itemsWaitToUpdate.add(newBulletin);
            } else {
                // A newer synced version counts as opened but unread, so the popup can still
                // trigger. An equal version only sets isOpen and keeps isRead as it was. A cached
                // version newer than the synced one is left alone and not written.
                if (bulletin.version < jsOpenedItem.version) {
                    bulletin.version = jsOpenedItem.version;
                    bulletin.isOpen = true;
                    bulletin.isRead = false;
                    itemsWaitToUpdate.add(bulletin);
                } else if (bulletin.version == jsOpenedItem.version) {
                    //包括isOpen=false和isOpen=true两种情况
                    //本地打开，认为所有的公告被打开
                    bulletin.isOpen = true;
                    itemsWaitToUpdate.add(bulletin);
                }
            }
        }
        BulletinCacheManager.getInstance().putList(bulletinType, itemsWaitToUpdate);

        //更新弹窗最近时间戳
        PopupVersionInfo localPopupVersionInfo = new PopupVersionInfo();
        localPopupVersionInfo.key = webSyncInfoData.key;
        localPopupVersionInfo.popupVersion = webSyncInfoData.popupVersion;
        localPopupVersionInfo.updatedTime = webSyncInfoData.updateAt;
        BulletinCacheManager.getInstance().setPopupVersionInfo(localPopupVersionInfo);

        //检查红点弹窗
        checkShowRedDotAndPopup(bulletinType);
    }

    /**
     * 阅读公告回调至热更时，更新红点、弹窗信息，包括isOpen isRead等信息
     * 打开公告时只置isOpen=true，阅读公告时置isRead为true
     */
    public static void updateLocalRedDotCacheWhenRead(int bulletinType, WebSyncInfoData.OpenBulletinItem item) {

        // Reading is a single-item update and, unlike the sync path, leaves the other online
        // entries in place.
        Bulletin bulletin = BulletinCacheManager.getInstance().get(bulletinType, item.cid);
        //更新公告列表needRedDot needPopup信息，isOpen，isRead置位由之后上报的sync_info控制
        updateCacheOnlineListWhenRead(bulletinType, item);
        if (null == bulletin){
            // A bulletin read before it was ever cached is recorded as both opened and read.
            bulletin = new Bulletin();
            bulletin.cid = item.cid;
            bulletin.type = bulletinType;
            bulletin.version = item.version;
            bulletin.isOpen = true;
            bulletin.isRead = true;
        } else {
            // An equal or newer read version marks the record read while isOpen keeps its value.
            // Example: cached version 1 with isOpen false, read at version 2, becomes version 2
            // with isRead true and isOpen false. An older read version changes nothing, but the
            // record is still put back.
            if (bulletin.version <= item.version) {
                bulletin.version = item.version;
                bulletin.isRead = true;
            }
        }

        BulletinCacheManager.getInstance().put(bulletin);
        //检查红点弹窗
        checkShowRedDotAndPopup(bulletinType);
    }


    /**
     * 用同步的列表替换缓存中在线列表的内容
     */
    private static void updateCacheOnlineListWhenSyncInfo(int bulletinType, List<WebSyncInfoData.OpenBulletinItem> jsOpenedList) {
        // When no online info is cached for the type, the online list is not rebuilt, but the
        // caller's cache loop still runs.
        BulletinInfoResponse onLineInfo = BulletinRequestManager.getInstance().getRecentOnlineBulletinInfo(bulletinType);
        if (onLineInfo != null) {
            // Cleared in place, so the response object held by the request manager is itself
            // changed.
            onLineInfo.onlineList.clear();
            for (WebSyncInfoData.OpenBulletinItem item:jsOpenedList) {
                BulletinItemResponse itemResponse = new BulletinItemResponse();
                itemResponse.cid = item.cid;
                itemResponse.version = item.version;
                itemResponse.isNeedRedDot = item.needRedDot;
                itemResponse.isNeedPopup = item.needPopup;
                onLineInfo.onlineList.add(itemResponse);
            }
        }
    }

    /**
     * 更新缓存中在线列表对应公告的内容，没有则新增
     */
    private static void updateCacheOnlineListWhenRead(int bulletinType, WebSyncInfoData.OpenBulletinItem item) {
        BulletinInfoResponse onLineInfo = BulletinRequestManager.getInstance().getRecentOnlineBulletinInfo(bulletinType);
        if (onLineInfo != null) {
            // Items are matched by cid. A match updates only the two need flags and keeps its
            // stored version. A miss appends a new entry carrying the read version.
            boolean hasNoSuchItem = true;
            for (BulletinItemResponse response:onLineInfo.onlineList) {
                if (response.cid.equals(item.cid)) {
                    hasNoSuchItem = false;
                    response.isNeedRedDot = item.needRedDot;
                    response.isNeedPopup = item.needPopup;
                    break;
                }
            }

            if (hasNoSuchItem) {
                BulletinItemResponse itemResponse = new BulletinItemResponse();
                itemResponse.cid = item.cid;
                itemResponse.version = item.version;
                itemResponse.isNeedRedDot = item.needRedDot;
                itemResponse.isNeedPopup = item.needPopup;
                onLineInfo.onlineList.add(itemResponse);
            }
        }
    }

    /**
     * 根据保存的缓存和当前在线列表的信息，检查是否需要显示红点弹窗，并把红点和弹窗状态保存起来
     */
    public static void checkShowRedDotAndPopup(int bulletinType) {
        BulletinRedDotResult result = new BulletinRedDotResult(bulletinType);

        //获取最近的在线数据
        BulletinInfoResponse onLineInfo = BulletinRequestManager.getInstance().getRecentOnlineBulletinInfo(bulletinType);
        if (onLineInfo == null) {
            ULog.e("checkShowRedDotAndPopup but onLineInfo is null!");
            return;
        }

        ULog.i("start checkShowRedDotAndPopup type: " + bulletinType);

        List<BulletinItemResponse> onlineList = onLineInfo.onlineList;
        // The config flag chooses the red-dot rule: true means unread items show the dot, false
        // means unopened items do.
        if (BulletinConfigManager.getBulletinConfig().redDotType) {
            result.showRedDot = BulletinCacheManager.getInstance().checkBuiltinUnReadState(bulletinType, onlineList);
        } else {
            result.showRedDot = BulletinCacheManager.getInstance().checkBuiltinUnOpenState(bulletinType, onlineList);
        }
        // The popup is evaluated separately from the red dot and is always based on the cache's
        // popup check.
        boolean showPopupByRead = BulletinCacheManager.getInstance().checkBuiltinUnPopupState(bulletinType, onlineList);

        boolean showPopupByVersion = false;
        PopupVersionInfo requestPopupVersionInfo = onLineInfo.popupVerisonInfo;
        // With no local record for the key, the popup shows when the server popupVersion is
        // nonzero. Otherwise it shows only when the server version is greater. Example: server 3
        // and local 2 gives true; server 3 and local 3 gives false.
        if (requestPopupVersionInfo != null) {
            PopupVersionInfo localPopupVersionInfo = BulletinCacheManager.getInstance().getPopupVersionInfo(requestPopupVersionInfo.key);
            if (localPopupVersionInfo == null) {
                //没有本地缓存时，弹窗版本不为0则展示弹窗
                ULog.d("checkShowRedDotAndPopup():localPopupVersion=null! return showPopup = true!:");
                showPopupByVersion = false;
                if (requestPopupVersionInfo.popupVersion != 0){
                    showPopupByVersion = true;
                }

            } else {
                ULog.d("checkShowRedDotAndPopup():requestPopupVersion:"+requestPopupVersionInfo);
                ULog.d("checkShowRedDotAndPopup():localPopupVersion:"+localPopupVersionInfo);
                if ( requestPopupVersionInfo.popupVersion > localPopupVersionInfo.popupVersion) {
                    showPopupByVersion = true;
                }
            }
        } else {
            showPopupByVersion = false;
        }
        // Either source alone is enough to show the popup.
        result.showPopup = showPopupByVersion || showPopupByRead;

        ULog.d("checkShowRedDotAndPopup():result:"+result);

        //记录newResult状态
        recordRedDotState(bulletinType, result);
    }

    /**
     * 记录新的红点弹窗状态，并把新的状态通知出去
     */
    private static void recordRedDotState(int bulletinType, BulletinRedDotResult newResult) {
        // The first recorded state for a type always counts as a change, so a notification fires
        // even when the values equal the defaults.
        boolean stateChanged = false;
        BulletinRedDotResult result = null;
        synchronized (BulletinRedDotManager.class) {
            if (redDotStateMap.containsKey(bulletinType)) {
                //对比state变化
                result = redDotStateMap.get(bulletinType);
            } else {
                stateChanged = true;
                result = new BulletinRedDotResult(bulletinType);
                redDotStateMap.put(bulletinType, result);
            }
        }

        //获取的当前状态不一样
        if (newResult.showPopup != result.showPopup || newResult.showRedDot != result.showRedDot) {
            stateChanged = true;
        }

        //保存新的状态，有变化时通知
        result.showRedDot = newResult.showRedDot;
        result.showPopup = newResult.showPopup;
        if (stateChanged) {
            // The shared stored object is passed, not newResult.
            BulletinSdk.getInstance().notifyRedDotStateChange(result);
        }
    }

    /**
     * 获取当前准确的红点、弹窗状态
     * @param type 公告的类型
     */
    public static synchronized BulletinRedDotResult getCurrRedDotState(int type) {
        // A missing type gets a default entry here. If this getter runs before any check, the
        // later recordRedDotState finds that entry and notifies only when the computed state
        // differs from the defaults.
        BulletinRedDotResult curState = redDotStateMap.get(type);
        if (curState != null) {
            return curState;
        } else {
            BulletinRedDotResult initState = new BulletinRedDotResult(type);
            redDotStateMap.put(type, initState);
            return initState;
        }
    }
}
