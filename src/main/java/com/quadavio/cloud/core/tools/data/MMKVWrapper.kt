/*
 * Gives the app static typed reads and writes on MMKV stores chosen by id, defaulting to the store
 * named by DEFAULT_MMKV_ID. Every operation reaches storage through getMMKV, which first runs
 * ensureInitialized, so MMKV.initialize happens the first time an application context is available
 * rather than only in init. Each put, get and remove wraps its call in try/catch, logs under the
 * tag MMKVUtil and falls back to the caller's default, or to false, null or 0L, instead of
 * throwing.
 */
package com.quadavio.cloud.core.tools.data

import com.quadavio.cloud.core.ContextHolder
import com.quadavio.cloud.core.coreLogger
import com.tencent.mmkv.MMKV

object MMKVWrapper {

    private const val TAG = "MMKVWrapper"
    private const val DEFAULT_MMKV_ID = "default_mmkv"

    /**
     * Turns true only after MMKV.initialize returns normally; after any failure it stays false, so
     * the next call through ensureInitialized tries again.
     */
    private var isInitialized = false

    /**
     * Runs on first access to the object; a failure here is logged and not rethrown, so the object
     * still loads and later calls retry.
     */
    init {
        ensureInitialized()
    }

    /**
     * Double-checked: the unlocked test skips the lock once initialized, and the second test
     * inside synchronized stops two racing threads from both calling MMKV.initialize. The first
     * catch covers a ContextHolder that is not ready yet; neither catch rethrows, so the caller
     * goes on to open a store whether or not initialization succeeded.
     */
    private fun ensureInitialized() {
        if (isInitialized) return
        synchronized(this) {
            if (!isInitialized) {
                try {
                    val context = ContextHolder.getApplication()
                    MMKV.initialize(context)
                    isInitialized = true
                } catch (e: UninitializedPropertyAccessException) {
                    // ContextHolder 未初始化，延迟到真正调用API时再初始化
                    coreLogger.w(TAG, "ContextHolder not ready, will retry")
                } catch (e: Exception) {
                    coreLogger.e(TAG, "MMKV initialize failed: ${e.message}")
                }
            }
        }
    }

    /**
     * Returns the store for mmkvId after trying initialization; it has no catch, so failures from
     * MMKV reach direct callers, while every wrapper below catches them.
     */
    @JvmStatic
    fun getMMKV(mmkvId: String = DEFAULT_MMKV_ID): MMKV {
        ensureInitialized()
        return MMKV.mmkvWithID(mmkvId)
    }

    /**
     * Returns MMKV's own default store, which is opened under MMKV's default id and not
     * DEFAULT_MMKV_ID, so values written through the other methods' default id are not seen here.
     */
    @JvmStatic
    fun getDefaultMMKV(): MMKV {
        ensureInitialized()
        return MMKV.defaultMMKV()
    }

    /**
     * Returns nothing, so a caller cannot tell a logged write failure from success.
     */
    @JvmStatic
    fun putString(key: String, value: String, mmkvId: String = DEFAULT_MMKV_ID) {
        try {
            getMMKV(mmkvId).encode(key, value)
        } catch (e: Exception) {
            coreLogger.e("MMKVUtil", "putString failed: key=$key, ex=${e.message}")
        }
    }

    @JvmStatic
    fun getString(key: String, defaultValue: String = "", mmkvId: String = DEFAULT_MMKV_ID): String {
        return try {
            // decodeString can return null, so the elvis restores defaultValue; a missing key read
            // with defaultValue "none" returns "none".
            getMMKV(mmkvId).decodeString(key, defaultValue) ?: defaultValue
        } catch (e: Exception) {
            coreLogger.e("MMKVUtil", "getString failed: key=$key, ex=${e.message}")
            defaultValue
        }
    }


    @JvmStatic
    fun putInt(key: String, value: Int, mmkvId: String = DEFAULT_MMKV_ID) {
        try {
            getMMKV(mmkvId).encode(key, value)
        } catch (e: Exception) {
            coreLogger.e("MMKVUtil", "putInt failed: key=$key, ex=${e.message}")
        }
    }

