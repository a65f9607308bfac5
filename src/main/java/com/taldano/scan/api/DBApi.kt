/*
 * Static LitePal helpers for IdentifyLibInfo rows: reads return every row newest-first by
 * createTime, and writes use the entity's own save or update, or a delete by its id.
 */
package com.taldano.scan.api

import android.content.Context

import com.taldano.scan.entity.db.IdentifyLibInfo

import org.litepal.LitePal

class DBApi {

    companion object {
        internal fun selectAll(context: Context): MutableList<IdentifyLibInfo> {
            //降序
            return LitePal.select().order("createTime desc").find(IdentifyLibInfo::class.java)
        }

        /**
         * Overwrites the stored row whose id equals info.id, widened to Long, with the fields
         * currently held in info.
         */
        internal fun update(context: Context, info: IdentifyLibInfo) {
             info.update(info.id.toLong())
        }

        internal fun delete(context: Context, info: IdentifyLibInfo) {
             LitePal.delete(IdentifyLibInfo::class.java, info.id.toLong())
        }

        fun insert(context: Context, info: IdentifyLibInfo ) {
            info.save()
        }
    }

}
