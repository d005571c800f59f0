package com.example.ui.browser

class ItemKeyLambda(
    private val key: (item: Any?) -> Any,
    private val items: List<Any?>
) : kotlin.jvm.functions.Function1<Int, Any> {
    /**
     * Turns a lazy-list index into that item's key; an index outside items throws.
     */
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(item)
    }
}
