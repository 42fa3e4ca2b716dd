/*
 * Checked exception for a failed store request that can carry a RequestContext; setContext returns
 * the exception, so a context can be attached inside a throw expression.
 */
package com.nordanix.plugins.ainapppurchase.common;

public class RequestFailedException extends Exception {
  private static final long serialVersionUID = 7139226889661373201L;

  private RequestContext context;

  public RequestFailedException() {
  }

  public RequestFailedException(String message) {
    super(message);
  }

  public RequestFailedException(String message, Throwable cause) {
    super(message, cause);
  }

  public RequestFailedException(Throwable cause) {
    super(cause);
  }

  public RequestContext getContext() {
    return context;
  }

  public RequestFailedException setContext(RequestContext context) {
    this.context = context;

    return this;
  }

  @Override
  public String toString() {
    // The context block is appended after the usual class name and message, and is left out when
    // no context is set.
    String res = super.toString();
    if (context != null)
      res += "\nContext\n" + context.toString();

    return res;
  }

}
