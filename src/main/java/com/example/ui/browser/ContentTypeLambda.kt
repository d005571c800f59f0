/*
 * Maps a list index to a content type by calling contentType on items[index].
 */
package com.example.ui.browser

class ContentTypeLambda(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
