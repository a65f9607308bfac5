/*
 * Provides a RecyclerView adapter base that inflates a row layout for each item and leaves filling
 * the row to subclasses through bindData. It runs in one of two modes. The primary constructor
 * uses one fixed layout id. The secondary constructor passes -1 and a MultipleType, whose layout
 * id for each item becomes the view type from getItemViewType and is then inflated in
 * onCreateViewHolder. Listeners set through the setters are attached to a row only when it is
 * bound, so rows bound before registration get them only on a later rebind.
 */
package com.taldano.scan.view.recyclerview.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.taldano.scan.view.recyclerview.MultipleType
import com.taldano.scan.view.recyclerview.ViewHolder

abstract class CommonAdapter<T>(var mContext: Context, var mData: List<T>, private var mLayoutId: Int) : RecyclerView.Adapter<ViewHolder>() {
    protected var mInflater: LayoutInflater? = LayoutInflater.from(mContext)
    private var mItemClickListener: OnItemClickListener? = null
    private var mItemLongClickListener: OnItemLongClickListener? = null
    /**
     * Because the type is declared with in, a MultipleType written for a supertype of T can choose
     * layouts for T items.
     */
    private var mTypeSupport: MultipleType<in T>? = null
    constructor(
        context: Context, data: List<T>,
        typeSupport: MultipleType<in T>
    ) : this(context, data, -1) {
        // mLayoutId starts at -1 on this path and is replaced by the view type in
        // onCreateViewHolder before any inflation.
        mTypeSupport = typeSupport
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        if (mTypeSupport != null) {
            // In multi-layout mode the view type is itself a layout id. For example, if
            // getLayoutId returns R.layout.x for position 3, row 3 inflates R.layout.x.
            mLayoutId = viewType
        }
        val itemView = mInflater?.inflate(mLayoutId, parent, false)
        itemView?.let {
            return ViewHolder(itemView)
        } ?: let {
            throw NullPointerException()
        }

    }

    /**
     * Without a MultipleType this returns the base adapter's default, so every row shares one view
     * type and mLayoutId.
     */
    override fun getItemViewType(position: Int): Int {
        return if (mTypeSupport != null) {
            //当使用了多布局的功能的时候返回item条目的布局id在实现的onCreateViewHolder中进行引用
            mTypeSupport!!.getLayoutId(mData[position], position)
        } else {
            //如果只有一个布局
            super.getItemViewType(position)
        }
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        // The listeners below capture this position and pass mData[position] when the row is
        // tapped.
        bindData(holder, mData[position], position)
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    mItemClickListener?.let {
                        mItemClickListener!!.onItemClick(mData[position], position)
                    } ?: let {
                        throw NullPointerException()
                    }
                }
            })
        }
        if (mItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(view: View): Boolean {
                    // The listener's Boolean result is handed back to the view, which uses it to
                    // decide whether the long press is consumed.
                    return mItemLongClickListener?.let {
                        mItemLongClickListener!!.onItemLongClick(
                            mData[position],
                            position
                        )
                    }?: let {
                        throw NullPointerException()
                    }
                }
            })
        }
    }

    protected abstract fun bindData(
        holder: ViewHolder,
        data: T,
        position: Int
    )

    override fun getItemCount(): Int {
        return mData.size
    }

    fun setOnItemClickListener(itemClickListener: OnItemClickListener) {
        mItemClickListener = itemClickListener
    }

    fun setOnItemLongClickListener(itemLongClickListener: OnItemLongClickListener) {
        mItemLongClickListener = itemLongClickListener
    }
}
