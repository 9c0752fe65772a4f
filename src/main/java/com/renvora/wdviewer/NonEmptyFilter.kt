/*
 * Predicate that keeps only non-empty strings when the input list is split.
 */
package com.renvora.wdviewer

object NonEmptyFilter : Function1<String, Boolean> {
    override fun invoke(it: String): Boolean {
        return it.isNotEmpty()
    }
}
