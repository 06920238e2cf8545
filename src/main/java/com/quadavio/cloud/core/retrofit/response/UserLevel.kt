/*
 * Lists user levels, each carrying a distinct integer type, 0 through 4.
 */
package com.quadavio.cloud.core.retrofit.response

enum class UserLevel(
    val type:Int
) {
    UNSPECIFIED(0),
    FREE_TIME(1),
    PAY_TIME(2),
    FREE_CARD(3),
    PAY_CARD(4)
}
