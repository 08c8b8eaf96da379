/*
 * Holds the description of a server endpoint read from JSON: its key, description, path, object
 * type, load flags, and whether its results may be cached or fetched silently.
 */
package mobi.ixtevan.baladiyatibase.model;

import mobi.ixtevan.http.json.SafeJsonObject;

public class ApiSource extends BaseModel {

    private String key, description, api, objectType;
    private int onLoad, loadMore;
    private boolean shouldCache, silent;

    public ApiSource(SafeJsonObject json){
        super(json);
        key = json.optString("key");
        description = json.optString("description");
        api = json.optString("api");
        // The kind of objects the api answers, e.g. the options of a dropdown field.
        objectType = json.optString("object_type");
        onLoad = json.optInt("on_load");
        loadMore = json.optInt("load_more");
        // Only an integer 1 turns caching on: a missing value defaults to 0, and values such as 0
        // or 2 both give false.
        shouldCache = json.optInt("should_cache", 0) == 1;
        silent = json.optBoolean("silent");
    }

    public boolean isSilent() {
        return silent;
    }

    public String getKey() {
        return key;
    }

    public String getApi() {
        return api;
    }

    public int getLoadMore() {
        return loadMore;
    }

    public boolean isShouldCache() {
        return shouldCache;
    }

    public String getObjectType() {
        return objectType;
    }
}
