// Stand-in for the Amazon In-App Purchasing SDK (v1, package com.amazon.inapp.purchasing), with only
// the members AmazonIAP and StoreItemsRequestManager use. Written from those callers.
package com.amazon.inapp.purchasing;

import java.util.Set;

/**
 * Carries one purchase updates answer built by its package-private constructor, so only
 * same-package code such as PurchasingManager creates it; getters return the stored values
 * unchanged.
 */
public final class PurchaseUpdatesResponse {
    public enum PurchaseUpdatesRequestStatus {
        SUCCESSFUL,
        FAILED
    }

    private final String requestId;
    private final PurchaseUpdatesRequestStatus status;
    private final Set<Receipt> receipts;
    private final Offset offset;
    private final boolean isMore;

    PurchaseUpdatesResponse(String requestId, PurchaseUpdatesRequestStatus status,
            Set<Receipt> receipts, Offset offset, boolean isMore) {
        this.requestId = requestId;
        this.status = status;
        this.receipts = receipts;
        this.offset = offset;
        this.isMore = isMore;
    }

    public String getRequestId() {
        return requestId;
    }

    public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
        return status;
    }

    public Set<Receipt> getReceipts() {
        return receipts;
    }

    public Offset getOffset() {
        return offset;
    }

    public boolean isMore() {
        return isMore;
    }
}
