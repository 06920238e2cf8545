/*
 * Holds one selectable network node with its line, provider, ping result, names, and selection and
 * recommendation flags.
 */
package com.quadavio.cloud.cloudgame.model

data class WLNodeBean(
    val lineId: String? = null,
    val nodeId: String = "",
    val provide: String? = null,
    val pingResult: Int = 0,
    val type: String? = null,
    val nodeName: String = "",
    val nodeAlias: String? = null,
    val isSelect: Boolean = false,
    val isRecommend: Boolean = false,
){
    /**
     * The output is labelled CloudNodeBean and leaves out isSelect and isRecommend.
     */
    override fun toString(): String {
        return "CloudNodeBean{" +
                "lineId='$lineId', " +
                "nodeId='$nodeId', " +
                "provide='$provide', " +
                "pingResult=$pingResult, " +
                "type='$type', " +
                "nodeName='$nodeName', " +
                "nodeAlias='$nodeAlias'}"
    }
}
