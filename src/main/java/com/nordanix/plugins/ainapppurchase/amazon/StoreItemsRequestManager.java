/*
 * Splits a list of SKUs into batches of at most maxSKUs and runs one blocking item-data request
 * per batch on the supplied executor. It returns a single future whose value is all batches' item
 * descriptions joined in batch order. Each pending Request stays in the shared requests set from
 * submission until a callback routed through onSuccess or onFailure matches its request id,
 * completes its future and removes it. Without such a callback, that batch's executor thread stays
 * blocked.
 */
package com.nordanix.plugins.ainapppurchase.amazon;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.nordanix.plugins.ainapppurchase.ItemDescription;
import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

public class StoreItemsRequestManager {
  /**
   * Flattens the per-batch lists in the order given: for [[a,b],[c]] the result is a new list
   * [a,b,c], and an empty outer list gives an empty list.
   */
  private static class ListConcatenator<V> implements Function<List<List<V>>, List<V>> {
    @Override
    public List<V> apply(List<List<V>> lists) {
      List<V> res = new ArrayList<V>();
      for (List<V> list : lists) {
        res.addAll(list);
      }

      return res;
    }
  }

  /**
   * One batch. call() starts the store request and then blocks its executor thread until onSuccess
   * or onFailure with the same request id completes the future. The id is stored under the
   * request's lock, so a callback arriving on another thread before it is stored waits for it.
   */
  private static class Request implements Callable<List<ItemDescription>> {
    private SettableFuture<List<ItemDescription>> future;
    private String requestId;
    private Set<String> skus;

    public Request(List<String> skus) {
      future = SettableFuture.create();
      // Copying into a HashSet drops duplicate SKUs within the batch and detaches the request from
      // the subList view made by partition.
      this.skus = new HashSet<String>(skus);
    }

    @Override
    public List<ItemDescription> call() throws InterruptedException, ExecutionException {
      synchronized (this) {
        requestId = PurchasingManager.initiateItemDataRequest(skus);
      }

      // Blocks with no timeout; an exception set by onFailure comes out wrapped in
      // ExecutionException, which fails this batch's executor future.
      return future.get();
    }

    public synchronized boolean onFailure(String requestId, Throwable t) {
      // Before call() has stored an id, requestId is null, so a non-null id never matches and the
      // caller moves on to the next request.
      if (!Objects.equal(this.requestId, requestId))
        return false;

      future.setException(t);

      return true;
    }

    public synchronized boolean onSuccess(String requestId, List<ItemDescription> itemDescrs) {
      if (!Objects.equal(this.requestId, requestId))
        return false;

      future.set(itemDescrs);
      return true;
    }

  }

  private final ListConcatenator<ItemDescription> cachedResponseConcatenator = new ListConcatenator<ItemDescription>();
  private ListeningExecutorService executorService;
  private int maxSKUs;

  /**
   * Pending batches, shared between queryStoreItems and the callback threads; every access locks
   * on the set itself.
   */
  private final Set<Request> requests;

  public StoreItemsRequestManager(ExecutorService execService, int maxSKUs) {
    executorService = MoreExecutors.listeningDecorator(execService);
    requests = new HashSet<Request>();
    this.maxSKUs = maxSKUs;
  }

  private static <T> List<List<T>> partition(List<T> list, int size) {
    List<List<T>> res = new ArrayList<List<T>>();
    // Example: 250 SKUs with size 100 give views [0,100), [100,200) and [200,250); an empty list
    // gives no batches.
    for (int i = 0; i < list.size(); i += size)
      res.add(list.subList(i, Math.min(i + size, list.size())));
    return res;
  }

  private boolean propagateCallToRequests(Predicate<Request> c) {
    synchronized (requests) {
      for (Request r : requests) {
        // Returning right after the removal keeps the for-each iterator from being used after the
        // set changes, and means at most one request handles a given id.
        if (c.apply(r)) {
          requests.remove(r);

          return true;
        }
      }

      return false;
    }
  }

  /**
   * Returns false when no pending request holds this id, for instance a second callback for an id
   * already completed and removed.
   */
  public boolean onFailure(final String requestId, final Throwable t) {
    return propagateCallToRequests(new Predicate<Request>() {
      @Override
      public boolean apply(Request input) {
        return input.onFailure(requestId, t);
      }
    });
  }

  public boolean onSuccess(final String requestId, final List<ItemDescription> itemDescrs) {
    return propagateCallToRequests(new Predicate<Request>() {
      @Override
      public boolean apply(Request input) {
        return input.onSuccess(requestId, itemDescrs);
      }
    });
  }

  public ListenableFuture<List<ItemDescription>> queryStoreItems(List<String> skus) {
    List<ListenableFuture<List<ItemDescription>>> list = new ArrayList<ListenableFuture<List<ItemDescription>>>();
    for (List<String> batch : partition(skus, maxSKUs)) {
      Request request = new Request(batch);
      synchronized (requests) {
        // Registered before submission, so the request is already in the set when its call()
        // issues the store request and a callback looks for it.
        requests.add(request);
      }
      list.add(executorService.submit(request));
    }

    // allAsList keeps batch order and fails the combined future if any batch fails; the
    // concatenation is cheap, so it runs on the completing thread.
    return Futures.transform(Futures.allAsList(list), cachedResponseConcatenator, MoreExecutors.directExecutor());
  }
}
