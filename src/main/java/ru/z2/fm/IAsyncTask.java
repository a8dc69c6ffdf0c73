/*
 * Callback contract for a background job that produces a string and then reports either that
 * string or a failure.
 */
package ru.z2.fm;

public interface IAsyncTask {

    String doBackground();
    void onResponse(String response);
    void onFailed();
}
