/*
 * Adds node_id to an event property map, leaving empty ids and caller-set values alone.
 */
@file:JvmName("EventLogServiceKt")

package com.quadavio.cloud.eventlog

/**
 * 仅在 nodeId 非空时写入 node_id，且不覆盖调用方已设置的 node_id。
 */
fun addNodeIdIfAvailable(property: HashMap<String, Any>, nodeId: String) {
    if (nodeId.isNotEmpty() && !property.containsKey("node_id")) {
        property["node_id"] = nodeId
    }
}