    @JvmStatic
    fun getInt(key: String, defaultValue: Int = 0, mmkvId: String = DEFAULT_MMKV_ID): Int {
        return try {
            // For a missing key MMKV returns defaultValue, so getInt("count") with nothing stored
            // yields 0; the catch returns the same default, so 0 alone does not tell absence from
            // failure.
            getMMKV(mmkvId).decodeInt(key, defaultValue)
        } catch (e: Exception) {
            coreLogger.e("MMKVUtil", "getInt failed: key=$key, ex=${e.message}")
            defaultValue
        }
    }


    @JvmStatic
    fun putBoolean(key: String, value: Boolean, mmkvId: String = DEFAULT_MMKV_ID) {
        try {
            getMMKV(mmkvId).encode(key, value)
        } catch (e: Exception) {
            coreLogger.e("MMKVUtil", "putBoolean failed: key=$key, ex=${e.message}")
        }
    }

    @JvmStatic
    fun getBoolean(key: String, defaultValue: Boolean = false, mmkvId: String = DEFAULT_MMKV_ID): Boolean {
        return try {
            getMMKV(mmkvId).decodeBool(key, defaultValue)
        } catch (e: Exception) {
            coreLogger.e("MMKVUtil", "getBoolean failed: key=$key, ex=${e.message}")
            defaultValue
        }
    }


    @JvmStatic
    fun putFloat(key: String, value: Float, mmkvId: String = DEFAULT_MMKV_ID) {
        try {
            getMMKV(mmkvId).encode(key, value)
        } catch (e: Exception) {
            coreLogger.e("MMKVUtil", "putFloat failed: key=$key, ex=${e.message}")
        }
    }

    @JvmStatic
    fun getFloat(key: String, defaultValue: Float = 0f, mmkvId: String = DEFAULT_MMKV_ID): Float {
        return try {
            getMMKV(mmkvId).decodeFloat(key, defaultValue)
        } catch (e: Exception) {
            coreLogger.e("MMKVUtil", "getFloat failed: key=$key, ex=${e.message}")
            defaultValue
        }
    }


    @JvmStatic
    fun putLong(key: String, value: Long, mmkvId: String = DEFAULT_MMKV_ID) {
        try {
            getMMKV(mmkvId).encode(key, value)
        } catch (e: Exception) {
            coreLogger.e("MMKVUtil", "putLong failed: key=$key, ex=${e.message}")
        }
    }

    @JvmStatic
    fun getLong(key: String, defaultValue: Long = 0L, mmkvId: String = DEFAULT_MMKV_ID): Long {
        return try {
            getMMKV(mmkvId).decodeLong(key, defaultValue)
        } catch (e: Exception) {
            coreLogger.e("MMKVUtil", "getLong failed: key=$key, ex=${e.message}")
            defaultValue
        }
    }


    @JvmStatic
    fun putDouble(key: String, value: Double, mmkvId: String = DEFAULT_MMKV_ID) {
        try {
            getMMKV(mmkvId).encode(key, value)
        } catch (e: Exception) {
            coreLogger.e("MMKVUtil", "putDouble failed: key=$key, ex=${e.message}")
        }
    }

    @JvmStatic
    fun getDouble(key: String, defaultValue: Double = 0.0, mmkvId: String = DEFAULT_MMKV_ID): Double {
        return try {
            getMMKV(mmkvId).decodeDouble(key, defaultValue)
        } catch (e: Exception) {
            coreLogger.e("MMKVUtil", "getDouble failed: key=$key, ex=${e.message}")
            defaultValue
        }
    }


    @JvmStatic
    fun putStringSet(key: String, value: Set<String>, mmkvId: String = DEFAULT_MMKV_ID) {
        try {
            getMMKV(mmkvId).encode(key, value)
        } catch (e: Exception) {
            coreLogger.e("MMKVUtil", "putStringSet failed: key=$key, ex=${e.message}")
        }
    }

