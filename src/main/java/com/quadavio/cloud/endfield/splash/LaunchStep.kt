/*
 * Lists the splash launch steps; SplashTraceHelper uses each name as a trace span name.
 */
package com.quadavio.cloud.endfield.splash

enum class LaunchStep {
    INIT,
    PrivatePolicy,
    INIT_SDK,
    FetchConfig,
    CheckUpdate,
    Login,
    U8Login,
    GameProtocol,
    Grant,
    Finish,
    Failed,
    WaitStage,
}
