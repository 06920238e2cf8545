/*
 * Keeps the signed-in session in memory, along with a newest-first list of remembered accounts and
 * an hgId-to-device-token table, and persists both lists as JSON arrays in preferences. init loads
 * both lists and the auto-login flag, then seeds the session from the head of the account list.
 * The mutating methods edit a list in memory and then rewrite that list's whole JSON string under
 * its key. Accounts are matched by the cached entry's hgId when it has one, otherwise by phone,
 * and temporary logins are kept out of the account list. setToken and syncHgIdToGlobalProperty
 * also copy login state into EventLogManager's global properties.
 */
package com.quadavio.platform.hgsdk.contants;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.utils.log.ULog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户数据
 */
public class UserConfig
{
    /**
     * Tag passed to ULog by log and error.
     */
    private static String       TAG             = "UserConfig";

    /**
     * Created eagerly, so getInstance always returns this one object and all state below is shared
     * process-wide.
     */
    private static UserConfig   s_Instance      = new UserConfig();

    /**
     * The live session, overwritten in place by applyFromCache and clear, so a reference obtained
     * from getUserInfo sees every later change.
     */
    private UserInfo            userInfo        = new UserInfo();

    /**
     * Remembered accounts, newest first: new entries go in with addFirst, and the tail is dropped
     * when 10 or more remain after removing matches; init applies the head to the session.
     */
    private LinkedList<CacheUserInfo> cacheUserInfos  = new LinkedList<>();
    /**
     * hgId-to-device-token pairs in insertion order, oldest at the head; for-each loops here
     * remove entries while iterating, which this queue type permits.
     */
    private ConcurrentLinkedQueue<CacheDeviceToken> cacheDeviceTokens = new ConcurrentLinkedQueue<>();
    /**
     * Preference key for the account list JSON; DEVICE_CACHE and IS_AUTO_LOGIN below key the token
     * table and the flag.
     */
    private String              CACHE           = "USER_CACHE";
    private String DEVICE_CACHE = "DEVICE_CACHE";
    private String              IS_AUTO_LOGIN   = "IS_AUTO_LOGIN";

    /**
     * Mirrors the IS_AUTO_LOGIN preference; read in init and written together with it in
     * setIsAutoLogin.
     */
    private boolean isAutoLogin = false;//自动登陆状态

    private void log(String msg) {
        ULog.i(TAG, msg);
    }

    private void error(String msg, Throwable throwable){
        ULog.e(TAG, msg, throwable);
    }
    /**
     * Only the return is synchronized; none of the instance methods are.
     */
    public static synchronized UserConfig getInstance()
    {
        return s_Instance;
    }

