/*
 * Success and error both return a T together with the reqId of the request.
 */
package com.rennonor.SchoolDiary.listener;

public interface IAsyncTaskCompleteListener<T> {

    void OnTaskSuccess(T result, int reqId);

    void OnTaskError(T result, int reqId);
}
