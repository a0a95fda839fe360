/*
 * Declares two callbacks: onStart takes nothing, and onFinish receives a single response string.
 */
package com.caldanor.ffmpegnew;

interface ResponseHandler {
    public void onStart();
    public void onFinish(String response);
}