    @JvmStatic
    fun getStringSet(key: String, defaultValue: Set<String> = emptySet(), mmkvId: String = DEFAULT_MMKV_ID): Set<String> {
        return try {
            // decodeStringSet may return null, which the elvis replaces with defaultValue, an
            // empty set unless one is given.
            getMMKV(mmkvId).decodeStringSet(key, defaultValue) ?: defaultValue
        } catch (e: Exception) {
            coreLogger.e("MMKVUtil", "getStringSet failed: key=$key, ex=${e.message}")
            defaultValue
        }
    }


    @JvmStatic
    fun putBytes(key: String, value: ByteArray, mmkvId: String = DEFAULT_MMKV_ID) {
        try {
            getMMKV(mmkvId).encode(key, value)
        } catch (e: Exception) {
            coreLogger.e("MMKVUtil", "putBytes failed: key=$key, ex=${e.message}")
        }
    }

    @JvmStatic
    fun getBytes(key: String, defaultValue: ByteArray? = null, mmkvId: String = DEFAULT_MMKV_ID): ByteArray? {
        return try {
            // Null comes back for a missing key with the default null and also after a logged
            // failure.
            getMMKV(mmkvId).decodeBytes(key, defaultValue)
        } catch (e: Exception) {
            coreLogger.e("MMKVUtil", "getBytes failed: key=$key, ex=${e.message}")
            defaultValue
        }
    }


    @JvmStatic
    fun remove(key: String, mmkvId: String = DEFAULT_MMKV_ID) {
        try {
            getMMKV(mmkvId).removeValueForKey(key)
        } catch (e: Exception) {
            coreLogger.e("MMKVUtil", "remove failed: key=$key, ex=${e.message}")
        }
    }

    @JvmStatic
    fun removeKeys(keys: Array<String>, mmkvId: String = DEFAULT_MMKV_ID) {
        try {
            // One MMKV call removes the whole array; the failure log joins every key.
            getMMKV(mmkvId).removeValuesForKeys(keys)
        } catch (e: Exception) {
            coreLogger.e("MMKVUtil", "removeKeys failed: keys=${keys.joinToString()}, ex=${e.message}")
        }
    }

    @JvmStatic
    fun clear(mmkvId: String = DEFAULT_MMKV_ID) {
        try {
            // clearAll empties only the store for mmkvId; other ids are untouched.
            getMMKV(mmkvId).clearAll()
        } catch (e: Exception) {
            coreLogger.e("MMKVUtil", "clear failed: mmkvId=$mmkvId, ex=${e.message}")
        }
    }


    @JvmStatic
    fun contains(key: String, mmkvId: String = DEFAULT_MMKV_ID): Boolean {
        // A false result covers both a missing key and a logged failure.
        return try {
            getMMKV(mmkvId).containsKey(key)
        } catch (e: Exception) {
            coreLogger.e("MMKVUtil", "contains failed: key=$key, ex=${e.message}")
            false
        }
    }

    @JvmStatic
    fun getAllKeys(mmkvId: String = DEFAULT_MMKV_ID): Array<String>? {
        // null also comes back after a logged failure.
        return try {
            getMMKV(mmkvId).allKeys()
        } catch (e: Exception) {
            coreLogger.e("MMKVUtil", "getAllKeys failed: mmkvId=$mmkvId, ex=${e.message}")
            null
        }
    }

    @JvmStatic
    fun getTotalSize(mmkvId: String = DEFAULT_MMKV_ID): Long {
        return try {
            getMMKV(mmkvId).totalSize()
        } catch (e: Exception) {
            coreLogger.e("MMKVUtil", "getTotalSize failed: mmkvId=$mmkvId, ex=${e.message}")
            0L
        }
    }

    @JvmStatic
    fun sync(mmkvId: String = DEFAULT_MMKV_ID) {
        try {
            // Flushes the memory-mapped store to its file, which MMKV otherwise does on its own
            // schedule.
            getMMKV(mmkvId).sync()
        } catch (e: Exception) {
            coreLogger.e("MMKVUtil", "sync failed: mmkvId=$mmkvId, ex=${e.message}")
        }
    }
}
