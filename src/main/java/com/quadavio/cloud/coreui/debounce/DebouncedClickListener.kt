package com.quadavio.cloud.coreui.debounce

import android.view.View

/**
 * 按 [viewClass] 上（或其 Kotlin 文件门面类上）的 @ClickDebounce 解析防抖参数，
 * 并执行一次检查与记录。
 *
 * @return true = 通过了防抖检查；false = 处于防抖期内
 */
fun consumeDebouncedClickForViewClass(viewClass: Class<*>): Boolean {
    val params = resolveFromDeclaringClass(viewClass)
    return ClickDebounceUtil.checkAndRecord(params.scope, params.intervalMs)
}

/**
 * 为 View 设置防抖的点击监听器（通过解析宿主注解与方法级注解）。
 *
 * 参数解析优先级：
 * 1. 方法级 @ClickDebounce（在 [debounceMethodName] 对应无参方法上）
 * 2. 宿主类的注解 @ClickDebounce（从 [Any.javaClass] 沿超类链向上查找）
 * 3. 宿主类无 enclosingClass 时，查找 [Class.getPackage] 名 + [Class.getSimpleName] + "Kt"
 *    对应的 Kotlin 文件门面类上的注解
 * 4. 全局默认（"global", 500ms）
 *
 * @param debounceMethodName 用于读取方法级注解的无参方法名；为 null 时跳过方法级注解。
 */
fun View.setOnDebouncedClickListener(
    host: Any,
    debounceMethodName: String? = null,
    listener: (View) -> Unit,
) {
    // Resolved once here; every later click reuses these params.
    val params = resolveClickDebounceParams(host, debounceMethodName)
    setOnClickListener { view ->
        if (ClickDebounceUtil.checkAndRecord(params.scope, params.intervalMs)) {
            listener(view)
        }
    }
}

/**
 * 为 View 设置防抖的点击监听器（直接传入 scope 和 intervalMs，不走注解解析）。
 * 适用于一次性操作，无需通过注解配置。
 */
fun View.setOnDebouncedClickListener(
    scope: String,
    intervalMs: Long = ClickDebounceUtil.DEFAULT_INTERVAL_MS,
    listener: (View) -> Unit,
) {
    setOnClickListener { view ->
        if (ClickDebounceUtil.checkAndRecord(scope, intervalMs)) {
            listener(view)
        }
    }
}

/**
 * 解析宿主的防抖参数。
 */
private fun resolveClickDebounceParams(host: Any, debounceMethodName: String?): ClickDebounceParams {
    // 优先级 1：方法级注解
    if (debounceMethodName != null) {
        try {
            // Only the host's own class and only a no-argument method are searched; an inherited
            // method throws and falls back to the class lookup.
            val method = host.javaClass.getDeclaredMethod(debounceMethodName)
            val annotation = method.getAnnotation(ClickDebounce::class.java)
            if (annotation != null) return ClickDebounceParams(annotation.scope, annotation.intervalMs)
        } catch (_: NoSuchMethodException) {
            // 方法不存在时回退到类级注解
        }
    }
    // 优先级 2 / 3：宿主类或 Kotlin 文件 Kt 门面类上的注解
    return resolveFromDeclaringClass(host.javaClass)
}

/**
 * 优先级 2/3：先查类自身及超类链上的注解；均无时，若该类无 enclosingClass，
 * 再查其对应的 Kotlin 文件门面类；仍无则返回全局默认。
 */
private fun resolveFromDeclaringClass(clazz: Class<*>): ClickDebounceParams {
    // 优先级 2：沿超类链向上查找类上注解
    var c: Class<*>? = clazz
    // ClickDebounce is not @Inherited, so each superclass is checked by hand; the walk stops
    // before Object.
    while (c != null && c != Any::class.java) {
        c.getAnnotation(ClickDebounce::class.java)?.let {
            return ClickDebounceParams(it.scope, it.intervalMs)
        }
        c = c.superclass
    }
    // 优先级 3：无 enclosingClass 的类才查对应的 Kotlin 文件门面类
    if (clazz.enclosingClass == null) {
        // Nested, inner and anonymous classes have an enclosing class and skip this step.
        resolveFromKotlinFileFacade(clazz)?.let { return it }
    }
    return defaultDebounceParams()
}

/**
 * 按 "包名.类名Kt" 查找 Kotlin 文件门面类，并读取其上的注解；找不到时返回 null。
 */
private fun resolveFromKotlinFileFacade(clazz: Class<*>): ClickDebounceParams? {
    val pkg = clazz.`package`?.name ?: return null
    // Anonymous classes have an empty simple name.
    val fileSimple = clazz.simpleName.ifEmpty { return null }
    return try {
        // Example: com.a.Foo maps to com.a.FooKt. Class.forName also initializes that class when
        // found.
        val kt = Class.forName("$pkg.${fileSimple}Kt")
        kt.getAnnotation(ClickDebounce::class.java)?.let { ClickDebounceParams(it.scope, it.intervalMs) }
    } catch (_: ClassNotFoundException) {
        null
    }
}

private fun defaultDebounceParams(): ClickDebounceParams =
    ClickDebounceParams(ClickDebounceUtil.GLOBAL_SCOPE, ClickDebounceUtil.DEFAULT_INTERVAL_MS)
