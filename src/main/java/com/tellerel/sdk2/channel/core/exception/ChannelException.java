/*
 * Checked exception that carries an optional numeric error code and channel name alongside the
 * message and cause. Each constructor fills only the fields it takes, and the setters can change
 * them afterwards.
 */
package com.tellerel.sdk2.channel.core.exception;

/**
 * 渠道异常类
 */
public class ChannelException extends Exception {
    
    /**
     * Stays 0 when a constructor without a code is used, so an unset code cannot be told apart
     * from an explicit 0.
     */
    private int errorCode;
    /**
     * Stays null unless a constructor or the setter provides it.
     */
    private String channelName;
    
    public ChannelException(String message) {
        super(message);
    }
    
    public ChannelException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
    
    public ChannelException(String channelName, int errorCode, String message) {
        super(message);
        this.channelName = channelName;
        this.errorCode = errorCode;
    }
    
    public ChannelException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public ChannelException(String channelName, int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.channelName = channelName;
        this.errorCode = errorCode;
    }
    
    public int getErrorCode() {
        return errorCode;
    }
    
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
    
    public String getChannelName() {
        return channelName;
    }
    
    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }
    
    @Override
    public String toString() {
        // For example, channel "kyzh", code 1001 and message "timeout" produce
        // ChannelException{channelName='kyzh', errorCode=1001, message='timeout'}. An unset
        // channel prints as null.
        return "ChannelException{" +
                "channelName='" + channelName + '\'' +
                ", errorCode=" + errorCode +
                ", message='" + getMessage() + '\'' +
                '}';
    }
}
