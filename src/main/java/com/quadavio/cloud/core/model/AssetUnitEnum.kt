/*
 * Maps integer wire codes to time units and converts amounts in a unit to whole minutes.
 */
package com.quadavio.cloud.core.model

enum class AssetUnitEnum(val wireValue: Int) {
    SECONDS(1),
    MINUTES(2),
    HOURS(3),
    DAYS(4);

    companion object {
        /**
         * Returns null for any code outside 1 to 4.
         */
        fun fromWireValue(value: Int): AssetUnitEnum? = entries.firstOrNull { it.wireValue == value }
    }
    /**
     * Seconds truncate, so 90 gives 1 and 59 gives 0; one day gives 1440.
     */
    fun toMinutes(amount: Long): Long {
        return when (this) {
            SECONDS -> amount / 60
            MINUTES -> amount
            HOURS -> amount * 60
            DAYS -> amount * 60 * 24
        }
    }
}
