package com.gardevo.pcnetandroid.jsapi;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Bridge service for a reading page's folio data; pages get its name in the init data.
 */
@Singleton
public class FolioDataApi extends JsApiService {
    @Inject
    FolioDataApi() {
    }

    @Override
    public String getName() {
        return "folioDataService";
    }
}
