package com.flashphoner.fpwcsapi.bean;

/**
 * Stand-in for the Flashphoner WCS SDK's StreamStatus, which can't be had here: the statuses a
 * stream reports.
 */
public enum StreamStatus {
    NEW,
    PENDING,
    PUBLISHING,
    PLAYING,
    PAUSED,
    UNPUBLISHED,
    STOPPED,
    FAILED,
    RESIZE,
    SNAPSHOT_COMPLETE,
    NOT_ENOUGH_BANDWIDTH,
    PLAYBACK_PROBLEM,
    LOCAL_STREAM_STOPPED,
}
