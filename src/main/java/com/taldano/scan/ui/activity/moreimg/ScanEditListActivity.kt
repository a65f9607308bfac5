/*
 * Edits a list of scanned page paths passed in under "list". Pages show in a three-column grid,
 * and tapping one asks for confirmation before removing it. The title-bar button returns the
 * remaining paths with RESULT_OK. The left icon or back closes without setting a result.
 */
package com.taldano.scan.ui.activity.moreimg

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.taldano.scan.R
import com.taldano.scan.base.BaseActivity
import com.taldano.scan.ui.adapter.ScanImgAdapter

/**
 * 编辑扫描页：点一页可删除，"完成" 把剩下的页以 "list" 返回。
 */
class ScanEditListActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(activity: Activity, imgList: ArrayList<String>, requestCode: Int) {
            val intent = Intent(activity, ScanEditListActivity::class.java)
            intent.putStringArrayListExtra("list", imgList)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Holds the current pages. Removals and the returned result both use this list.
     */
    private var list = ArrayList<String>()

    override fun layoutID() = R.layout.activity_scan_edit_list

    override fun initData() {
        // A missing extra gives an empty list, so the grid is empty and "完成" returns an empty
        // list.
        list = intent.getStringArrayListExtra("list") ?: ArrayList()
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "编辑"
        findViewById<View>(R.id.iv_left).setOnClickListener { finish() }
        val tvRight = findViewById<TextView>(R.id.tv_right)
        tvRight.visibility = View.VISIBLE
        tvRight.text = "完成"
        tvRight.setOnClickListener {
            setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra("list", list))
            finish()
        }
        val adapter = ScanImgAdapter(list)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.adapter = adapter
        adapter.setOnItemViewClickListener { position, _ ->
            AlertDialog.Builder(this)
                .setMessage("确定删除该页吗？")
                .setPositiveButton("确定") { _, _ ->
                    list.removeAt(position)
                    // Redraws the whole grid after removing the page at the tapped position.
                    // Confirming on the last page leaves an empty list to return.
                    adapter.notifyDataSetChanged()
                }
                .setNegativeButton("取消", null)
                .show()
        }
    }

    override fun startAction() {
    }
}
