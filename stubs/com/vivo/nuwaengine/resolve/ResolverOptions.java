// Stand-in for the vendor card engine's resolver options (not served).
package com.vivo.nuwaengine.resolve;

import android.content.Context;

import com.vivo.nuwaengine.update.OnCardContentChangeListener;

public class ResolverOptions {
    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setAppletStoragePath(String path) {
            return this;
        }

        public Builder setInterceptClickEvent(boolean intercept) {
            return this;
        }

        public Builder setOnCardContentChangeListener(OnCardContentChangeListener listener) {
            return this;
        }

        public ResolverOptions build() {
            return new ResolverOptions();
        }
    }
}
