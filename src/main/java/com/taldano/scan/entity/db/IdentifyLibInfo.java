/*
 * LitePal row for one recognition record, holding an image path, a nullable type code, the
 * recognized words and a creation-time string. typeText turns a type code into display text
 * through StrConstant.
 */
package com.taldano.scan.entity.db;

import com.taldano.scan.constant.StrConstant;

import org.litepal.crud.LitePalSupport;

/**
 * 识别记录（文件库）
 */
public class IdentifyLibInfo extends LitePalSupport {
    private long id;
    private String imgPath;
    //识别类型，见 StrConstant
    private Integer type;
    private String words;
    //yyyy-MM-dd HH:mm:ss，按文本排序
    private String createTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Reads the argument, not this record's own type field. A null code yields an empty string
     * without calling StrConstant.
     */
    public String typeText(Integer type) {
        return type == null ? "" : StrConstant.Companion.typeText(type);
    }
}
