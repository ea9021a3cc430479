/*
 * Receives an ApiCall result: onResponse with the parsed answer, or onFailure with the parsing
 * error.
 */
package com.tellerel.sdk2.http;

public interface ApiCallback<T> {
    void onResponse(ApiCall<T> call, ApiResponse<T> response);

    void onFailure(ApiCall<T> call, Throwable throwable);
}
