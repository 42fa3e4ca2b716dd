package com.nordanix.plugins.aads.playhaven;

import android.app.Activity;
import android.view.KeyEvent;

import com.nordanix.plugins.aads._amiscutils.IndeterminateProgressBar;
import com.playhaven.src.common.PHAPIRequest;
import com.playhaven.src.publishersdk.content.PHContent;
import com.playhaven.src.publishersdk.content.PHPublisherContentRequest;

import org.json.JSONObject;
import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Synchronous request to PlayHaven
 */
public class SynchronousShowRequest {

	/**
	 * A content request that shows a blocking spinner and captures key input until it is
	 * dismissed, cancelled or fails.
	 */
	private final PHPublisherContentRequest _request;
	private final IndeterminateProgressBar _progressBar;
	private boolean _completed;
	private final XLogger _log = XLoggerFactory.getXLogger(getClass());
	
	private SynchronousShowRequest(Activity activity, PHPublisherContentRequest request) {
		_request = request;
    	// Listeners are set before send() so no callback is missed.
    	_request.setOnContentListener(new ContentDelegate());
    	_request.setOnFailureListener(new FailureDelegate());
    	_progressBar = new IndeterminateProgressBar(activity);
	}
	
	/**
	 * Once completed, key events pass through again and showSync may start a new request.
	 */
	private synchronized void onCompleted() {
		_log.debug("Completed. State: {}", _request.getCurrentState());
		_completed = true;
	}
	
	private synchronized void onStartProgress() {
		_log.debug("Start progress bar");
		_progressBar.start();
	}
	
	private synchronized void onStopProgress() {
		_log.debug("Stop progress bar");
		_progressBar.stop();
	}
	
	public static SynchronousShowRequest send(Activity activity, PHPublisherContentRequest request) {
		final SynchronousShowRequest r = new SynchronousShowRequest(activity, request);
		// The spinner is shown before the request is sent, so it covers the whole wait.
		r.onStartProgress();
		r.send();
		return r;
	}
	
	private void send() {
		_request.send();
	}
	
	public synchronized boolean isCompleted() {
		return _completed;
	}
	
	/**
	 * While pending, every key-down is consumed. Back also cancels the request, removes the
	 * spinner and marks completion.
	 */
	public synchronized boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
		if(isCompleted()) {
			return false;
		} else {
			// Cancel, stop and complete run in this order under the lock, so no key is let through
			// before the spinner is removed.
			if(keyCode == KeyEvent.KEYCODE_BACK) {
				_log.debug("Cancelling request");
				_request.cancel();
				onStopProgress();
				onCompleted();
			}
			return true;
		}
	}
	
	/**
	 * Key-ups are consumed while pending so they do not reach the activity either.
	 */
	public synchronized boolean onKeyUp(Activity activity, int keyCode, KeyEvent event) {
		if(isCompleted()) {
			return false;
		} else {
			return true;
		}
	}
	
	private class ContentDelegate implements PHPublisherContentRequest.ContentDelegate {
    	/**
    	 * Called when the placement is dismissed either from API call or user click
    	 * @param request the caller
    	 * @param type the type of dismissal
    	 */
    	@Override
    	public void didDismissContent(PHPublisherContentRequest request, PHPublisherContentRequest.PHDismissType type) {
    		// The spinner is also removed here for content dismissed before it was displayed.
    		onStopProgress();
    		onCompleted();
    	}

    	/**
    	 * Called after the placement content has been succesfully presented to the user
    	 * @param request the caller
    	 * @param content the associated content of the request
    	 */
    	@Override
    	public void didDisplayContent(PHPublisherContentRequest request, PHContent content) {
    		_log.entry();
    	}
    	
    	@Override
    	public void requestFailed(PHAPIRequest request, Exception exception) {
    		_log.error("requestFailed()", exception);
    	}

    	@Override
    	public void requestSucceeded(PHAPIRequest request, JSONObject responseData) {
    		_log.entry();
    	}

    	/**
    	 * Called immediately before the placement content is presented to the user.
    	 * @param request the caller
    	 * @param content the associated content of the request
    	 */
    	@Override
    	public void willDisplayContent(PHPublisherContentRequest request, PHContent content) {
    		_log.entry();
    		// The spinner is removed before the content appears so it does not cover the
    		// placement.
    		onStopProgress();
    	}

    	/**
    	 * Called by the PlayHaven SDK to notify the app that it is about to load the content.
    	 * @param request the caller
    	 */
    	@Override
    	public void willGetContent(PHPublisherContentRequest request) {
    		_log.entry();
    	}
    }
	
	private class FailureDelegate implements PHPublisherContentRequest.FailureDelegate {

		@Override
		public void contentDidFail(PHPublisherContentRequest request, Exception exception) {
			_log.error(String.format("contentDidFail(): %s", request), exception);
			onStopProgress();
			onCompleted();
		}

		@Override
		public void didFail(PHPublisherContentRequest request, String error) {
			_log.error("didFail(): {}, {}", request, error);
			// Failure is the only path that ends the request without user action or dismissal.
			onStopProgress();
			onCompleted();
		}
		
	}
}
