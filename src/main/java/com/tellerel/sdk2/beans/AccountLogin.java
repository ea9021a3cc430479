package com.tellerel.sdk2.beans;

/**
 * A guest account made by the server.
 */
public class AccountLogin {
    public String user_name;
    public String passwd;
    public String token;
    public String login_uid;
    public int idcard_verify;
}
