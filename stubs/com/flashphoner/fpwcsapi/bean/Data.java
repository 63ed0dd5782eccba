package com.flashphoner.fpwcsapi.bean;

/**
 * Stand-in for the Flashphoner WCS SDK's Data bean (application data from the server), which
 * can't be had here. The stand-in server sends none.
 */
public class Data {
}
