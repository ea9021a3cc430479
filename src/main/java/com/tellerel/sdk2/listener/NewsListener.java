/*
 * Delivers one page of news entries with its count and page number.
 */
package com.tellerel.sdk2.listener;

import com.tellerel.sdk2.beans.NewsListItem;

import java.util.ArrayList;

public interface NewsListener {
    void listener(int count, int page, ArrayList<NewsListItem.News> news);
}
