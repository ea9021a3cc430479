package com.tellerel.sdk2.beans;

public class NewsListItem {
    /**
     * content is Base64 HTML, filled only for a single item.
     */
    public static class News {
        public String id;
        public String title;
        public String time;
        public String content;
    }
}
