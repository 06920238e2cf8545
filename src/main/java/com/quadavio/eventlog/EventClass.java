/*
 * Builds the JSON payloads for tracked events, plus three property snapshots, by copying fields
 * from the static holders DeviceInfo, AppInfo, SdkStatus and ThirdPartyIdCache and from the
 * caller's PropertiesInfo. The three track entry points (two track overloads and trackV2) fill
 * preset keys first, then copy the caller's event properties and data properties over them, then
 * the matching scope properties last. Because JSONObject.put replaces an existing key, a later
 * source wins whenever two sources use the same key. The class keeps no instance state, so every
 * call reads the static fields as they are at that moment. Each builder catches JSONException,
 * logs it and returns whatever it had filled in so far.
 */
package com.quadavio.eventlog;

import android.text.TextUtils;

import com.quadavio.eventlog.ParameterClass.AppInfo;
import com.quadavio.eventlog.ParameterClass.DeviceInfo;
import com.quadavio.eventlog.ParameterClass.SdkStatus;
import com.quadavio.eventlog.ParameterClass.ThirdPartyIdCache;
import com.quadavio.eventlog.utils.LogHelper;
import com.quadavio.eventlog.utils.PropertiesInfo;
import com.quadavio.eventlog.utils.ScopePropertiesInfo;
import com.quadavio.eventlog.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless builder reached through a single eagerly created instance. All data comes from method
 * arguments or from static fields of other classes, so concurrent callers share only that static
 * state.
 */
public class EventClass {

    /**
     * Created when the class loads, so getInstance never returns null and needs no lazy check.
     */
    private static final EventClass s_Instance = new EventClass();

    /**
     * Returns the same object to every caller.
     */
    static synchronized EventClass getInstance() {
        return s_Instance;
    }



