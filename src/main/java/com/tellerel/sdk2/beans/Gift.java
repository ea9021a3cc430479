/*
 * One gift row; its id is what receiveGift sends to fetch the code.
 */
package com.tellerel.sdk2.beans;

public class Gift {
    public String id;
    public String header;
    public String cardname;
    public String content;
}
