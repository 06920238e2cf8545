/*
 * Pairs a game's app code with its Android package name.
 */
package com.quadavio.gameupdate.model

data class GameBasicConfig(val appCode: String, val packageName: String)
