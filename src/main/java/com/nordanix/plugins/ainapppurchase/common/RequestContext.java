/*
 * Holds descriptive strings about one store request and its outcome for error reports; each setter
 * returns the same object, so a context can be built in one chained expression.
 */
package com.nordanix.plugins.ainapppurchase.common;

public class RequestContext {
  private String request;
  private String requestId;
  private String requestType;
  private String response;
  private String errorCode;

  public String getErrorCode() {
    return errorCode;
  }

  public String getRequest() {
    return request;
  }

  public String getRequestId() {
    return requestId;
  }

  public String getRequestType() {
    return requestType;
  }

  public String getResponse() {
    return response;
  }

  public RequestContext setErrorCode(String errorCode) {
    this.errorCode = errorCode;

    return this;
  }

  public RequestContext setRequest(String request) {
    this.request = request;

    return this;
  }

  public RequestContext setRequestId(String requestId) {
    this.requestId = requestId;

    return this;
  }

  public RequestContext setRequestType(String requestType) {
    this.requestType = requestType;

    return this;
  }

  public RequestContext setResponse(String response) {
    this.response = response;

    return this;
  }

  @Override
  public String toString() {
    // Only non-null fields appear, each on its own line and in a fixed order; a context with
    // nothing set prints as an empty string.
    String res = "";
    if (requestType != null)
      res += "Request type: " + requestType + "\n";

    if (requestId != null)
      res += "Request ID: " + requestId + "\n";

    if (request != null)
      res += "Request: " + request + "\n";

    if (errorCode != null)
      res += "Error code: " + errorCode + "\n";

    if (response != null)
      res += "Response: " + response + "\n";

    return res;
  }

}
