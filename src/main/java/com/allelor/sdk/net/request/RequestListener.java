/*
 * Receives either the decoded reply or an ExceptionRes for each transaction.
 */
package com.allelor.sdk.net.request;

public interface RequestListener<T> {

    void onFailed(int transID, ExceptionProtos.ExceptionRes res);

    void onSuccess(int transID, T res);
}
