/*
 * String constants for building one kind of tracing record: the event name, the schema version,
 * and nested groups for flow types, error domains, components, attribute keys, envelope field
 * names and record kinds. Each group is a nested object of const vals, so values are compile-time
 * constants inlined where they are read. The Key group names the envelope fields, and the other
 * groups supply the values that go in them.
 */
package com.quadavio.cloud.core.model

/**
 * tech_trace 常量定义。
 */
object TraceConstants {

    // ===== 协议版本 =====
    const val SCHEMA_VERSION = "1.0"

    // ===== 事件名 =====
    const val EVENT_NAME = "cloudgame_tech_trace"

    // ===== 顶层 Flow ID =====
    object FlowType {
        /** 冷启动 */
        const val LAUNCH = "launch"
        /** 进游戏流程 */
        const val ENTER_GAME = "enter_game"
        /** 游戏内消息获取 */
        const val FETCH_MESSAGE = "fetch_message"
        /** 游戏内消息展示流程 */
        const val MESSAGE_DISPLAY = "message_display"
        /** 云商店打开流程 */
        const val SHOP_OPEN = "shop_open"
        /** 购买流程 */
        const val PURCHASE = "purchase"
        /** Cloud-message flow */
        const val CLOUD_MESSAGE = "cloud_message"
    }

    // ===== error_domain 枚举 =====
    object ErrorDomain {
        /**
         * Allowed values for the envelope field named by Key.ERROR_DOMAIN, one lowercase string
         * per category.
         */
        const val NETWORK = "network"
        const val HTTP = "http"
        const val BUSINESS = "business"
        const val LOCAL = "local"
    }

    // ===== component 取值 =====
    object Component {
        /**
         * Component values are dotted strings, an area followed by a feature, unlike the
         * snake_case used elsewhere.
         */
        const val APP_SPLASH = "app.splash"
        const val HOME_ENTER = "home.enter"
        const val CLOUDGAME_MESSAGE = "cloudgame.message"
        const val CLOUDGAME_DISPATCHER = "cloudgame.dispatcher"
        const val HOME_SHOP = "home.shop"
    }

    // ===== 关键 attrs 字段名 =====
    object AttrKey {
        /** retry 第几次 */
        const val RETRY_COUNT = "retry_count"
        /** 消息收到原始条数 */
        const val RAW_COUNT = "raw_count"
        /** 消息实际追加条数 */
        const val APPENDED_COUNT = "appended_count"
        /** 云商店打开场景 */
        const val SHOP_OPEN_SCENE = "shop_open_scene"
        /** 来源过程节点 */
        const val EVENT_TYPE = "event_type"
        /** 轮询触发点 */
        const val POLL_TRIGGER = "poll_trigger"
    }

    // ===== envelope 顶层字段名 =====
    object Key {
        /**
         * This is the field name, while the top-level SCHEMA_VERSION is the value written under
         * it, so the two constants share a name but not a role.
         */
        const val SCHEMA_VERSION = "schema_version"
        const val KIND = "kind"
        const val TRACE_ID = "trace_id"
        const val SPAN_ID = "span_id"
        /**
         * For a span with no parent, this field takes the literal ROOT_PARENT_SPAN_ID rather than
         * an empty or absent value.
         */
        const val PARENT_SPAN_ID = "parent_span_id"
        const val FLOW_TYPE = "flow_type"
        const val SESSION_ID = "session_id"
        const val COMPONENT = "component"
        const val SEQ = "seq"
        const val START_UNIX_MS = "start_unix_ms"
        const val DURATION_MS = "duration_ms"
        const val SPAN_NAME = "span_name"
        const val TRACE_STATUS = "trace_status"
        const val ERROR_STAGE = "error_stage"
        const val ERROR_CODE = "error_code"
        const val ERROR_DOMAIN = "error_domain"
        const val ATTRS = "attrs"
    }

    // ===== Kind 枚举 =====
    object Kind {
        /**
         * Values for the envelope field named by Key.KIND; these three are the only kinds defined
         * here.
         */
        const val EVENT = "event"
        const val FLOW_START = "flow_start"
        const val SPAN_END = "span_end"
    }

    // ===== 根级 parent_span_id 固定字面量 =====
    const val ROOT_PARENT_SPAN_ID = "root"
}
