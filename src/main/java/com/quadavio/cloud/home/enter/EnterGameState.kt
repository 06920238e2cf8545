/*
 * Steps of the enter-game flow in declaration order. prev and next walk that order by ordinal, so
 * Default.next() is CheckNet, while Default.prev() and Done.next() are null.
 */
package com.quadavio.cloud.home.enter

/**
 * 进入游戏流程状态，按声明顺序推进：CheckNet -> SwitchNode -> SelectPayType -> DispatchServer -> Queue -> InvokeGame -> Done
 */
enum class EnterGameState {
    Default,

    // 检查网络
    CheckNet,

    // 切换节点
    SwitchNode,

    //选择套餐
    SelectPayType,

    // 分配服务器
    DispatchServer,

    // 排队等待
    Queue,

    // 启动游戏
    InvokeGame,

    // 完成
    Done;


    fun prev(): EnterGameState? {
        val index = this.ordinal - 1
        if (index < 0) {
            return null
        }

        return mValues[index]
    }

    fun next(): EnterGameState? {
        val index = this.ordinal + 1
        if (index >= mValues.size) {
            return null
        }
        return mValues[this.ordinal + 1]
    }

    companion object {
        /**
         * Built once, so prev and next index into one shared array instead of copying entries on
         * each call.
         */
        private val mValues = entries.toTypedArray()
    }
}
