/*
 * Collects user context values (openId, token, latitude, longitude and an) into a map through a
 * fluent builder. Each with-method puts one string under a fixed key and returns the builder for
 * chaining; repeating a method overwrites the earlier value.
 */
package com.vivo.agent.speech;

import java.util.HashMap;
import java.util.Map;

public class UserContextParams {
    public static class UserContextBuilder {
        Map params = new HashMap();

        public UserContextParams.UserContextBuilder withOpenId(String openId) {
            this.params.put("openId", openId);
            return this;
        }

        public UserContextParams.UserContextBuilder withToken(String token) {
            this.params.put("token", token);
            return this;
        }

        public UserContextParams.UserContextBuilder withLatitude(String latitude) {
            this.params.put("latitude", latitude);
            return this;
        }

        public UserContextParams.UserContextBuilder withLongitude(String longitude) {
            this.params.put("longitude", longitude);
            return this;
        }

        public UserContextParams.UserContextBuilder withAn(String an) {
            this.params.put("an", an);
            return this;
        }

        /**
         * Returns the builder's own map rather than a copy, so later with-calls still change it.
         */
        public Map getParams() {
            return this.params;
        }

    }
}