    /**
     * Loads persisted state into the in-memory fields; entries are appended without clearing the
     * lists first, so each call adds whatever is stored.
     */
    public void init(Context pContext)
    {
        // With no context nothing is read, leaving empty lists, auto-login false and a blank
        // session.
        if (pContext == null) return;

        try
        {
            // A missing or empty string skips parsing; a string that is not a JSON array lands in
            // the outer catch and leaves the list empty.
            if (!TextUtils.isEmpty(Utils.PreferencesTools.getString(pContext, CACHE)))
            {
                String stringCache = Utils.PreferencesTools.getString(pContext, CACHE);

                JSONArray jsonArray = new JSONArray(stringCache);
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    // Per-element try, so an element that is not an object is skipped and the rest
                    // still load.
                    try
                    {
                        cacheUserInfos.add(new CacheUserInfo(jsonArray.getJSONObject(i)));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        try
        {
            // Parsed in its own try, so a corrupt account list does not stop the token table from
            // loading.
            String str = Utils.PreferencesTools.getString(pContext, DEVICE_CACHE);
            if (!TextUtils.isEmpty(str))
            {
                JSONArray jsonArray = new JSONArray(str);
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    try
                    {
                        cacheDeviceTokens.add(new CacheDeviceToken(jsonArray.getJSONObject(i)));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        isAutoLogin = Utils.PreferencesTools.getBool(pContext, IS_AUTO_LOGIN);

        // Seeds the session from the most recent account: token, phone, hgId and device token come
        // from the cache, and isTempLogin is set to false.
        if (cacheUserInfos!=null && !cacheUserInfos.isEmpty()){
            if (cacheUserInfos.size() > 0) {
                userInfo.applyFromCache(cacheUserInfos.getFirst());
            }
        }
    }

    public boolean getIsAutoLogin()
    {
        return isAutoLogin;
    }

    /**
     * Re-applies the head of the list to the session, for example replacing a temporary token set
     * through setToken; with an empty list the session keeps its current values.
     */
    public void resetCurrentToken(){
        if (hasCacheAccount()){
            CacheUserInfo currentCacheInfo = getFirstCacheUserInfo();
            if (currentCacheInfo != null) {
                userInfo.applyFromCache(currentCacheInfo);
                log("resetCurrentToken:"+currentCacheInfo.getPhone());
            }
        }
    }

    /**
     * Applies a chosen entry to the session without moving it in the list or writing preferences.
     */
    public void resetTargetToken(CacheUserInfo pCacheUserInfo){
        if (pCacheUserInfo != null) {
            userInfo.applyFromCache(pCacheUserInfo);
            log("resetTargetToken:" + pCacheUserInfo.getPhone());
        }
    }

    /**
     * Updates the field and the stored flag together so that the next init reads the same value.
     */
    public void setIsAutoLogin(Context pContext, boolean pValue)
    {
        isAutoLogin = pValue;
        Utils.PreferencesTools.addBool(pContext, IS_AUTO_LOGIN, pValue);
    }

    /**
     * Drops every cached entry that isSameAccount matches, scanning from the tail so that removal
     * by index does not skip the next entry; preferences are rewritten only if something was
     * removed.
     */
    public void removeUserCacheByUserInfo(Context context, UserInfo userInfo){
        if (cacheUserInfos.isEmpty()) {
            return;
        }
        boolean removed = false;
        for (int i = cacheUserInfos.size() - 1; i >= 0; --i) {
            CacheUserInfo cacheInfo = cacheUserInfos.get(i);
            if(isSameAccount(userInfo,cacheInfo)){
                cacheUserInfos.remove(i);
                removed = true;
            }
        }
        if (removed) {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < cacheUserInfos.size(); i++) {
                CacheUserInfo cacheInfo = cacheUserInfos.get(i);
                if (cacheInfo != null){
                    jsonArray.put(cacheInfo.toJsonObject());
                }
            }
            Utils.PreferencesTools.addString(context, CACHE, jsonArray.toString());
            log("removeUserCacheByUserInfo removed hgId:"+userInfo.getHgId());
        }
    }

    /**
     * Moves the account to the head with a fresh timestamp, or removes it if this is a temporary
     * login. Example: with 10 entries A to J, adding new K drops J and leaves K followed by A to
     * I; re-adding C removes C first, leaving 9, so nothing is trimmed.
     */
    public void addUserCache(Context context, UserInfo userInfo){
        if(userInfo.isTempLogin){
            log("addUserCache skip by isTempLogin, try remove existing cache");
            removeUserCacheByUserInfo(context, userInfo);
            return;
        }
        String oldDeviceToken = "";
        if (!cacheUserInfos.isEmpty()) {
            for (int i = cacheUserInfos.size() - 1; i >= 0; --i) {
                if(isSameAccount(userInfo,cacheUserInfos.get(i))){
                    oldDeviceToken = cacheUserInfos.get(i).getDeviceToken();
                    cacheUserInfos.remove(i);
                }
            }
            // Checked after matches are removed, so re-adding an existing account never evicts
            // another one.
            if (cacheUserInfos.size() >= 10){
                cacheUserInfos.removeLast();
            }
        }
        Date currentTime = new Date();
        // Formatted as year/month/day hour:minute in Asia/Shanghai time, whatever the device's
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINA);
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));

        // A new device token wins; otherwise the one from the removed entry carries over, or "" if
        // the account was not cached.
        String deviceTokenToUse = !TextUtils.isEmpty(userInfo.getDeviceToken()) ? userInfo.getDeviceToken() : oldDeviceToken;
        cacheUserInfos.addFirst(new CacheUserInfo(userInfo.token, userInfo.getPhone(), sdf.format(currentTime), userInfo.getHgId(), deviceTokenToUse));

        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < cacheUserInfos.size(); i++){
            CacheUserInfo cacheInfo = cacheUserInfos.get(i);
            if (cacheInfo != null) {
                jsonArray.put(cacheInfo.toJsonObject());
            }
        }
        Utils.PreferencesTools.addString(context, CACHE, jsonArray.toString());
    }

    /**
     * Copies the session's device token into every cached entry with the session's hgId, rewrites
     * the account list, then records the pair in the token table, where addDeviceToken skips it if
     * the hgId is empty.
     */
    public void updateUserDeviceToken(Context context){
        String deviceToken = userInfo.deviceToken;
        if(deviceToken.isEmpty()){
            return;
        }
        String hgId = userInfo.hgId;
        for (int i = 0; i < cacheUserInfos.size(); i++)
        {
            if(hgId != null && hgId.equals(cacheUserInfos.get(i).getHgId())){
                cacheUserInfos.get(i).deviceToken = deviceToken;
            }
        }
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < cacheUserInfos.size(); i++)
        {
            CacheUserInfo cacheInfo = cacheUserInfos.get(i);
            if (cacheInfo == null) continue;
            jsonArray.put(cacheInfo.toJsonObject());
        }
        Utils.PreferencesTools.addString(context, CACHE, jsonArray.toString());

        addDeviceToken(context, new CacheDeviceToken(hgId, deviceToken));
    }

