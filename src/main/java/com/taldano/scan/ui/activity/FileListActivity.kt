/*
 * Lists the records returned by DBApi.selectAll in a multi-select list, where the user can select
 * all rows, clear the selection and delete the chosen records from both the adapter and the
 * database. onResume reloads the list and resets the header and toggle state each time the screen
 * comes back, while initView only wires the listeners. The header click and the delete handler
 * keep three things in step: the isSelectAll flag, the header label and the adapter's selection.
 * deleteList is a scratch list that is rebuilt on each delete press.
 */
package com.taldano.scan.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.taldano.scan.R
import com.taldano.scan.api.DBApi
import com.taldano.scan.base.BaseActivity
import com.taldano.scan.entity.db.IdentifyLibInfo
import com.taldano.scan.ui.adapter.FileListAdapter
import com.taldano.scan.utils.Tt
import com.hz.android.easyadapter.EasyAdapter
import kotlinx.android.synthetic.main.activity_file_list.*

class FileListActivity : BaseActivity() {
    private var dataList: MutableList<IdentifyLibInfo> = mutableListOf()
    private val mAdapter by lazy { FileListAdapter(this) }
    // Is true after the header toggle selected every row, so the next press clears the selection
    // instead of selecting all.
    var isSelectAll = false
    private var deleteList: MutableList<IdentifyLibInfo> = mutableListOf()
    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, FileListActivity::class.java))
        }
    }

    override fun initData() {

    }

    override fun initView() {
        iv_left.setOnClickListener {
            finish()
        }
        // This listener only shows a toast with the tapped position, because the selection itself
        // lives in the adapter's multiSelectedPosition.
        mAdapter.onItemMultiSelectListener =
            EasyAdapter.OnItemMultiSelectListener { operation, position, activated ->
                Toast.makeText(this, "multiSelectedPosition:" + position, Toast.LENGTH_SHORT).show()

            }

        tv_right.setOnClickListener {
            // An empty list makes the press do nothing, so the flag and the label stay as they
            // are.
            if (dataList.size > 0) {
                if (isSelectAll) {
                    tv_right.text = "全选"
                    isSelectAll = false
                    btnClearSelected()
                } else {
                    tv_right.text = "反选"
                    isSelectAll = true
                    btnSelectedAll()
                }
            }
        }

        viewDelete.setOnClickListener {
            if (dataList.size > 0) {
                // Selected positions are turned into records while dataList is still unchanged, so
                // removing rows later cannot shift an index that has yet to be read. For example,
                // with positions 1 and 3 selected, both records are looked up before either one is
                // deleted.
                deleteList.clear()
                if (mAdapter.multiSelectedPosition.size > 0) {
                    for (i in mAdapter.multiSelectedPosition.indices){
                        deleteList.add(dataList[mAdapter.multiSelectedPosition[i]])
                    }
                }
                if (deleteList.size > 0) {
                    for (j in deleteList.indices) {
                        // Each record leaves the adapter's rows and the database in the same step.
                        mAdapter.delete(deleteList[j])
                        DBApi.delete(this,deleteList[j])
                    }
                    mAdapter.clearSelected()
                    // Nothing is selected now, so the toggle starts over; with no rows left the
                    // empty view shows and the delete control goes.
                    isSelectAll = false
                    tv_right.text = "全选"
                    if (dataList.isEmpty()) {
                        empty()
                        viewDelete.visibility = View.GONE
                    }
                } else {
                    Tt.show(this, "请选择需要删除的文件")
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        tv_title.text = "文档管理"
        tv_right.text = "全选"
        isSelectAll = false
        tv_right.visibility = View.VISIBLE
        view.visibility = View.GONE

        // Reading the database again here makes records added elsewhere appear whenever the screen
        // returns.
        dataList = DBApi.selectAll(this)
        if (dataList.size != 0) {
            view_nodata?.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
            recyclerView?.adapter = mAdapter
            mAdapter.selectMode = EasyAdapter.SelectMode.MULTI_SELECT
            mAdapter.setData(dataList)
            recyclerView?.layoutManager = LinearLayoutManager(this)
        } else {
            empty()
        }
        // The delete control is shown only while at least one record exists.
        if (dataList.size >0){
            viewDelete.visibility = View.VISIBLE
        }else {
            viewDelete.visibility = View.GONE
        }
    }

    override fun layoutID(): Int {
        return R.layout.activity_file_list
    }

    override fun startAction() {

    }

    fun empty() {
        view_nodata?.visibility = View.VISIBLE
        recyclerView?.visibility = View.GONE
    }

    fun btnSelectedAll() {
        mAdapter.selectAll() //全选
    }

    fun btnReverseSelected() {
        mAdapter.reverseSelected() //反选
    }

    fun btnShowMultiSelected() {
        var multiSelectedPosition: MutableList<Int> = mAdapter.multiSelectedPosition
        Toast.makeText(this, "btnShowMultiSelected:$multiSelectedPosition", Toast.LENGTH_SHORT)
            .show()
    }

    fun btnClearSelected() {
        mAdapter.clearSelected() //清除已选
        deleteList.clear()
    }
}
