package com.gq.hp.downloadlib.http;

/** The answer to one HttpSender request, given on the sender's worker thread. */
public interface IHttpResult {
    void success(String response);

    void error(String msg);
}
