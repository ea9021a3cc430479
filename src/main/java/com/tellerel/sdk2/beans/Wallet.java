/*
 * Balance fields parsed from the data of ApiClient.getWallet's Code<Wallet> response.
 */
package com.tellerel.sdk2.beans;

public class Wallet {
    public String bind;
    public String coin;
    public String face;
}
