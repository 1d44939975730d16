package com.autonavi.core.network.inter.response;

/**
 * The answer to a request: the request and the HTTP status code.
 */
public class HttpResponse {
    public interface Request {
        String getUrl();

        String getMethod();
    }

    private final Request request;
    private final int statusCode;

    public HttpResponse(Request request, int statusCode) {
        this.request = request;
        this.statusCode = statusCode;
    }

    public Request getRequest() {
        return request;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
