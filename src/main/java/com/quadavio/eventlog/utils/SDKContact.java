/*
 * Collects the SDK's shared constants: storage and batching limits, network type labels,
 * preference and cache key names, remote environment names, and the asset file name plus the keys
 * read from that file.
 */
package com.quadavio.eventlog.utils;

public class SDKContact
{
    /**
     * Evaluates to 131072, i.e. 128 KiB.
     */
    public static final int MAX_SIZE = 128 * 1024;  //最大存储的文件大小
    public static final int MAX_BATCH_SIZE = 100;  //发送请求的组装数据条目最大值
    public static final int BATCH_SIZE = 50;
    public static final int MAX_EVENT_SIZE = 1000;  //最大存储的文件条目
    /**
     * 1000 * 10 evaluates to 10000.
     */
    public static final int BATCH_INTERVAL = 1000 * 10;   //定时上传的频率
    public static final String WIFI = "Wi-Fi";
    public static final String MOBILE_DATA = "Mobile data";
    /**
     * No network is marked by an empty string rather than null.
     */
    public static final String NO_NETWORK = "";

    public static final String SM_PUBLIC_KEY = "sm_public_key"; //公钥
    public static final String SM_ORGANIZATION = "sm_organization"; //申请组织
    public static final String SM_APP_ID = "sm_app_id"; //申请APP ID

    public static final String RISK_CONTROL_LAST_TS = "risk_control_last_ts";
    public static final String RISK_CONTROL_INFO = "risk_control_info";

    public static final String RISK_INFO_CACHE = "risk_info_cache";       // 风控缓存

    public static final String PROPERTIES = "properties";  //保存到本地的角色数据
    public static final String CACHE_TIME_IN_HOUR = "cache_time_in_hour";     //用户本地缓存时效
    /**
     * These three strings match the names of the Tools.REMOTE constants dev, staging and prod.
     */
    public static final String REMOTE_DEV = "dev";     //远端环境
    public static final String REMOTE_STAGING = "staging";     //远端环境
    public static final String REMOTE_PROD = "prod";     //远端环境

    public static final String OAID_LIB_NAME = "msaoaidsec";    //oaid库名字
    public static final String OAID_PEM = "eventLog.cert.pem";     //oaid证书文件名

    public static final String UNIQUE_DEVICE_ID = "unique_device_id";   //唯一设备ID

    /**
     * Read from inside the init_config object by GetConfigWithFile.getInitConfig; a present but
     * non-boolean value falls back to true for graphic info and false for risk control.
     */
    public static final String ENABLE_GRAPHIC_INFO = "enable_graphic_info";   //是否启动图形API相关设备信息采集
    public static final String ENABLE_RISK_CONTROL = "enable_risk_control";   //是否启动风控相关获取Risk_Labels的请求

    public static final String DEVICE_TYPE = "device_type";  //识别当前设备类型，主要为模拟器，pc模拟器字段为pc_emulator
    public static final String PC_EMULATOR = "pc_emulator";
    public static final String LOCAL_CACHE_TIME = "local_cache_time";




    //EventLog配置相关
    public static final String EVENT_LOG_CONFIG = "HGEventLogConfig.json";
    /**
     * init_config and params_config are top-level keys of the asset file, read by getInitConfig
     * and getParamsJson respectively.
     */
    public static final String INIT_CONFIG = "init_config";
    public static final String PARAMS_CONFIG = "params_config";
    public static final String INSTANCE_SCOPE = "instance_scope";
    public static final String EVENT_SCOPE = "event_scope";
    public static final String ALL = "all";
    public static final String APP = "app";
    public static final String APP_START = "appStart";
    public static final String CORE = "core";

    public static final String CORE_RISK_CONTROL_INFO = "core_risk_control_info";
}
