/*
 * Receives the bound item and its position when a row is tapped.
 */
package com.taldano.scan.view.recyclerview.adapter

interface OnItemClickListener  {
    fun onItemClick(obj: Any?, position: Int)
}
