/*
 * Maps a list index to a key by calling key on items[index].
 */
package com.example.ui.browser

class ItemKeyLambda(
    private val key: (item: Any?) -> Any,
    private val items: List<Any?>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
