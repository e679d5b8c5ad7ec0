/*
 * Gives shared access to a page icon store whose delegate is obtained from the adapter dispatcher
 * and kept in a static field. getInstance creates one instance lazily and returns it afterwards.
 * Every operation is forwarded only when a delegate exists; otherwise it does nothing, and icon
 * listeners are never called. Icon requests wrap the caller's listener in the delegate's listener
 * type, which passes the page URL and bitmap straight through.
 */
package com.vivo.v5.webkit;

import android.content.ContentResolver;
import android.graphics.Bitmap;

import com.vivo.v5.interfaces.IWebIconDatabase;

public class WebIconDatabase {

    private static WebIconDatabase sWebIconDatabase = null;
    private static IWebIconDatabase sVivoWebIconDatabase = null;


    /**
     * Public, so code can bypass getInstance, and any new instance fetches the delegate again and
     * overwrites it for every instance.
     */
    public WebIconDatabase() {
        sVivoWebIconDatabase = (IWebIconDatabase) V5AdapterDispatcher.invokeAdapter(12201, new Object[0]);
    }

    public static WebIconDatabase getInstance() {
        if (sWebIconDatabase == null) {
            sWebIconDatabase = new WebIconDatabase();
        }
        return sWebIconDatabase;
    }

    public void open(String path) {

        if (sVivoWebIconDatabase != null) {
            sVivoWebIconDatabase.open(path);
        }
    }

    public void close() {
        if (sVivoWebIconDatabase != null) {
            sVivoWebIconDatabase.close();
        }
    }


    public void removeAllIcons() {
        if (sVivoWebIconDatabase != null) {
            sVivoWebIconDatabase.removeAllIcons();
        }
    }

    public void requestIconForPageUrl(String url, final IconListener listener) {
        if (sVivoWebIconDatabase != null) {
            sVivoWebIconDatabase.requestIconForPageUrl(url,
                    new IWebIconDatabase.IconListener() {
                        @Override
                        public void onReceivedIcon(String pageUrl, Bitmap icon) {
                            // listener is captured as given; if it is null, the first icon
                            // delivered throws NullPointerException.
                            listener.onReceivedIcon(pageUrl, icon);
                        }
                    });
        }
    }

    public void bulkRequestIconForPageUrl(ContentResolver cr, String where,
                                          final IconListener listener) {
        if (sVivoWebIconDatabase != null) {
            sVivoWebIconDatabase.bulkRequestIconForPageUrl(cr, where,
                    new IWebIconDatabase.IconListener() {

                        @Override
                        public void onReceivedIcon(String pageUrl, Bitmap icon) {
                            // Same forwarding wrapper as in requestIconForPageUrl; cr and where
                            // reach the delegate untouched.
                            listener.onReceivedIcon(pageUrl, icon);
                        }
                    });
        }
    }

    public void retainIconForPageUrl(String url) {
        if (sVivoWebIconDatabase != null) {
            sVivoWebIconDatabase.retainIconForPageUrl(url);
        }
    }

    public void releaseIconForPageUrl(String url) {
        if (sVivoWebIconDatabase != null) {
            sVivoWebIconDatabase.releaseIconForPageUrl(url);
        }
    }

    public interface IconListener {
        public void onReceivedIcon(String url, Bitmap icon);
    }
}
