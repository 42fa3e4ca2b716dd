package com.nordanix.plugins.ainapppurchase.common;

import com.nordanix.plugins.ainapppurchase.Receipt;

/**
 * A receipt whose signature did not verify against the store's public key. Carries the receipt so
 * its token and sku can be reported.
 */
public class ReceiptRejectedException extends Exception {
  private static final long serialVersionUID = 1L;

  private final Receipt receipt;

  public ReceiptRejectedException(Receipt receipt) {
    super("Receipt rejected: " + receipt.getSku());
    this.receipt = receipt;
  }

  public Receipt getReceipt() {
    return receipt;
  }
}
