/*
 * Parsed notice-list page. max_p is the number of pages, and each data row carries only id, title
 * and time. ApiClient.fetchNews turns each row into a NewsListItem.News through Gson, so content
 * stays null.
 */
package com.tellerel.sdk2.beans;

import java.util.ArrayList;

/**
 * 公告列表返回
 */
public class NoticeBean {
    private int code;
    private String message;
    private int max_p;
    private ArrayList<Data> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getMax_p() {
        return max_p;
    }

    public ArrayList<Data> getData() {
        return data;
    }

    public static class Data {
        private String id;
        private String title;
        private String time;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getTime() {
            return time;
        }
    }
}
