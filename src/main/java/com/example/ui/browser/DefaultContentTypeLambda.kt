/*
 * Returns null for every item, whatever it is given.
 */
package com.example.ui.browser

object DefaultContentTypeLambda : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}
