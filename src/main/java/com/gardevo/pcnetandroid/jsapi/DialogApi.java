package com.gardevo.pcnetandroid.jsapi;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Bridge service for native dialogs; pages get its name in the init data.
 */
@Singleton
public class DialogApi extends JsApiService {
    @Inject
    DialogApi() {
    }

    @Override
    public String getName() {
        return "dialogService";
    }
}
