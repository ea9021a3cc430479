package com.tellerel.sdk2.http;

public class ApiResponse<T> {
    private final T body;

    public ApiResponse(T body) {
        this.body = body;
    }

    /**
     * null for an empty answer.
     */
    public T body() {
        return body;
    }
}
