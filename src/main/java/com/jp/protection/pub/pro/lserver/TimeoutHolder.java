package com.jp.protection.pub.pro.lserver;

/**
 * Knows how long the licensing server keeps a lock that is not confirmed.
 */
public interface TimeoutHolder {

    /** @return the timeout in milliseconds. */
    long getTimeout();
}
