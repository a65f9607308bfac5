/*
 * Receives the long-pressed item and position, and returns whether the press is consumed.
 */
package com.taldano.scan.view.recyclerview.adapter

interface OnItemLongClickListener  {
    fun onItemLongClick(obj: Any?, position: Int): Boolean
}