    /**
     * Builds one event payload whose data properties come as a HashMap. Java picks this overload
     * over the Map one whenever the argument's static type is HashMap. Unlike the other two
     * builders, it leaves out #seq for "#beat" and adds none of the "#app_start" extras
     * (#ipv6_time, #sdk_status, #risk_control_time). event_name must be non-null, because it is
     * compared with equals before any property is copied. The result is never null; on a
     * JSONException it holds only the keys put before the failure.
     */
    JSONObject track(String event_name, HashMap<String, Object> event_properties, HashMap<String, Object> data_properties, PropertiesInfo info, ScopePropertiesInfo scopeInfo, boolean hasSdkInstance) {
        // Runs before any DeviceInfo field is read, so whatever it updates is in place when the
        // #network check below runs.
        Utils.reFreshNetState();

        JSONObject result = new JSONObject();
        try {
            // Preset keys go in first so that caller-supplied and scope properties, copied later,
            // can replace any of them.
            result.put("#name", event_name);
            result.put("#app_id", info.getAppId());
            result.put("#anid_p", DeviceInfo.anid_p);
            result.put("#anid_s", DeviceInfo.anid_s);
            result.put("#anid_c", DeviceInfo.anid_c);
            result.put("#oaid_p", DeviceInfo.oaid_p);
            result.put("#oaid_s", DeviceInfo.oaid_s);
            result.put("#oaid_c", DeviceInfo.oaid_c);
            result.put("#sdid_s", DeviceInfo.sdid_s);
            result.put("#sdid_p", DeviceInfo.sdid_p);
            result.put("#sdid_c", DeviceInfo.sdid_c);
            result.put("#gaid_c", DeviceInfo.gaid_c);
            result.put("#gaid_p", DeviceInfo.gaid_p);
            result.put("#gaid_s", DeviceInfo.gaid_s);
            result.put("#device_id_s", DeviceInfo.device_id_s);
            result.put("#device_id_p", DeviceInfo.device_id_p);
            result.put("#device_id", DeviceInfo.device_id);
            result.put("#sync_device_id", DeviceInfo.sync_device_id);
            result.put("#sdk_vn", "1.13.0");
            result.put("#sdk_vc", "1130");
            result.put("#os_ver", DeviceInfo.os_ver);
            result.put("#height", DeviceInfo.screenHeight);
            result.put("#width", DeviceInfo.screenWidth);
            result.put("#carrier", DeviceInfo.carrier);
            result.put("#brand", DeviceInfo.brand);
            result.put("#model", DeviceInfo.model);
            // TextUtils.isEmpty is true for both null and "", so #network is left out entirely
            // rather than sent empty.
            if (!TextUtils.isEmpty(DeviceInfo.network)) result.put("#network", DeviceInfo.network);
            result.put("#app_vn", AppInfo.app_vn);
            result.put("#app_vc", AppInfo.app_vc);
            // Client-side wall-clock time in milliseconds, taken while the payload is built, not
            // when it is sent.
            result.put("#ts_c", System.currentTimeMillis());
            result.put("#channel1", info.getChannel1());
            result.put("#channel2", info.getChannel2());
            result.put("#user_id", info.getUser_id());
            result.put("#character_id", info.getCharacter_id());
            result.put("#server_id", info.getServer_id());
            result.put("#language", DeviceInfo.language);
            result.put("#ram", DeviceInfo.ram);
            result.put("#disk", DeviceInfo.disk);
            result.put("#remaining_disk", DeviceInfo.remaining_disk);
            result.put("#consumed_ram", DeviceInfo.consumed_ram);
            result.put("#remaining_battery", DeviceInfo.remaining_battery);
            result.put("#cpu", DeviceInfo.cpu);
            result.put("#cpu_abi", DeviceInfo.cpu_abi);
            result.put("#simulator", DeviceInfo.simulator);
            result.put("#is_first_launched", DeviceInfo.isFirstLaunched);
            result.put("#opengl_version", DeviceInfo.opengl_version);
            result.put("#gpu_vendor", DeviceInfo.gpu_vendor);
            result.put("#vulkan_api_version", DeviceInfo.vulkan_api_version);
            result.put("#vulkan_instance_version", DeviceInfo.vulkan_instance_version);
            result.put("#vulkan_driver_version", DeviceInfo.vulkan_loader_version);
            result.put("#device_type", DeviceInfo.device_type);
            result.put("#shumei_id", DeviceInfo.unique_device_id);
            result.put("#core_risk_control_info", DeviceInfo.core_risk_control_info);
            // A negative volume is treated as "not available" and the key is omitted. Zero is
            // still sent.
            if (DeviceInfo.audio_volume >= 0) result.put("#audio_volume", DeviceInfo.audio_volume);

            // Adds the risk-control, third-party-id, ipv6, tracking and launch-url keys only for
            // the four core event names. Any other name leaves result unchanged.
            appendCorePropertiesIfNeeded(event_name, result);

            // A "#beat" payload from this overload carries no #seq. For any other name the value
            // comes from info.getSeq() at this point in the build.
            if (!event_name.equals("#beat")) {
                result.put("#seq", info.getSeq());
            }

            // Copies each event property onto the payload after conversion through
            // Utils.mapToJson. A key such as "#user_id" here would replace the preset value put
            // above.
            if (event_properties != null) {
                JSONObject event_properties_json = Utils.mapToJson(event_properties);
                Iterator<String> keys = event_properties_json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    result.put(key, event_properties_json.get(key));
                }
            }
            // Copied after the event properties, so on a shared key the data property value wins.
            // For example, {"level": 3} in event_properties and {"level": 5} in data_properties
            // end as "level": 5.
            if (data_properties != null) {
                JSONObject data_properties_json = Utils.mapToJson(data_properties);
                Iterator<String> keys = data_properties_json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    result.put(key, data_properties_json.get(key));
                }
            }
            // Runs last, so matching scope properties override preset, event and data values
            // alike.
            appendScopePropertiesIfMatched(event_name, result, scopeInfo, hasSdkInstance);
        } catch (JSONException e) {
            LogHelper.Log(LogHelper.E_LOG, e.toString());
        }
        return result;
    }

    /**
     * Shared by all three event builders. It matches the same four names as isCoreEvent but
     * compares them inline. The -1 and "getError" checks below skip values that hold no real data.
     */
    private static void appendCorePropertiesIfNeeded(String event_name, JSONObject result) throws JSONException {
        // Plain equals comparisons, so "#Beat" or "beat" do not match and get none of these keys.
        if (event_name.equals("#app_start")
                || event_name.equals("#user_login")
                || event_name.equals("#character_login")
                || event_name.equals("#beat")) {
            result.put("#risk_control_info", DeviceInfo.risk_control_info);
            // -1 means no timestamp has been recorded, so the key is left out.
            if (DeviceInfo.risk_control_last_ts != -1) result.put("#risk_control_last_ts", DeviceInfo.risk_control_last_ts);
            if (!TextUtils.isEmpty(ThirdPartyIdCache.appsflyerId)) result.put("#appsflyer_id", ThirdPartyIdCache.appsflyerId);
            if (!TextUtils.isEmpty(ThirdPartyIdCache.firebaseInstanceId)) result.put("#firebase_app_instance_id", ThirdPartyIdCache.firebaseInstanceId);
            // An ipv6 value equal to "getError" is never sent as #ipv6. An empty or null value is
            // skipped as well.
            if (!TextUtils.isEmpty(DeviceInfo.ipv6) && !DeviceInfo.ipv6.equals("getError")) result.put("#ipv6", DeviceInfo.ipv6);
            if (!TextUtils.isEmpty(DeviceInfo.third_party_tracking_info)) result.put("#third_party_tracking_info", DeviceInfo.third_party_tracking_info);
            if (!TextUtils.isEmpty(DeviceInfo.launch_url)) result.put("#launch_url", DeviceInfo.launch_url);
        }
    }

    /**
     * Same payload as the HashMap overload, except that #seq is always included, even for "#beat".
     * For "#app_start" it also adds #ipv6_time, #sdk_status and #risk_control_time before the core
     * properties. It is chosen when the caller's data properties have a static type of Map other
     * than HashMap.
     */
    JSONObject track(String event_name, HashMap<String, Object> event_properties, Map<String, Object> data_properties, PropertiesInfo info, ScopePropertiesInfo scopeInfo, boolean hasSdkInstance) {
        Utils.reFreshNetState();

        JSONObject result = new JSONObject();
        try {
            result.put("#name", event_name);
            result.put("#app_id", info.getAppId());
            result.put("#anid_p", DeviceInfo.anid_p);
            result.put("#anid_s", DeviceInfo.anid_s);
            result.put("#anid_c", DeviceInfo.anid_c);
            result.put("#oaid_p", DeviceInfo.oaid_p);
            result.put("#oaid_s", DeviceInfo.oaid_s);
            result.put("#oaid_c", DeviceInfo.oaid_c);
            result.put("#sdid_s", DeviceInfo.sdid_s);
            result.put("#sdid_p", DeviceInfo.sdid_p);
            result.put("#sdid_c", DeviceInfo.sdid_c);
            result.put("#gaid_c", DeviceInfo.gaid_c);
            result.put("#gaid_p", DeviceInfo.gaid_p);
            result.put("#gaid_s", DeviceInfo.gaid_s);
            result.put("#device_id_s", DeviceInfo.device_id_s);
            result.put("#device_id_p", DeviceInfo.device_id_p);
            result.put("#device_id", DeviceInfo.device_id);
            result.put("#sync_device_id", DeviceInfo.sync_device_id);
            result.put("#sdk_vn", "1.13.0");
            result.put("#sdk_vc", "1130");
            result.put("#os_ver", DeviceInfo.os_ver);
            result.put("#height", DeviceInfo.screenHeight);
            result.put("#width", DeviceInfo.screenWidth);
            result.put("#carrier", DeviceInfo.carrier);
            result.put("#brand", DeviceInfo.brand);
            result.put("#model", DeviceInfo.model);
            if (!TextUtils.isEmpty(DeviceInfo.network)) result.put("#network", DeviceInfo.network);
            result.put("#app_vn", AppInfo.app_vn);
            result.put("#app_vc", AppInfo.app_vc);
            result.put("#ts_c", System.currentTimeMillis());
            result.put("#channel1", info.getChannel1());
            result.put("#channel2", info.getChannel2());
            result.put("#user_id", info.getUser_id());
            result.put("#character_id", info.getCharacter_id());
            result.put("#server_id", info.getServer_id());
            result.put("#language", DeviceInfo.language);
            result.put("#ram", DeviceInfo.ram);
            result.put("#disk", DeviceInfo.disk);
            result.put("#remaining_disk", DeviceInfo.remaining_disk);
            result.put("#consumed_ram", DeviceInfo.consumed_ram);
            result.put("#remaining_battery", DeviceInfo.remaining_battery);
            // Put unconditionally, unlike the first overload, which skips it for "#beat".
            result.put("#seq", info.getSeq());
            result.put("#cpu", DeviceInfo.cpu);
            result.put("#cpu_abi", DeviceInfo.cpu_abi);
            result.put("#simulator", DeviceInfo.simulator);
            result.put("#is_first_launched", DeviceInfo.isFirstLaunched);
            result.put("#opengl_version", DeviceInfo.opengl_version);
            result.put("#gpu_vendor", DeviceInfo.gpu_vendor);
            result.put("#vulkan_api_version", DeviceInfo.vulkan_api_version);
            result.put("#vulkan_instance_version", DeviceInfo.vulkan_instance_version);
            result.put("#vulkan_driver_version", DeviceInfo.vulkan_loader_version);
            result.put("#device_type", DeviceInfo.device_type);
            result.put("#shumei_id", DeviceInfo.unique_device_id);
            result.put("#core_risk_control_info", DeviceInfo.core_risk_control_info);
            if (DeviceInfo.audio_volume >= 0) result.put("#audio_volume", DeviceInfo.audio_volume);
            // These extras go only on "#app_start" and are added before
            // appendCorePropertiesIfNeeded, which then adds the core keys for the same event.
            if (event_name.equals("#app_start")) {
                // Checks only that ipv6 is non-empty, so #ipv6_time is still sent when ipv6 is
                // "getError", even though #ipv6 itself is then omitted by the core-properties
                // step.
                if (!TextUtils.isEmpty(DeviceInfo.ipv6)) result.put("#ipv6_time", DeviceInfo.ipv6_time);
                // Stored as the object's string form rather than as a nested object, so consumers
                // receive #sdk_status as a string value. A null status adds no key.
                JSONObject sdkStatus = SdkStatus.getJSON();
                if (sdkStatus != null) result.put("#sdk_status", sdkStatus.toString());
                // -1 marks an unset time, so no key is added in that case.
                if (DeviceInfo.risk_control_time != -1) result.put("#risk_control_time", DeviceInfo.risk_control_time);
            }
            // For "#app_start" this adds #risk_control_info, third-party ids, #ipv6, tracking info
            // and launch URL on top of the extras just added.
            appendCorePropertiesIfNeeded(event_name, result);

            if (event_properties != null) {
                JSONObject event_properties_json = Utils.mapToJson(event_properties);
                Iterator<String> keys = event_properties_json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    result.put(key, event_properties_json.get(key));
                }
            }
            // The Map goes through Utils.mapToJson exactly as in the HashMap overload. Only the
            // declared parameter type differs.
            if (data_properties != null) {
                JSONObject data_properties_json = Utils.mapToJson(data_properties);
                Iterator<String> keys = data_properties_json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    result.put(key, data_properties_json.get(key));
                }
            }
            appendScopePropertiesIfMatched(event_name, result, scopeInfo, hasSdkInstance);
        } catch (JSONException e) {
            LogHelper.Log(LogHelper.E_LOG, e.toString());
        }
        return result;
    }

    /**
     * Identical to the Map overload in preset keys, "#app_start" extras and override order. The
     * only difference is that data_properties already arrives as a JSONObject, so its values are
     * copied as they are, with no mapToJson conversion.
     */
    JSONObject trackV2(String event_name, HashMap<String, Object> event_properties, JSONObject data_properties, PropertiesInfo info, ScopePropertiesInfo scopeInfo, boolean hasSdkInstance) {
        Utils.reFreshNetState();

        JSONObject result = new JSONObject();
        try {
            result.put("#name", event_name);
            result.put("#app_id", info.getAppId());
            result.put("#anid_p", DeviceInfo.anid_p);
            result.put("#anid_s", DeviceInfo.anid_s);
            result.put("#anid_c", DeviceInfo.anid_c);
            result.put("#oaid_p", DeviceInfo.oaid_p);
            result.put("#oaid_s", DeviceInfo.oaid_s);
            result.put("#oaid_c", DeviceInfo.oaid_c);
            result.put("#sdid_s", DeviceInfo.sdid_s);
            result.put("#sdid_p", DeviceInfo.sdid_p);
            result.put("#sdid_c", DeviceInfo.sdid_c);
            result.put("#gaid_c", DeviceInfo.gaid_c);
            result.put("#gaid_p", DeviceInfo.gaid_p);
            result.put("#gaid_s", DeviceInfo.gaid_s);
            result.put("#device_id_s", DeviceInfo.device_id_s);
            result.put("#device_id_p", DeviceInfo.device_id_p);
            result.put("#device_id", DeviceInfo.device_id);
            result.put("#sync_device_id", DeviceInfo.sync_device_id);
            result.put("#sdk_vn", "1.13.0");
            result.put("#sdk_vc", "1130");
            result.put("#os_ver", DeviceInfo.os_ver);
            result.put("#height", DeviceInfo.screenHeight);
            result.put("#width", DeviceInfo.screenWidth);
            result.put("#carrier", DeviceInfo.carrier);
            result.put("#brand", DeviceInfo.brand);
            result.put("#model", DeviceInfo.model);
            if (!TextUtils.isEmpty(DeviceInfo.network)) result.put("#network", DeviceInfo.network);
            result.put("#app_vn", AppInfo.app_vn);
            result.put("#app_vc", AppInfo.app_vc);
            result.put("#ts_c", System.currentTimeMillis());
            result.put("#channel1", info.getChannel1());
            result.put("#channel2", info.getChannel2());
            result.put("#user_id", info.getUser_id());
            result.put("#character_id", info.getCharacter_id());
            result.put("#server_id", info.getServer_id());
            result.put("#language", DeviceInfo.language);
            result.put("#ram", DeviceInfo.ram);
            result.put("#disk", DeviceInfo.disk);
            result.put("#remaining_disk", DeviceInfo.remaining_disk);
            result.put("#consumed_ram", DeviceInfo.consumed_ram);
            result.put("#remaining_battery", DeviceInfo.remaining_battery);
            result.put("#seq", info.getSeq());
            result.put("#cpu", DeviceInfo.cpu);
            result.put("#cpu_abi", DeviceInfo.cpu_abi);
            result.put("#simulator", DeviceInfo.simulator);
            result.put("#is_first_launched", DeviceInfo.isFirstLaunched);
            result.put("#opengl_version", DeviceInfo.opengl_version);
            result.put("#gpu_vendor", DeviceInfo.gpu_vendor);
            result.put("#vulkan_api_version", DeviceInfo.vulkan_api_version);
            result.put("#vulkan_instance_version", DeviceInfo.vulkan_instance_version);
            result.put("#vulkan_driver_version", DeviceInfo.vulkan_loader_version);
            result.put("#device_type", DeviceInfo.device_type);
            result.put("#shumei_id", DeviceInfo.unique_device_id);
            result.put("#core_risk_control_info", DeviceInfo.core_risk_control_info);
            if (DeviceInfo.audio_volume >= 0) result.put("#audio_volume", DeviceInfo.audio_volume);
            if (event_name.equals("#app_start")) {
                if (!TextUtils.isEmpty(DeviceInfo.ipv6)) result.put("#ipv6_time", DeviceInfo.ipv6_time);
                JSONObject sdkStatus = SdkStatus.getJSON();
                if (sdkStatus != null) result.put("#sdk_status", sdkStatus.toString());
                if (DeviceInfo.risk_control_time != -1) result.put("#risk_control_time", DeviceInfo.risk_control_time);
            }
            appendCorePropertiesIfNeeded(event_name, result);

            if (event_properties != null) {
                JSONObject event_properties_json = Utils.mapToJson(event_properties);
                Iterator<String> keys = event_properties_json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    result.put(key, event_properties_json.get(key));
                }
            }
            // Values are taken straight from the caller's JSONObject. Nested objects are put by
            // reference, so later changes to them by the caller show up in the returned payload.
            if (data_properties != null) {
                Iterator<String> keys = data_properties.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    result.put(key, data_properties.get(key));
                }
            }
            appendScopePropertiesIfMatched(event_name, result, scopeInfo, hasSdkInstance);
        } catch (JSONException e) {
            LogHelper.Log(LogHelper.E_LOG, e.toString());
        }
        return result;
    }


    /**
     * Returns a snapshot of device and app properties not tied to any event. It adds #os,
     * #bundle_id and #sdk_type and leaves out #name, #app_id, #ts_c, #seq, user, character and
     * server ids. Unlike the event builders, it always includes #risk_control_info, #sdk_status,
     * #risk_control_last_ts and #risk_control_time (each subject to its own sentinel check). It
     * calls Utils.reFreshNetState after creating the result object but before any field is read.
     */
    JSONObject getPresetProperties(PropertiesInfo info) {
        JSONObject result = new JSONObject();
        Utils.reFreshNetState();
        try {
            result.put("#anid_p", DeviceInfo.anid_p);
            result.put("#anid_s", DeviceInfo.anid_s);
            result.put("#anid_c", DeviceInfo.anid_c);
            result.put("#oaid_p", DeviceInfo.oaid_p);
            result.put("#oaid_s", DeviceInfo.oaid_s);
            result.put("#oaid_c", DeviceInfo.oaid_c);
            result.put("#sdid_s", DeviceInfo.sdid_s);
            result.put("#sdid_p", DeviceInfo.sdid_p);
            result.put("#sdid_c", DeviceInfo.sdid_c);
            result.put("#gaid_c", DeviceInfo.gaid_c);
            result.put("#gaid_p", DeviceInfo.gaid_p);
            result.put("#gaid_s", DeviceInfo.gaid_s);
            result.put("#device_id_s", DeviceInfo.device_id_s);
            result.put("#device_id_p", DeviceInfo.device_id_p);
            result.put("#device_id", DeviceInfo.device_id);
            result.put("#sync_device_id", DeviceInfo.sync_device_id);
            result.put("#height", DeviceInfo.screenHeight);
            result.put("#width", DeviceInfo.screenWidth);
            result.put("#carrier", DeviceInfo.carrier);
            // Fixed literal in this snapshot and in getStaticProperties. The event payloads carry
            // no #os key.
            result.put("#os", "Android");
            result.put("#os_ver", DeviceInfo.os_ver);
            result.put("#brand", DeviceInfo.brand);
            result.put("#model", DeviceInfo.model);
            if (!TextUtils.isEmpty(DeviceInfo.network)) result.put("#network", DeviceInfo.network);
            result.put("#bundle_id", AppInfo.app_bd);
            result.put("#app_vn", AppInfo.app_vn);
            result.put("#app_vc", AppInfo.app_vc);
            result.put("#sdk_vn", "1.13.0");
            result.put("#sdk_vc", "1130");
            result.put("#sdk_type", "Android");
            result.put("#channel1", info.getChannel1());
            result.put("#channel2", info.getChannel2());
            result.put("#language", DeviceInfo.language);
            result.put("#ram", DeviceInfo.ram);
            result.put("#disk", DeviceInfo.disk);
            result.put("#remaining_disk", DeviceInfo.remaining_disk);
            result.put("#consumed_ram", DeviceInfo.consumed_ram);
            result.put("#cpu", DeviceInfo.cpu);
            result.put("#remaining_battery", DeviceInfo.remaining_battery);
            result.put("#cpu_abi", DeviceInfo.cpu_abi);
            result.put("#simulator", DeviceInfo.simulator);
            result.put("#is_first_launched", DeviceInfo.isFirstLaunched);
            result.put("#opengl_version", DeviceInfo.opengl_version);
            result.put("#gpu_vendor", DeviceInfo.gpu_vendor);
            result.put("#vulkan_api_version", DeviceInfo.vulkan_api_version);
            result.put("#vulkan_instance_version", DeviceInfo.vulkan_instance_version);
            result.put("#vulkan_driver_version", DeviceInfo.vulkan_loader_version);
            result.put("#device_type", DeviceInfo.device_type);
            result.put("#core_risk_control_info", DeviceInfo.core_risk_control_info);
            result.put("#risk_control_info", DeviceInfo.risk_control_info);
            if (DeviceInfo.audio_volume >= 0) result.put("#audio_volume", DeviceInfo.audio_volume);
            if (!TextUtils.isEmpty(DeviceInfo.third_party_tracking_info)) result.put("#third_party_tracking_info", DeviceInfo.third_party_tracking_info);
            if (!TextUtils.isEmpty(DeviceInfo.launch_url)) result.put("#launch_url", DeviceInfo.launch_url);
            // Unlike the event builders, #ipv6_time is bound to the same non-empty check as #ipv6.
            // When ipv6 is "getError", the time is sent without the address.
            if (!TextUtils.isEmpty(DeviceInfo.ipv6)) {
                if (!DeviceInfo.ipv6.equals("getError")) result.put("#ipv6", DeviceInfo.ipv6);
                result.put("#ipv6_time", DeviceInfo.ipv6_time);
            }
            // Added whatever the event, because this snapshot has no event name. The value is
            // again stored as a string, and a null status adds no key.
            JSONObject sdkStatus = SdkStatus.getJSON();
            if (sdkStatus != null) result.put("#sdk_status", sdkStatus.toString());
            if (DeviceInfo.risk_control_last_ts != -1) result.put("#risk_control_last_ts", DeviceInfo.risk_control_last_ts);
            if (DeviceInfo.risk_control_time != -1) result.put("#risk_control_time", DeviceInfo.risk_control_time);
            result.put("#shumei_id", DeviceInfo.unique_device_id);
            if (!TextUtils.isEmpty(ThirdPartyIdCache.appsflyerId)) result.put("#appsflyer_id", ThirdPartyIdCache.appsflyerId);
            if (!TextUtils.isEmpty(ThirdPartyIdCache.firebaseInstanceId)) result.put("#firebase_app_instance_id", ThirdPartyIdCache.firebaseInstanceId);
        } catch (JSONException e) {
            LogHelper.Log(LogHelper.E_LOG, e.toString());
        }
        return result;
    }

    /**
     * Snapshot without a network refresh and without the values that change often: no #network,
     * #consumed_ram, #remaining_battery, #audio_volume, #risk_control_info, #sdk_status or SDK
     * version keys. It also omits #sdid_c. #remaining_disk and #is_first_launched are still
     * included, read from DeviceInfo as they currently stand.
     */
    JSONObject getStaticProperties(PropertiesInfo info) {
        JSONObject result = new JSONObject();
        try {
            result.put("#anid_p", DeviceInfo.anid_p);
            result.put("#anid_s", DeviceInfo.anid_s);
            result.put("#anid_c", DeviceInfo.anid_c);
            result.put("#oaid_p", DeviceInfo.oaid_p);
            result.put("#oaid_s", DeviceInfo.oaid_s);
            result.put("#oaid_c", DeviceInfo.oaid_c);
            result.put("#sdid_s", DeviceInfo.sdid_s);
            result.put("#sdid_p", DeviceInfo.sdid_p);
            result.put("#gaid_c", DeviceInfo.gaid_c);
            result.put("#gaid_p", DeviceInfo.gaid_p);
            result.put("#gaid_s", DeviceInfo.gaid_s);
            result.put("#device_id_s", DeviceInfo.device_id_s);
            result.put("#device_id_p", DeviceInfo.device_id_p);
            result.put("#device_id", DeviceInfo.device_id);
            result.put("#sync_device_id", DeviceInfo.sync_device_id);
            result.put("#height", DeviceInfo.screenHeight);
            result.put("#width", DeviceInfo.screenWidth);
            result.put("#carrier", DeviceInfo.carrier);
            result.put("#os", "Android");
            result.put("#os_ver", DeviceInfo.os_ver);
            result.put("#brand", DeviceInfo.brand);
            result.put("#model", DeviceInfo.model);
            result.put("#bundle_id", AppInfo.app_bd);
            result.put("#app_vn", AppInfo.app_vn);
            result.put("#app_vc", AppInfo.app_vc);
            result.put("#channel1", info.getChannel1());
            result.put("#channel2", info.getChannel2());
            result.put("#language", DeviceInfo.language);
            result.put("#ram", DeviceInfo.ram);
            result.put("#disk", DeviceInfo.disk);
            result.put("#cpu", DeviceInfo.cpu);
            result.put("#remaining_disk", DeviceInfo.remaining_disk);
            result.put("#cpu_abi", DeviceInfo.cpu_abi);
            result.put("#simulator", DeviceInfo.simulator);
            result.put("#is_first_launched", DeviceInfo.isFirstLaunched);
            result.put("#opengl_version", DeviceInfo.opengl_version);
            result.put("#gpu_vendor", DeviceInfo.gpu_vendor);
            result.put("#vulkan_api_version", DeviceInfo.vulkan_api_version);
            result.put("#vulkan_instance_version", DeviceInfo.vulkan_instance_version);
            result.put("#vulkan_driver_version", DeviceInfo.vulkan_loader_version);
            result.put("#device_type", DeviceInfo.device_type);
            result.put("#core_risk_control_info", DeviceInfo.core_risk_control_info);
            result.put("#shumei_id", DeviceInfo.unique_device_id);
            if (!TextUtils.isEmpty(DeviceInfo.third_party_tracking_info)) result.put("#third_party_tracking_info", DeviceInfo.third_party_tracking_info);
            if (!TextUtils.isEmpty(DeviceInfo.launch_url)) result.put("#launch_url", DeviceInfo.launch_url);
            if (!TextUtils.isEmpty(DeviceInfo.ipv6) && !DeviceInfo.ipv6.equals("getError")) result.put("#ipv6", DeviceInfo.ipv6);
            if (!TextUtils.isEmpty(ThirdPartyIdCache.appsflyerId)) result.put("#appsflyer_id", ThirdPartyIdCache.appsflyerId);
            if (!TextUtils.isEmpty(ThirdPartyIdCache.firebaseInstanceId)) result.put("#firebase_app_instance_id", ThirdPartyIdCache.firebaseInstanceId);
        } catch (JSONException e) {
            LogHelper.Log(LogHelper.E_LOG, e.toString());
        }
        return result;
    }

    /**
     * Returns only the _p and _s identifier variants plus #device_id and #sync_device_id. It has
     * no _c keys and calls no network refresh, so it reads only the identifier fields.
     */
    JSONObject getDeviceIdProperties() {
        JSONObject result = new JSONObject();
        try {
            result.put("#anid_p", DeviceInfo.anid_p);
            result.put("#anid_s", DeviceInfo.anid_s);
            result.put("#oaid_p", DeviceInfo.oaid_p);
            result.put("#oaid_s", DeviceInfo.oaid_s);
            result.put("#sdid_s", DeviceInfo.sdid_s);
            result.put("#sdid_p", DeviceInfo.sdid_p);
            result.put("#gaid_p", DeviceInfo.gaid_p);
            result.put("#gaid_s", DeviceInfo.gaid_s);
            result.put("#device_id_s", DeviceInfo.device_id_s);
            result.put("#device_id_p", DeviceInfo.device_id_p);
            result.put("#device_id", DeviceInfo.device_id);
            result.put("#sync_device_id", DeviceInfo.sync_device_id);
        } catch (JSONException e) {
            LogHelper.Log(LogHelper.E_LOG, e.toString());
        }
        return result;
    }

    /**
     * Adds the scope's properties only when the scope's instance rule and event rule both match.
     * Every early return leaves result untouched. For example, instance_scope "all" with
     * event_scope "core" adds the properties to "#beat" but not to "purchase".
     */
    private static void appendScopePropertiesIfMatched(String event_name, JSONObject result, ScopePropertiesInfo scopeInfo, boolean hasSdkInstance) throws JSONException {
        // A missing scope is normal and simply adds nothing. It is not treated as an error.
        if (scopeInfo == null) return;
        // Checked before the event rule, so with instance_scope "app" and hasSdkInstance false
        // nothing is added, whatever the event name.
        if (!matchInstanceScope(scopeInfo.getInstance_scope(), hasSdkInstance)) return;
        if (!matchEventScope(scopeInfo.getEvent_scope(), event_name)) return;
        Map<String, Object> properties = scopeInfo.getProperties();
        if (properties == null) return;
        // Converted with the same Utils.mapToJson used for caller properties, so values are shaped
        // the same way as event properties.
        JSONObject scopeProperties = Utils.mapToJson(properties);
        Iterator<String> keys = scopeProperties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Overwrites any earlier key of the same name, which makes scope properties the
            // highest-priority source in the payload.
            result.put(key, scopeProperties.get(key));
        }
    }

    /**
     * "all" always matches and "app" matches only when hasSdkInstance is true. Any other value,
     * including null, matches nothing, because the string literal is the receiver of equals.
     */
    private static boolean matchInstanceScope(String instanceScope, boolean hasSdkInstance) {
        if ("all".equals(instanceScope)) return true;
        if ("app".equals(instanceScope)) return hasSdkInstance;
        // An unknown or null scope value disables the scope properties instead of applying them
        // broadly.
        return false;
    }

    /**
     * "all" matches every event, "core" matches the four names in isCoreEvent, and "app" and
     * "appStart" both match only "#app_start". Any other value, including null, matches nothing.
     * eventName itself must be non-null for the "app" branch.
     */
    private static boolean matchEventScope(String eventScope, String eventName) {
        if ("all".equals(eventScope)) return true;
        if ("core".equals(eventScope)) return isCoreEvent(eventName);
        // Two spellings are accepted for the same rule, so either value in a scope matches
        // "#app_start" and no other event.
        if ("app".equals(eventScope) || "appStart".equals(eventScope)) {
            return eventName.equals("#app_start");
        }
        return false;
    }

    /**
     * Lists the same four event names that appendCorePropertiesIfNeeded checks inline. Adding a
     * name here changes only which events get "core" scope properties, not which events get the
     * core preset keys.
     */
    private static boolean isCoreEvent(String eventName) {
        return eventName.equals("#app_start")
                || eventName.equals("#user_login")
                || eventName.equals("#character_login")
                || eventName.equals("#beat");
    }

}
