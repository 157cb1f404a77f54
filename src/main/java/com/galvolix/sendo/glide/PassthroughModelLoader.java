/*
 * Lets Glide use a model object as its own data. The loader returns a fetcher that hands back the
 * model cast to Result, so a ResourceDecoder can receive, for example, an ApplicationInfo or a
 * path string directly.
 */
package com.galvolix.sendo.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;

public class PassthroughModelLoader<Result, Source extends Result> implements ModelLoader<Source, Result> {
    @Override
    public DataFetcher<Result> getResourceFetcher(Source model, int width, int height) {
        return new CastingDataFetcher<>(model);
    }

    private static class CastingDataFetcher<Source, Result> implements DataFetcher<Result> {

        private final Source model;

        public CastingDataFetcher(Source model) {
            this.model = model;
        }

        @Override
        public Result loadData(Priority priority) throws Exception {
            // The unchecked cast holds for fetchers made by the outer loader, whose Source extends
            // Result.
            return (Result) model;
        }

        @Override
        public void cleanup() {

        }

        @Override
        public String getId() {
            // The model's text serves as the cache id, so two models with equal toString output
            // share cache entries.
            return model.toString();
        }

        /**
         * Nothing is in flight to cancel, since loadData returns immediately.
         */
        @Override
        public void cancel() {

        }
    }
}
