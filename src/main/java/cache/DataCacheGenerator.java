/*
 * Looks up the request's source keys in the disk cache one by one and starts a fetch from the
 * first cached file that some model loader can handle. startNext advances through the keys and
 * pairs each with the helper's signature in a DataCacheKey. On a hit it takes the loaders for that
 * file and tries them in order, starting the fetcher of the first one whose data class has a load
 * path. The fetcher answers through onDataReady or onLoadFailed, which forward to the callback
 * with the current key and DATA_DISK_CACHE. The indexes persist between calls, so each call
 * resumes where the last one stopped.
 */
package cache;

import com.bumptech.glide.load.data.DataFetcher;
import load.DataSource;
import load.Key;
import model.ModelLoader;
import trace.TraceCompat;
import java.io.File;
import java.util.List;

class DataCacheGenerator implements DataSourceGenerator, DataFetcher.DataCallback
{
    private final List sourceIds;
    private final DecodeHelper helper;
    private final DataSourceCallback callback;
    private Key currentKey;
    /**
     * Starts at -1 so that the first increment selects key 0.
     */
    private int sourceIdIndex = -1;
    private List modelLoaders;
    private int modelLoaderIndex;
    /**
     * Volatile so that cancel sees the value most recently written by startNext.
     */
    private volatile ModelLoader.LoadData loadData;
    private File cacheFile;

    DataCacheGenerator(DecodeHelper helper, DataSourceCallback callback)
    {
        this(helper.getCacheKeys(), helper, callback);
    }

    DataCacheGenerator(List sourceIds, DecodeHelper helper, DataSourceCallback callback)
    {
        this.sourceIds = sourceIds;
        this.helper = helper;
        this.callback = callback;
    }

    private boolean hasNextModelLoader()
    {
        return this.modelLoaderIndex < this.modelLoaders.size();
    }

    @Override
    public boolean startNext()
    {
        TraceCompat.beginSection("DataCacheGenerator.startNext");

        try
        {
            while (true)
            {
                if (this.modelLoaders != null && this.hasNextModelLoader())
                {
                    // Cleared first so that a fetcher from an earlier key is not left here when no
                    // loader yields load data.
                    this.loadData = null;
                    boolean started;
                    for (started = false; !started && this.hasNextModelLoader(); ) {
                        // Post-increment: the index moves past this loader even when it yields
                        // nothing usable.
                        ModelLoader modelLoader = (ModelLoader) this.modelLoaders.get(this.modelLoaderIndex++);
                        this.loadData = modelLoader.buildLoadData(this.cacheFile, this.helper.getWidth(), this.helper.getHeight(), this.helper.getOptions());
                        if (this.loadData != null && this.helper.hasLoadPath(this.loadData.fetcher.getDataClass())) {
                            this.loadData.fetcher.loadData(this.helper.getPriority(), this);
                            started = true;
                        }
                    }

                    // False when every remaining loader for this file failed, even if more keys
                    // remain; the next call moves on to the next key.
                    return started;
                }

                ++this.sourceIdIndex;
                if (this.sourceIdIndex >= this.sourceIds.size()) {
                    return false;
                }

                Key sourceId = (Key) this.sourceIds.get(this.sourceIdIndex);
                DataCacheKey cacheKey = new DataCacheKey(sourceId, this.helper.getSignature());
                this.cacheFile = this.helper.getDiskCache().get(cacheKey);
                // On a miss the loop tries the next key; the old loader list is already exhausted,
                // so it is skipped.
                if (this.cacheFile != null) {
                    this.currentKey = sourceId;
                    this.modelLoaders = this.helper.getModelLoaders(this.cacheFile);
                    this.modelLoaderIndex = 0;
                }
            }
        } finally {
            TraceCompat.endSection();
        }
    }

    @Override
    public void onLoadFailed(Exception e) {
        // Uses the fetcher of the loader that started, the last one assigned to loadData.
        this.callback.onDataFetcherFailed(this.currentKey, e, this.loadData.fetcher, DataSource.DATA_DISK_CACHE);
    }

    @Override
    public void cancel() {
        ModelLoader.LoadData current = this.loadData;
        if (current != null) {
            current.fetcher.cancel();
        }

    }

    @Override
    public void onDataReady(Object data) {
        this.callback.onDataFetcherReady(this.currentKey, data, this.loadData.fetcher, DataSource.DATA_DISK_CACHE, this.currentKey);
    }
}