    /**
     * Linear scan that returns the first pair with this hgId; returns "" for an empty hgId or when
     * nothing matches.
     */
    public String getDeviceTokenByHgId(String hgId){
        String result = "";
        if(TextUtils.isEmpty(hgId))
            return result;
        for (CacheDeviceToken token: cacheDeviceTokens)
        {
            if(hgId.equals(token.hgId))
                return token.deviceToken;
        }
        return result;
    }

    /**
     * Older variant that matches by phone only and stores the placeholder time "--:--:--" with an
     * empty hgId and device token; it keeps the same 10-entry cap.
     */
    @Deprecated
    public void addUserCacheAccount(Context pContext, String pToken, String pPhone)
    {
        String sAccount = pPhone;
        if (!cacheUserInfos.isEmpty())
        {
            for (int i = cacheUserInfos.size() - 1; i >= 0; --i)
            {
                if (!TextUtils.isEmpty(cacheUserInfos.get(i).getPhone()))
                {
                    if (cacheUserInfos.get(i).getPhone().equals(sAccount))
                    {
                        cacheUserInfos.remove(i);
                    }
                }
            }

            if (cacheUserInfos.size() >= 10)
            {
                cacheUserInfos.removeLast();
            }
        }

        cacheUserInfos.addFirst(new CacheUserInfo(pToken, sAccount, "--:--:--", "", ""));

        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < cacheUserInfos.size(); i++)
        {
            CacheUserInfo cacheInfo = cacheUserInfos.get(i);
            if (cacheInfo == null) continue;
            jsonArray.put(cacheInfo.toJsonObject());
        }
        Utils.PreferencesTools.addString(pContext, CACHE, jsonArray.toString());
    }

    // 保存account的更新信息
    public void updateUserCache(Context pContext, UserInfo accountInfo, String pPhone, String pToken){
        // Temporary logins leave the list untouched.
        if(accountInfo.isTempLogin){
            log("updateUserCache skip by isTempLogin");
            return;
        }
        // Holds the new phone with the account's hgId, so step 1 removes entries sharing that hgId
        // or, for entries with no hgId, the new phone. Example: hgId h1, old phone p1, new p2,
        // cache [{h1}, {no hgId, p1}]: step 1 drops {h1}, and step 2 rewrites {p1} in place to p2
        // with the new token.
        UserInfo oldUserInfo = new UserInfo();
        oldUserInfo.setPhone(pPhone);
        oldUserInfo.setHgId(accountInfo.getHgId());
        CacheUserInfo updatedCacheInfo = null;
        if (cacheUserInfos.size() > 0)
        {
            // step.1 删除与新phone/hgId匹配的旧记录
            for (int i = cacheUserInfos.size() - 1; i >= 0; --i)
            {
                if (isSameAccount(oldUserInfo,cacheUserInfos.get(i)))
                {
                    cacheUserInfos.remove(i);
                }
            }
            // step.2 更新与account匹配的记录
            for (int i = cacheUserInfos.size() - 1; i >= 0; --i)
            {
                if (isSameAccount(accountInfo,cacheUserInfos.get(i)))
                {
                    updatedCacheInfo = cacheUserInfos.get(i);
                    updatedCacheInfo.phone = pPhone;
                    updatedCacheInfo.token = pToken;
                    cacheUserInfos.set(i, updatedCacheInfo);
                }
            }
        }
        // A new entry is added at the head only when step 2 updated nothing; an updated entry
        // keeps its position and its old timestamp.
        if (updatedCacheInfo == null)
        {
            Date currentTime = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINA);
            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            // 如果是第一次登录账号，将账号记录下来
            cacheUserInfos.addFirst(new CacheUserInfo(pToken, pPhone, sdf.format(currentTime), accountInfo.getHgId(), accountInfo.getDeviceToken()));
        }

        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < cacheUserInfos.size(); i++)
        {
            CacheUserInfo cacheInfo = cacheUserInfos.get(i);
            if (cacheInfo == null) continue;
            jsonArray.put(cacheInfo.toJsonObject());
        }
        Utils.PreferencesTools.addString(pContext, CACHE, jsonArray.toString());
    }

    /**
     * Removes by index; an index outside the list makes LinkedList.remove throw. The JSON is
     * rewritten even when the list was empty.
     */
    public void removeUserCache(Context pContext, int position)
    {
        if (!cacheUserInfos.isEmpty())
        {
            cacheUserInfos.remove(position);
        }

        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < cacheUserInfos.size(); i++)
        {
            CacheUserInfo cacheInfo = cacheUserInfos.get(i);
            if (cacheInfo == null) continue;

            jsonArray.put(cacheInfo.toJsonObject());
        }

        Utils.PreferencesTools.addString(pContext, CACHE, jsonArray.toString());
    }

    /**
     * Temporary tokens were never cached, so removal is skipped for them. The session then takes
     * the next head or is cleared, so a caller is left signed in as the next remembered account if
     * one exists.
     */
    public void removeCurrentTokenAndRefreshNextOne(Context pContext, String fromWhat){
        if(!userInfo.isTempLogin){
            removeUserCacheByToken(pContext, userInfo.token, fromWhat);
        }
        if(!cacheUserInfos.isEmpty()){
            log("removeCurrentTokenAndRefreshNextOne next one");
            userInfo.applyFromCache(cacheUserInfos.getFirst());
        }else{
            log("removeCurrentTokenAndRefreshNextOne none");
            userInfo.clear();
        }
    }

    /**
     * 根据token从缓存列表删除对应的账号信息
     * @param fromWhat 调用来源
     */
    public void removeUserCacheByToken(Context pContext, String token, String fromWhat)
    {
        // Removes every entry whose token equals the argument exactly; entries with an empty token
        // never match, so an empty argument removes nothing. Preferences are always rewritten.
        log("removeToken:"+token+" from:"+fromWhat);
        if (!cacheUserInfos.isEmpty())
        {
            for (int i = cacheUserInfos.size() - 1; i >= 0; --i)
            {
                CacheUserInfo cacheInfo = cacheUserInfos.get(i);
                if(cacheInfo == null){
                    continue;
                }
                String innerToken = cacheInfo.token;
                if (!innerToken.isEmpty() && innerToken.equals(token))
                {
                    cacheUserInfos.remove(i);
                }
            }
        }

        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < cacheUserInfos.size(); i++)
        {
            CacheUserInfo cacheInfo = cacheUserInfos.get(i);
            if (cacheInfo == null) continue;

            jsonArray.put(cacheInfo.toJsonObject());
        }

        Utils.PreferencesTools.addString(pContext, CACHE, jsonArray.toString());
    }

    /**
     * The cached entry's hgId decides whenever it is non-empty, and phones are then ignored: {hgId
     * h2, phone p1} does not match a user with h1 and p1. {hgId "", phone p1} matches on phone
     * alone, and an entry with both empty matches nothing.
     */
    private boolean isSameAccount(UserInfo pOldInfo,CacheUserInfo pInfoCache){
        String oldHgId = pOldInfo.getHgId();
        String oldPhone = pOldInfo.getPhone();
        String newHgId = pInfoCache.getHgId();
        String newPhone = pInfoCache.getPhone();
        if(!TextUtils.isEmpty(newHgId)){
            //使用hgId进行匹配
            return newHgId.equals(oldHgId);
        }else if(!TextUtils.isEmpty(newPhone)){
            //使用phone进行匹配
            return newPhone.equals(oldPhone);
        }
        return false;
    }

    /**
     * Clears only the account list, in memory and in preferences; the session and the device-token
     * table stay as they are.
     */
    public void clearUserCache(Context pContext)
    {
        if (cacheUserInfos != null && !cacheUserInfos.isEmpty())
        {
            cacheUserInfos.clear();
        }

        Utils.PreferencesTools.remove(pContext, CACHE);
    }

    /**
     * 删除某个hgId对应的deviceToken
     */
    public void removeDeviceTokenByHgId(Context pContext, String hgId){
        // Removes at most the first pair for this hgId; if none matches, the stored JSON is left
        // as it is.
        if (TextUtils.isEmpty(hgId)) return;
        if (!cacheDeviceTokens.isEmpty())
        {
            boolean removed = false;
            for (CacheDeviceToken cache : cacheDeviceTokens)
            {
                if(!TextUtils.isEmpty(cache.hgId)){
                    if (hgId.equals(cache.hgId)){
                        cacheDeviceTokens.remove(cache);
                        removed = true;
                        break;
                    }
                }
            }
            if (!removed) return;
            // 重新保存
            JSONArray jsonArray = new JSONArray();
            for (CacheDeviceToken cache : cacheDeviceTokens)
            {
                jsonArray.put(cache.toJsonObject());
            }
            Utils.PreferencesTools.addString(pContext, DEVICE_CACHE, jsonArray.toString());
            log("removeDeviceTokenByHgId removed hgId:"+hgId);
        }
    }

    /**
     * Replaces any pair with the same hgId and appends the new one at the tail. Example: with 50
     * pairs and a new hgId, the head, which is the oldest, is removed once and 50 remain.
     */
    public void addDeviceToken(Context pContext, CacheDeviceToken token){
        if(token == null){
            log("addDeviceToken skip by token null");
            return;
        }
        if (pContext == null || TextUtils.isEmpty(token.hgId) || TextUtils.isEmpty(token.deviceToken))
        {
            log("addDeviceToken skip by hgid、deviceToken null");
            return;
        }
        if (!cacheDeviceTokens.isEmpty())
        {
            for (CacheDeviceToken cache : cacheDeviceTokens)
            {
                if(!TextUtils.isEmpty(cache.hgId)){
                    if (cache.hgId.equals(token.hgId)){
                        cacheDeviceTokens.remove(cache);
                    }
                }
            }
        }
        if (cacheDeviceTokens.size() >= 50){
            cacheDeviceTokens.remove();
        }
        cacheDeviceTokens.add(token);

        JSONArray jsonArray = new JSONArray();
        for (CacheDeviceToken cache : cacheDeviceTokens)
        {
            jsonArray.put(cache.toJsonObject());
        }
        Utils.PreferencesTools.addString(pContext, DEVICE_CACHE, jsonArray.toString());
    }

    /**
     * Returns the live list; changes made through it are not persisted until one of the rewriting
     * methods runs.
     */
    public LinkedList<CacheUserInfo> getCacheUserInfos()
    {
        return cacheUserInfos;
    }

    public boolean hasCacheAccount(){
        return cacheUserInfos != null && !cacheUserInfos.isEmpty();
    }

    /**
     * Returns null instead of throwing when the list is empty.
     */
    public CacheUserInfo getFirstCacheUserInfo(){
        CacheUserInfo first = null;
        try
        {
            if(hasCacheAccount()){
                first = cacheUserInfos.getFirst();
            }
        }catch (Throwable ignore){
        }
        return first;
    }

    /**
     * A token that is not to be remembered marks the session as temporary, which makes
     * addUserCache and updateUserCache skip it. The remember_login property is replaced through a
     * read, edit and write-back of the global map, which is skipped if the map is null.
     */
    public void setToken(String pToken, Boolean pIsRemember)
    {
        if (pToken.isEmpty()) return;
        userInfo.setToken(pToken);
        userInfo.setTempLogin(!pIsRemember);
        // 更新EventManager中的remember_login字段，其值为pIsRemember
        HashMap<String, Object> globalProps = EventLogManager.getInstance().getGlobalProperty();
        if (globalProps != null) {
            globalProps.remove("remember_login");
            globalProps.put("remember_login", pIsRemember);
            EventLogManager.getInstance().setGlobalProperty(globalProps);
        }
    }

    public String getToken()
    {
        return userInfo.getToken();
    }

    public String getDeviceToken() { return userInfo.getDeviceToken();}

    public void setPhone(String pPhone)
    {
        if (pPhone.isEmpty()) return;
        userInfo.phone = pPhone;
    }

    public void setDeviceToken(String pDeviceToken)
    {
        if (pDeviceToken.isEmpty()) return;
        userInfo.setDeviceToken(pDeviceToken);
    }

    public UserInfo getUserInfo()
    {
        return userInfo;
    }

    /**
     * Prefers the session token, falls back to the head cached entry, and returns "" when neither
     * has one; the phone and hgId getters below follow the same order.
     */
    public String getCurrentToken(){
        if (!TextUtils.isEmpty(userInfo.getToken())){
            return userInfo.getToken();
        }

        CacheUserInfo cacheInfo = getFirstCacheUserInfo();

        if (cacheInfo != null && !TextUtils.isEmpty(cacheInfo.getToken())){
            return cacheInfo.getToken();
        }

        return "";
    }

    public String getCurrentPhone(){
        if (!TextUtils.isEmpty(userInfo.getPhone())){
            return userInfo.getPhone();
        }

        CacheUserInfo cacheInfo = getFirstCacheUserInfo();

        if (cacheInfo != null && !TextUtils.isEmpty(cacheInfo.getPhone())){
            return cacheInfo.getPhone();
        }

        return "";
    }

    public String getCurrentHgId(){
        if (!TextUtils.isEmpty(userInfo.getHgId())){
            return userInfo.getHgId();
        }

        CacheUserInfo cacheInfo = getFirstCacheUserInfo();

        if (cacheInfo != null && !TextUtils.isEmpty(cacheInfo.getHgId())){
            return cacheInfo.getHgId();
        }

        return "";
    }

    /**
     * 保存/更新hgId到事件的全局属性
     */
    public void syncHgIdToGlobalProperty(){
        // Nothing is synced while the hgId is null. The quadavio_id property is replaced, not
        // merged.
        if(userInfo.getHgId() != null){
            // The map is fetched, edited and handed back through setGlobalProperty; nothing
            // changes if getGlobalProperty returns null.
            HashMap<String, Object> globalProps = EventLogManager.getInstance().getGlobalProperty();
            if (globalProps != null) {
                globalProps.remove("quadavio_id");
                globalProps.put("quadavio_id", getUserInfo().getHgId());
                EventLogManager.getInstance().setGlobalProperty(globalProps);
            }

        }
    }

    /**
     * Session state; token starts as "" while the other strings start null, and isTempLogin
     * decides whether the account is cached.
     */
    public static class UserInfo
    {
        private String token = "";
        private String hgId;
        private String phone;
        private String email;
        private String identityNum;
        private String identityName;
        /**
         * Set by setToken; applyFromCache and clear reset it to false.
         */
        private boolean isTempLogin;// 是否临时登录
        private boolean isMinor;
        private boolean isLatestUserAgreement;
        private List<String> listUpdateAgreement = new ArrayList<>();
        private String deviceToken;

        public UserInfo()
        {
        }

        public String getToken()
        {
            return token;
        }

        public void setToken(String token)
        {
            this.token = token;
        }

        public String getHgId()
        {
            return hgId;
        }

        public void setHgId(String hgId)
        {
            this.hgId = hgId;
        }

        public String getPhone()
        {
            return phone;
        }

        public void setPhone(String phone)
        {
            this.phone = phone;
        }

        public String getEmail()
        {
            return email;
        }

        public void setEmail(String email)
        {
            this.email = email;
        }

        public String getIdentityNum()
        {
            return identityNum;
        }

        public void setIdentityNum(String identityNum)
        {
            this.identityNum = identityNum;
        }

        public String getIdentityName()
        {
            return identityName;
        }

        public void setIdentityName(String identityName)
        {
            this.identityName = identityName;
        }

        public boolean isMinor()
        {
            return isMinor;
        }

        public void setMinor(boolean minor)
        {
            isMinor = minor;
        }

        public boolean isLatestUserAgreement()
        {
            return isLatestUserAgreement;
        }

        public void setLatestUserAgreement(boolean latestUserAgreement)
        {
            isLatestUserAgreement = latestUserAgreement;
        }

        public List<String> getListUpdateAgreement()
        {
            return listUpdateAgreement;
        }

        public String getDeviceToken()
        {
            return deviceToken;
        }

        public void setDeviceToken(String pDeviceToken)
        {
            this.deviceToken = pDeviceToken;
        }

        public boolean isTempLogin()
        {
            return isTempLogin;
        }

        public void setTempLogin(boolean pIsTempLogin)
        {
            this.isTempLogin = pIsTempLogin;
        }

        /**
         * Copies only the four cached fields; email, identity, minor and agreement values keep
         * whatever they held before.
         */
        public void applyFromCache(CacheUserInfo cacheUserInfo){
            if(cacheUserInfo == null){
                return;
            }
            this.token = cacheUserInfo.getToken();
            this.phone = cacheUserInfo.getPhone();
            this.hgId = cacheUserInfo.getHgId();
            this.deviceToken = cacheUserInfo.getDeviceToken();
            this.isTempLogin = false;
        }

        /**
         * Resets every field; token becomes "" rather than null, and the agreement list is a new
         * object, so a list obtained earlier no longer reflects the session.
         */
        public void clear(){
            this.token = "";
            this.hgId = null;
            this.phone = null;
            this.email = null;
            this.identityNum = null;
            this.identityName = null;
            this.isTempLogin = false;
            this.isMinor = false;
            this.isLatestUserAgreement = false;
            this.listUpdateAgreement = new ArrayList<>();
            this.deviceToken = null;
            this.isTempLogin = false;
        }
    }

    /**
     * One remembered account; its JSON form is read by the JSONObject constructor and written by
     * toJsonObject with the same keys.
     */
    public static class CacheUserInfo
    {
        private String phone;
        private String token;
        /**
         * Either the formatted login time or the "--:--:--" placeholder.
         */
        private String lastLoginTime;
        private String hgId;
        private String deviceToken;

        public CacheUserInfo(String token, String phone, String pTime, String pHgId, String pDeviceToken)
        {
            this.token = token;
            this.phone = phone;
            this.lastLoginTime = pTime;
            this.hgId = pHgId;
            this.deviceToken = pDeviceToken;
        }

        public String getPhone()
        {
            return phone;
        }

        public String getToken()
        {
            return token;
        }

        public String getDeviceToken()
        {
            return deviceToken;
        }

        public String getLastLoginTime()
        {
            return lastLoginTime;
        }

        public String getHgId()
        {
            return hgId;
        }

        /**
         * phone, token and lastLoginTime use getString, so if one is missing the exception is
         * caught here and that field and all later ones stay null; hgId and deviceToken are
         * optional and default to "". The entry is still built and kept by init.
         */
        public CacheUserInfo(JSONObject object)
        {
            try
            {
                phone = object.getString("phone");
                token = object.getString("token");
                lastLoginTime = object.getString("lastLoginTime");
                hgId = object.optString("hgId");
                deviceToken = object.optString("deviceToken");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        /**
         * JSONObject.put drops a key whose value is null, so a null hgId or device token reads
         * back as "". The method returns null if building fails, and callers put that result into
         * the array as is.
         */
        public JSONObject toJsonObject()
        {
            try
            {
                JSONObject object = new JSONObject();
                object.put("phone", phone);
                object.put("token", token);
                object.put("lastLoginTime", lastLoginTime);
                object.put("hgId", hgId);
                object.put("deviceToken", deviceToken);

                return object;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * One hgId-to-device-token pair stored in the token table.
     */
    public static class CacheDeviceToken
    {
        private String hgId;
        private String deviceToken;

        public CacheDeviceToken(String hgId, String deviceToken)
        {
            this.hgId = hgId;
            this.deviceToken = deviceToken;
        }
        /**
         * Missing keys read as "", and init adds such pairs without the empty checks that
         * addDeviceToken applies.
         */
        public CacheDeviceToken(JSONObject object)
        {
            hgId = object.optString("hgId");
            deviceToken = object.optString("deviceToken");
        }

        /**
         * Returns null if building the object fails.
         */
        public JSONObject toJsonObject(){
            try
            {
                JSONObject object = new JSONObject();
                object.put("hgId", hgId);
                object.put("deviceToken", deviceToken);

                return object;
            }
            catch (Exception e)
            {
                return null;
            }
        }
    }
}
