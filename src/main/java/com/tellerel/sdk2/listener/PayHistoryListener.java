/*
 * Receives one page of orders with its sum and name; PayRequests passes the number of orders as
 * pagesize.
 */
package com.tellerel.sdk2.listener;

import com.tellerel.sdk2.beans.PayHistory;

import java.util.ArrayList;

public interface PayHistoryListener {
    void payHistory(String sum, String public_name, int page, int pagesize, ArrayList<PayHistory.Order> orders);
}
