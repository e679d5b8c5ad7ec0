package com.vivo.v5.extension;

import com.vivo.v5.common.annotation.TypeBinding;
import com.vivo.v5.interfaces.IWebVideoViewClient;

/**
 * App-side client of the extension video view, mirrored to the core as IWebVideoViewClient.
 */
@TypeBinding(IWebVideoViewClient.class)
public class WebVideoViewClient {
}
