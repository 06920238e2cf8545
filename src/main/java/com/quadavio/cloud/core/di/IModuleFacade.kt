package com.quadavio.cloud.core.di

/**
 * 模块门面
 */
data class IModuleFacade(
    /**
     * 登录相关服务
     */
    val loginService: ILoginService? = null,
    
    /**
     * 首页相关服务
     */
    val homeService: IHomeService? = null,
    
    /**
     * Web 相关服务
     */
    val webViewService: IWebViewService? = null,
    
    /**
     * Game 服务，用于与游戏交互
     */
    val gameService: IGameService? = null,
    
    /**
     * 打点上报
     */
    val eventLogService: IEventLogService? = null
)
