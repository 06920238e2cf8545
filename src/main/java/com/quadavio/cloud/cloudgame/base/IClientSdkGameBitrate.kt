/*
 * Declares the bitrate controls a cloud game client offers: fixed, ranged, automatic, by gear or
 * by level.
 */
package com.quadavio.cloud.cloudgame.base

/**
 * 云游戏码率设置
 */
interface IClientSdkGameBitrate {
   fun autoBitrateAdjust(minBit: Int)

   fun setBitrate(bitrate: Int)

   fun setBitrateRange(min: Int, max: Int)

   /**
    * 根据清晰度档位设置码率
    *
    * @param bitrateGear 清晰度档位
    */
   fun setBitrateGear(bitrateGear: Int)

   fun setBitrateByLevel(level: Int)

}
