/*
 * Binds saved recognition records (IdentifyLibInfo) to list rows, showing a Glide thumbnail with a
 * placeholder chosen by type, the creation time, a status label and the recognized words. Each
 * row's delete icon asks for confirmation, deletes the record through DBApi and reloads every
 * record. The adapter then either refreshes through setData or reports an empty library through
 * the OnLisenter callback. Tapping a row routes by type to the PDF viewer, an external file
 * opener, the crop screen or IdentifyManager. Opening these screens casts mContext to Activity, so
 * the adapter must be built with an Activity context.
 */
package com.taldano.scan.ui.adapter

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.taldano.scan.R
import com.taldano.scan.api.DBApi
import com.taldano.scan.constant.StrConstant
import com.taldano.scan.entity.db.IdentifyLibInfo
import com.taldano.scan.manager.IdentifyManager
import com.taldano.scan.ui.activity.CropImageActivity
import com.taldano.scan.ui.activity.PDFActivity
import com.taldano.scan.utils.OpenFileUtils
import com.taldano.scan.view.recyclerview.ViewHolder
import com.taldano.scan.view.recyclerview.adapter.CommonAdapter
import java.io.File

class FileLibraryAdapter(mContext: Context, libList: MutableList<IdentifyLibInfo>, layoutId: Int) :
    CommonAdapter<IdentifyLibInfo>(mContext, libList, layoutId) {

    /**
     * Set through setOnLisenter or directly. When it is null, deleting the last record changes
     * nothing on screen.
     */
    var listener: OnLisenter? = null

    override fun bindData(holder: ViewHolder, data: IdentifyLibInfo, position: Int) {
        val type = data.type
        // Type 11 is a PDF file, type 17 an Excel file
        var placeholderId = 0
        // Only IDENTIFY_EXCEL gets excel_default. IDENTIFY_SCAN, a null type and every other type
        // all end on pdf_default.
        if (type == null || type != StrConstant.IDENTIFY_SCAN) {
            if (type != null && type == StrConstant.IDENTIFY_EXCEL) {
                placeholderId = R.mipmap.excel_default
            } else {
                placeholderId = R.mipmap.pdf_default
            }
        }else {
            placeholderId = R.mipmap.pdf_default
        }
        Glide.with(mContext).load(data.imgPath).placeholder(placeholderId).into(holder.getView<ImageView>(R.id.iv_lb)!!);
        holder.setText(R.id.tv_time, data.createTime)
        // The status view is hidden when typeText returns null or empty, but setText below still
        // runs with that value.
        if (TextUtils.isEmpty(data.typeText(data.type))) {
            holder.getView<View>(R.id.tvStatus)?.visibility = View.GONE
        } else {
            holder.getView<View>(R.id.tvStatus)?.visibility = View.VISIBLE
        }
        holder.setText(R.id.tvStatus, data.typeText(data.type))
        if (!TextUtils.isEmpty(data.words)) {
            // Words are stored joined by "||" and shown with ";" after every part, so "a||b"
            // becomes "a;b;".
            val parts: List<String> = data.words!!.split("||")
            val text = StringBuffer()
            for (s in parts) {
                text.append(s).append(";")
            }
            holder.setText(R.id.tv_lb, text)
        }

        val iv = holder.getView<ImageView>(R.id.iv_delete)
        iv?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val mDialog: AlertDialog = AlertDialog.Builder(mContext)
                    .setMessage("确定删除该数据吗？")
                    .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface?, i: Int) {
                            DBApi.delete(mContext, data)
                            // The list is re-read from the database instead of removing the item
                            // locally, so the adapter mirrors stored state. When nothing is left,
                            // only the listener is told and the adapter's data is not replaced.
                            val mList: MutableList<IdentifyLibInfo> = DBApi.selectAll(mContext)
                            if (mList.size == 0) {
                                listener?.empty()
                            } else {
                                setData(DBApi.selectAll(mContext))
                            }
                        }
                    })
                    .setNegativeButton("取消", object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface?, i: Int) {}
                    }).create()
                mDialog.show()
            }
        })
        holder.setOnItemClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The three checks are not chained with else, so an item matched by the scan or
                // Excel check still goes on to the third check.
                if (data.type != null && data.type == StrConstant.IDENTIFY_SCAN) {
                    PDFActivity.start(mContext as Activity, data.imgPath)
                }
                if (data.type != null && data.type == StrConstant.IDENTIFY_EXCEL) {
                    OpenFileUtils.openFile(mContext, File(data.imgPath))
                }
                // Types 15 and 16 are reopened in the crop screen, all others go to the result screen
                if (data.type == null || data.type != StrConstant.IDENTIFY_ZILIAO && data.type != StrConstant.IDENTIFY_ZUOYE) {
                    IdentifyManager.itemToNext(mContext, data)
                } else {
                    // The crop screen takes a list, so the single stored image path is wrapped in
                    // a one-item list and passed along with the record's type.
                    val imgs = ArrayList<String>()
                    imgs.add(data.imgPath)
                    CropImageActivity.start(mContext as Activity, imgs, data.type)
                }
            }
        })
    }

    /**
     * Replaces the backing list reference instead of copying into it, then redraws every row.
     */
    fun setData(mList: MutableList<IdentifyLibInfo>) {
        mData = mList
        notifyDataSetChanged()
    }

    interface OnLisenter {
        fun empty()
    }

    internal fun setOnLisenter(listener: OnLisenter): Unit {
        this.listener = listener
    }

}
