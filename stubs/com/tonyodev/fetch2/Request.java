package com.tonyodev.fetch2;

/**
 * Stand-in for the Fetch2 download manager's Request, which can't be had here: the URL to
 * download and the file to write it to.
 */
public class Request {

    final String url;
    final String file;
    private Priority priority = Priority.NORMAL;
    private NetworkType networkType = NetworkType.ALL;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public void setNetworkType(NetworkType networkType) {
        this.networkType = networkType;
    }

    @Override
    public String toString() {
        return "Request(url=" + url + ", file=" + file + ", priority=" + priority + ", networkType=" + networkType + ")";
    }
}
