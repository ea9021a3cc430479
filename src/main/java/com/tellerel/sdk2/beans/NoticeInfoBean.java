/*
 * Parsed notice detail. Data has no id, so when ApiClient.fetchNewsDetail maps it to
 * NewsListItem.News through Gson, title, time and content carry over and the News id stays null.
 */
package com.tellerel.sdk2.beans;

/**
 * 公告详情返回；content 为Base64的HTML
 */
public class NoticeInfoBean {
    private int code;
    private String message;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String title;
        private String time;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getTime() {
            return time;
        }

        public String getContent() {
            return content;
        }
    }
}
