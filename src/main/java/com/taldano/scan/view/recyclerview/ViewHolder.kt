/*
 * Caches an item's child views by id, so later lookups in repeated binds skip findViewById.
 */
package com.taldano.scan.view.recyclerview

import android.util.SparseArray
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * 通用 ViewHolder，子 View 查找后缓存在 SparseArray 中
 */
class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val mViews = SparseArray<View>()

    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(viewId: Int): T? {
        // An id that is not found is not cached, so each call searches again and returns null.
        var view = mViews.get(viewId)
        if (view == null) {
            view = itemView.findViewById(viewId)
            if (view != null) mViews.put(viewId, view)
        }
        // The cast is unchecked: asking for the wrong view type fails with ClassCastException
        // where the caller uses the result, not here.
        return view as T?
    }

    fun setText(viewId: Int, text: CharSequence?) {
        // When the id does not exist, setText does nothing.
        getView<TextView>(viewId)?.text = text
    }

    fun setOnItemClickListener(listener: View.OnClickListener) {
        itemView.setOnClickListener(listener)
    }
}
