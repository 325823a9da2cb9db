/*
 * Gives TinkerApplication its settings through a no-argument constructor: every patch type
 * enabled, the delegate ApplicationLike class name, the loader class name and a false final flag.
 */
package com.wellatro.news.tinker;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

/**
 * The manifest's Application: Tinker's loader application, which loads any installed patch and then
 * hands every lifecycle call on to com.wellatro.news.HipuApplication, the ApplicationLike.
 */
public class HipuTinkerApplication extends TinkerApplication {
    public HipuTinkerApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, "com.wellatro.news.HipuApplication",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
