/*
 * Chooses a row layout id for each item in a multi-layout list.
 */
package com.taldano.scan.view.recyclerview

interface MultipleType<T> {
    fun getLayoutId(item: T, position: Int): Int
}
