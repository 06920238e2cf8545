/*
 * Lists the deployment environments, each carrying the lowercase string that is stored and matched
 * when names are parsed.
 */
package com.quadavio.cloud.config

enum class AppEnv(val value: String) {
    PROD("prod"),
    PROD_AUDIT("prod_audit"),
    PROD_INNER("prod_inner"),
    BIZ("biz"),
    TESTIN("testin"),
    STABLE("stable"),
    STAGING("staging"),
    STAGING_ACCOUNT("staging_account"),
    DEV_MOCK("dev_mock"),
    DEV("dev")
}
