package com.tonyodev.fetch2core;

/**
 * Stand-in for the Fetch2 download manager's Func, which can't be had here: a callback with one
 * result.
 */
public interface Func<R> {

    void call(R result);
}
