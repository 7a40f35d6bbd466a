/*
 * Holds the server endpoint addresses as constants, each made by appending a path to one base
 * address, plus a helper that gathers them all into a list.
 */
package com.fenlerix.myctu.exam.utils;

import java.util.ArrayList;
import java.util.List;

public class Urls {

    public final static String BASE_URL = "http://ip:8080/exam";

    public final static String LOGIN_URL = BASE_URL + "/exam/login";      //登录

    public final static String EXAM_LIST_URL = BASE_URL + "/exam/examlist";  //考试列表

    public final static String EXAM_INFO_URL = BASE_URL + "/exam/notice"; //考试信息

    public final static String CHECKIN_URL = BASE_URL + "/exam/checkin"; //登录判断

    public final static String SUBMIT_URL = BASE_URL + "/exam/handin";      //提交

    public final static String QUERY_SCORE_URL = BASE_URL + "/exam/queryscore"; //查询成绩

    public final static String USER_URL = BASE_URL + "/exam/queryuser"; //用户信息

    /**
     * Builds a new list on each call: BASE_URL first, then the seven endpoints in declaration
     * order.
     */
    public static List<String> getUrls() {
        List<String> list = new ArrayList<String>();
        list.add(BASE_URL);
        list.add(LOGIN_URL);
        list.add(EXAM_LIST_URL);
        list.add(EXAM_INFO_URL);
        list.add(CHECKIN_URL);
        list.add(SUBMIT_URL);
        list.add(QUERY_SCORE_URL);
        list.add(USER_URL);
        return list;
    }
}
