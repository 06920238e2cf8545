package com.quadavio.cloud.cloudgame.message

/**
 * Duration card type (for icon mapping: free / paid / trial card / play card).
 */
enum class ServerMessageDurationIconType {
    /**
     * parseDurationArrivalRewardLineOrNull assigns only FREE, PAID, PAY_CARD (for play_card) and
     * TRIAL_CARD.
     */
    FREE,
    PAID,
    TRIAL_CARD,
    PAY_CARD,
    UNKNOWN
}
