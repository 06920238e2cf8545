/*
 * Decides whether a class's package matches a trie of keep rules, walking one node per package
 * segment.
 */
package app.keep

fun matchesPackage(className: String, rules: KeepRules): Boolean {
    // "com.a.B" gives "com.a", and a name with no dot gives "".
    val name = className.substringBeforeLast('.', "")
    var node = rules.root
    var depth = 0
    val lastIndex = name.split('.').size - 1

    name.split('.').forEach {
        // `**` 匹配任意数量的包名段，会直接穿透
        if (node.children["**"] != null) {
            return true
        }

        // `*` 匹配单个包名段，只在最后一个包名段处生效
        if (depth == lastIndex && node.children["*"] != null) {
            return true
        }

        // 跳到下一层
        val next = node.children[it]
        if (next != null) {
            node = next
            depth++
        } else {
            // 没有找到匹配的子节点
            return false
        }
    }

    // After the last segment, only the reached node's matches flag decides the result.
    return node.matches
}
