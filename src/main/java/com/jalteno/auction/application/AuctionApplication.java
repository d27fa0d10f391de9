/*
 * The application entry point, delegating to Tinker: it enables all patch types and names the
 * ApplicationLike and loader classes by string, with false as the last flag.
 */
package com.jalteno.auction.application;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

public class AuctionApplication extends TinkerApplication {
    public AuctionApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, "com.jalteno.auction.tinker.app.AuctionApplicationLike", "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
