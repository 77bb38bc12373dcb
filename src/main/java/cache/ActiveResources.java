/*
 * Keeps the resources now in use, each stored under its key as a weak reference tied to one
 * reference queue. A task started by the constructor blocks on that queue. When the collector
 * clears a reference, that task drops the entry; if the entry was cacheable and still holds its
 * value, a new Resource around that value goes to the listener. activate replaces and releases any
 * earlier entry for the key, deactivate removes and releases one, and get returns the live
 * resource or cleans up an entry whose referent is gone. setListener must run before a cacheable
 * entry is cleaned up.
 */
package cache;

import load.Key;
import util.Preconditions;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

final class ActiveResources {
  private final boolean isCacheEnabled;
  final Map activeResources = new HashMap();
  private final ReferenceQueue referenceQueue = new ReferenceQueue();
  private Resource.ResourceListener listener;
  private final Executor executor;
  /**
   * Read on each pass of the cleanup loop; volatile so a write from another thread is seen there.
   */
  private volatile boolean isShutdown;

  ActiveResources(boolean isCacheEnabled) {
    this(isCacheEnabled, Executors.newSingleThreadExecutor(new ActiveResourcesThreadFactory()));
  }

  ActiveResources(boolean isCacheEnabled, Executor executor) {
    this.isCacheEnabled = isCacheEnabled;
    this.executor = executor;
    // remove() on the queue blocks, so draining runs on the executor rather than on the caller's
    // thread.
    executor.execute(new Runnable() {
      @Override
      public void run() {
        ActiveResources.this.cleanReferenceQueue();
      }
    });
  }

  synchronized void activate(Key key, Resource resource) {
    ResourceWeakReference reference = new ResourceWeakReference(key, resource, this.referenceQueue, this.isCacheEnabled);
    ResourceWeakReference previous = (ResourceWeakReference)this.activeResources.put(key, reference);
    // Releasing clears the old reference, so the collector does not enqueue it later; its cleanup
    // would otherwise remove the new entry stored under the same key.
    if (previous != null) {
      previous.release();
    }
  }

  void cleanReferenceQueue() {
    while(!this.isShutdown) {
      try {
        ResourceWeakReference reference = (ResourceWeakReference)this.referenceQueue.remove();
        this.cleanupReference(reference);
      } catch (InterruptedException e) {
        // Restores the interrupt flag; the loop itself ends only once isShutdown is set.
        Thread.currentThread().interrupt();
      }
    }
  }

  void cleanupReference(ResourceWeakReference reference) {
    ResourceValue value;
    synchronized(this) {
      this.activeResources.remove(reference.key);
      if (reference.isCacheable) {
        value = reference.resource;
        if (value == null) {
          return;
        }
      } else {
        return;
      }
    }

    // Built and handed to the listener outside this method's own lock.
    Resource released = new Resource(value, true, false, reference.key, this.listener);
    this.listener.onResourceReleased(reference.key, released);
  }

  synchronized void deactivate(Key key) {
    ResourceWeakReference reference = (ResourceWeakReference)this.activeResources.remove(key);
    if (reference != null) {
      reference.release();
    }

  }

  synchronized Resource get(Key key) {
    ResourceWeakReference reference = (ResourceWeakReference)this.activeResources.get(key);
    if (reference == null) {
      return null;
    } else {
      Resource resource = (Resource)reference.get();
      if (resource == null) {
        this.cleanupReference(reference);
      }

      return resource;
    }
  }

  void setListener(Resource.ResourceListener listener) {
    // Locks are taken in the order listener, then this.
    synchronized(listener) {
      synchronized(this) {
        this.listener = listener;
      }
    }
  }

  static final class ResourceWeakReference extends WeakReference {
    final boolean isCacheable;
    final Key key;
    /**
     * Strong hold on the underlying value, so the value outlives the collected wrapper and cleanup
     * can wrap it again; release sets it to null.
     */
    ResourceValue resource;

    ResourceWeakReference(Key key, Resource resource, ReferenceQueue queue, boolean isCacheEnabled) {
      super(resource, queue);
      this.key = (Key) Preconditions.checkNotNull(key);
      ResourceValue value;
      // With caching disabled no value is kept, but isCacheable still follows the resource, so
      // cleanup stops at the null value.
      if (resource.isMemoryCacheable() && isCacheEnabled) {
        value = (ResourceValue) Preconditions.checkNotNull(resource.getResource());
      } else {
        value = null;
      }

      this.resource = value;
      this.isCacheable = resource.isMemoryCacheable();
    }

    void release() {
      this.resource = null;
      this.clear();
    }
  }
}
