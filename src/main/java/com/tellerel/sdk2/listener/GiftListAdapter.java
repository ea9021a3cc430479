/*
 * Single-method callback that receives a list of Gift items at once.
 */
package com.tellerel.sdk2.listener;

import com.tellerel.sdk2.beans.Gift;

import java.util.ArrayList;

public interface GiftListAdapter {
    void getListGift(ArrayList<Gift> gifts);
}
