// Stand-in for the PlayHaven SDK's PHPublisherContentRequest (shows a placement's content), which
// can't be had here. send() fails through the failure listener without the app's token and
// secret; otherwise the content for the placement is fetched and displayed (dismissed if there is
// none, failed if it can't load), each step told to the content listener, posted to the main
// looper. No content view is drawn: test code acts for the user in the content with closeContent()
// and makePurchase().
package com.playhaven.src.publishersdk.content;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.playhaven.src.common.PHAPIRequest;
import com.playhaven.src.common.PHConfig;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PHPublisherContentRequest extends PHAPIRequest {

    public interface PurchaseDelegate {
        void shouldMakePurchase(PHPublisherContentRequest request, PHPurchase purchase);
    }

    public interface ContentDelegate {
        void willGetContent(PHPublisherContentRequest request);
        void willDisplayContent(PHPublisherContentRequest request, PHContent content);
        void didDisplayContent(PHPublisherContentRequest request, PHContent content);
        void didDismissContent(PHPublisherContentRequest request, PHDismissType type);
        void requestSucceeded(PHAPIRequest request, JSONObject responseData);
        void requestFailed(PHAPIRequest request, Exception exception);
    }

    public interface FailureDelegate {
        void didFail(PHPublisherContentRequest request, String error);
        void contentDidFail(PHPublisherContentRequest request, Exception exception);
    }

    public enum PHDismissType { CloseButtonTriggered, NoContentTriggered }

    /** Placements with nothing to show, and placements whose content fails to load (test code adds them). */
    public static final Set<String> noContent = new HashSet<String>();
    public static final Set<String> failingContent = new HashSet<String>();

    private static long lastDismissedAt = -1;

    public final Activity activity;
    public final String placement;
    private PurchaseDelegate purchaseDelegate;
    private ContentDelegate contentDelegate;
    private FailureDelegate failureDelegate;
    private String state = "Initialized";
    private PHContent content;

    public PHPublisherContentRequest(Activity activity, String placement) {
        this.activity = activity;
        this.placement = placement;
    }

    public static boolean didDismissContentWithin(long range) {
        return lastDismissedAt >= 0 && SystemClock.uptimeMillis() - lastDismissedAt < range;
    }

    public void setOnPurchaseListener(PurchaseDelegate delegate) {
        purchaseDelegate = delegate;
    }

    public void setOnContentListener(ContentDelegate delegate) {
        contentDelegate = delegate;
    }

    public void setOnFailureListener(FailureDelegate delegate) {
        failureDelegate = delegate;
    }

    public String getCurrentState() {
        return state;
    }

    @Override
    public void send() {
        super.send();
        state = "Preloading";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (state.equals("Canceled")) {
                    return;
                }
                if (PHConfig.token == null || PHConfig.secret == null) {
                    state = "Failed";
                    if (failureDelegate != null) {
                        failureDelegate.didFail(PHPublisherContentRequest.this, "No token and secret");
                    }
                    return;
                }
                if (contentDelegate != null) {
                    contentDelegate.willGetContent(PHPublisherContentRequest.this);
                }
                if (noContent.contains(placement)) {
                    state = "Done";
                    if (contentDelegate != null) {
                        contentDelegate.didDismissContent(PHPublisherContentRequest.this, PHDismissType.NoContentTriggered);
                    }
                    return;
                }
                if (failingContent.contains(placement)) {
                    state = "Failed";
                    if (failureDelegate != null) {
                        failureDelegate.contentDidFail(PHPublisherContentRequest.this, new Exception("Content failed to load"));
                    }
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("placement_id", placement);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                content = new PHContent(placement);
                if (contentDelegate != null) {
                    contentDelegate.requestSucceeded(PHPublisherContentRequest.this, response);
                    contentDelegate.willDisplayContent(PHPublisherContentRequest.this, content);
                }
                state = "DisplayingContent";
                if (contentDelegate != null) {
                    contentDelegate.didDisplayContent(PHPublisherContentRequest.this, content);
                }
            }
        });
    }

    public void cancel() {
        state = "Canceled";
    }

    /** The user closes the displayed content. */
    public void closeContent() {
        if (state.equals("DisplayingContent")) {
            state = "Done";
            lastDismissedAt = SystemClock.uptimeMillis();
            if (contentDelegate != null) {
                contentDelegate.didDismissContent(this, PHDismissType.CloseButtonTriggered);
            }
        }
    }

    /** The user takes up a purchase offered in the displayed content. */
    public void makePurchase(PHPurchase purchase) {
        if (state.equals("DisplayingContent") && purchaseDelegate != null) {
            purchaseDelegate.shouldMakePurchase(this, purchase);
        }
    }
}
