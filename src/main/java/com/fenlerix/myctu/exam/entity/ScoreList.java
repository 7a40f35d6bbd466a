/*
 * One page of exam scores: the page count, the current page number and the items on that page.
 * Both numbers are strings, so callers parse them before comparing.
 */
package com.fenlerix.myctu.exam.entity;

import java.util.List;

/**
 * 成绩列表（分页）
 */
public class ScoreList {
    // 总页数
    private String totalpage;
    // 当前页码
    private String pagenum;
    // 成绩条目
    private List<ExamScore> items;

    public ScoreList() {
    }

    public String getTotalpage() {
        return totalpage;
    }

    public void setTotalpage(String totalpage) {
        this.totalpage = totalpage;
    }

    public String getPagenum() {
        return pagenum;
    }

    public void setPagenum(String pagenum) {
        this.pagenum = pagenum;
    }

    /**
     * Returns the stored list itself, not a copy, and null until setItems runs.
     */
    public List<ExamScore> getItems() {
        return items;
    }

    public void setItems(List<ExamScore> items) {
        this.items = items;
    }
}
