/*
 * Holds only the tree's data: each Node maps segment strings to child Nodes and carries a settable
 * matches flag.
 */
package app.keep

/**
 * Keep rules as a tree of package-name segments; "**" and "*" are wildcard segments.
 */
class KeepRules(val root: Node = Node()) {

    class Node(
        val children: MutableMap<String, Node> = mutableMapOf(),
        var matches: Boolean = false
    )
}
