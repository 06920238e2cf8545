/*
 * Models a single on/off switch, which is enabled unless set false.
 */
package com.quadavio.cloud.config.model

data class ItemConfig(val enable: Boolean = true)
