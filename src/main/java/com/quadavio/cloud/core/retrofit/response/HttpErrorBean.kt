/*
 * Carries an error's code, message and HttpErrorType value; equality and hashing compare all
 * three, while toString leaves out type.
 */
package com.quadavio.cloud.core.retrofit.response

data class HttpErrorBean(var code: Int = 0, val msg: String? = "",
                    val type: Int = HttpErrorType.DEFAULT.type) {
    /**
     * Leaves code at 0.
     */
    constructor(msg: String,
                type: Int) : this(0, msg, type)

    override fun toString(): String {
        return "HttpErrorBean {code=$code, msg=$msg}"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is HttpErrorBean) return false

        if (code != other.code) return false
        if (msg != other.msg) return false
        return type == other.type
    }

    override fun hashCode(): Int {
        // A null msg hashes to 0, so code 1, msg null and type 2 gives 963.
        var result = code.hashCode()
        result = 31 * result + msg.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }
}
