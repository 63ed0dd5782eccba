package com.flashphoner.fpwcsapi.bean;

/**
 * Stand-in for the Flashphoner WCS SDK's Connection bean, which can't be had here: the connection
 * a session is opened with and that its events report.
 */
public class Connection {
}
