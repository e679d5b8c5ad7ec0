/*
 * Holds the connection settings a local speech client supplies, in two forms: a mutable bean with
 * setters, and a Params value whose fields can only be read, assembled through its nested Builder.
 * The Builder collects fields one call at a time, and build copies them into a new Params, so
 * later Builder calls do not alter a Params already built. Two Builder methods also reconfigure
 * the process-wide LocalAsrLog when they are called, not at build time: withPkgName sets the log
 * tag and witLogLevel sets the level.
 */
package com.vivo.aisdk.speech.local.asr;

import android.content.Context;

/**
 * 语音ASR客户端连接参数定义
 */
public class LocalAsrContext {

    private Context context;  // 上下文

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private String appId;   // AppId

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }


    private String appKey;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    private String fp;  // 指纹

    public String getFp() {
        return fp;
    }

    public void setFp(String fp) {
        this.fp = fp;
    }

    private String userPkg;   // 包名

    public String getUserPkg() {
        return userPkg;
    }

    public void setUserPkg(String userPkg) {
        this.userPkg = userPkg;
    }

    private String userVer;   // 主版本号

    public String getUserVer() {
        return userVer;
    }

    public void setUserVer(String userVer) {
        this.userVer = userVer;
    }


    private int userVerCode;   // 小版本号

    public int getUserVerCode() {
        return userVerCode;
    }

    public void setUserVerCode(int userVerCode) {
        this.userVerCode = userVerCode;
    }

    private String sysVer;   // 系统版本号

    public String getSysVer() {
        return sysVer;
    }

    public void setSysVer(String sysVer) {
        this.sysVer = sysVer;
    }

    private String androidVer;   // 安卓版本号

    public String getAndroidVer() {
        return androidVer;
    }

    public void setAndroidVer(String androidVer) {
        this.androidVer = androidVer;
    }


    /**
     * Read-only snapshot of the client settings: every field is copied once from a Builder in the
     * constructor and has only a getter. Unlike the outer bean, it also carries model, product and
     * log level.
     */
    public static final class Params {
        private Context context;  // 上下文
        private String appId;   // AppId
        private String appKey;
        private String fp;  // 指纹
        private String userPkg;   // 包名
        private String userVer;   // 主版本号
        private String sysVer;   // 系统版本号
        private int userVerCode;   // 小版本号
        private String androidVer;   // 安卓版本号
        private String model;   // 手机型号
        private String product;   // 产品id
        /**
         * Stored as the Builder gave it, so an out-of-range value is kept here even though
         * LocalAsrLog falls back to INFO for it; an unset value stays 0.
         */
        private int logLevel; // 日志级别: verbose 2，debug 3，info 4，warn 5，error 6

        /**
         * Copies each Builder field; any field the Builder never set stays null, or 0 for
         * userVerCode and logLevel.
         */
        public Params(Builder builder) {
            this.context = builder.context;
            this.appId = builder.appId;
            this.appKey = builder.appKey;
            this.fp = builder.fp;
            this.userPkg = builder.userPkg;
            this.userVer = builder.userVer;
            this.userVerCode = builder.userVerCode;
            this.model = builder.model;
            this.sysVer = builder.sysVer;
            this.androidVer = builder.androidVer;
            this.product = builder.product;
            this.logLevel = builder.logLevel;
        }

        public Context getContext() {
            return context;
        }

        public String getAppId() {
            return appId;
        }

        public String getAppKey() { return appKey; }

        public String getFp() {
            return fp;
        }

        public String getUserPkg() {
            return userPkg;
        }

        public String getUserVer() {
            return userVer;
        }

        public int getUserVerCode() {
            return userVerCode;
        }

        public String getSysVer() {
            return sysVer;
        }

        public String getAndroidVer() {
            return androidVer;
        }

        public String getModel() {
            return model;
        }

        public String getProduct() {
            return product;
        }

        public int getLogLevel() {
            return logLevel;
        }

        /**
         * Leaves appKey and fp out, so those two values never appear in this string.
         */
        @Override
        public String toString() {
            return "Params{" +
                    "context=" + context +
                    ", appId='" + appId + '\'' +
                    ", userPkg='" + userPkg + '\'' +
                    ", userVer='" + userVer + '\'' +
                    ", userVerCode=" + userVerCode +
                    ", sysVer='" + sysVer + '\'' +
                    ", androidVer='" + androidVer + '\'' +
                    ", model='" + model + '\'' +
                    ", product='" + product + '\'' +
                    ", logLevel=" + logLevel +
                    '}';
        }

        /**
         * Collects settings through chained with* calls, each returning this Builder; nothing is
         * validated, so build accepts any combination, including none set at all.
         */
        public static final class Builder {
            private Context context;  // 上下文
            private String appId;   // AppId
            private String appKey;
            private String fp;  // 指纹
            private String userPkg;   // 包名
            private String userVer;   // 主版本号
            private String sysVer;   // 系统版本号
            private int userVerCode;   // 小版本号
            private String androidVer;   // 安卓版本号
            private String model;   // 手机型号
            private String product;   // 产品
            private int logLevel; // 日志级别: verbose 2，debug 3，info 4，warn 5，error 6

            /**
             * Stores the application context rather than the argument, so the passed object itself
             * is not kept; a null context throws NullPointerException at this call.
             */
            public Builder withContext(Context context) {
                this.context = context.getApplicationContext();
                return this;
            }

            public Builder withAppId(String appId) {
                this.appId = appId;
                return this;
            }

            public Builder withAppKey(String appKey) { this.appKey = appKey; return this; }

            public Builder withFp(String fp) {
                this.fp = fp;
                return this;
            }

            /**
             * Also rewrites the global log tag right away, even if build is never called; for
             * example, package "app.demo" gives the tag prefix "_V_AISDK_LocalAsr-app.demo-".
             */
            public Builder withPkgName(String userPkg) {
                this.userPkg = userPkg;
                LocalAsrLog.setTag(userPkg);
                return this;
            }

            public Builder withPkgVer(String userVer) {
                this.userVer = userVer;
                return this;
            }

            public Builder withPkgVerCode(int userVerCode) {
                this.userVerCode = userVerCode;
                return this;
            }

            public Builder withSysVer(String sysVer) {
                this.sysVer = sysVer;
                return this;
            }

            public Builder withAndVer(String androidVer) {
                this.androidVer = androidVer;
                return this;
            }

            public Builder withModel(String model) {
                this.model = model;
                return this;
            }

            public Builder withProduct(String product) {
                this.product = product;
                return this;
            }

            /**
             * Also applies the level to LocalAsrLog immediately; values outside 2..7 make the
             * logger use INFO (4), so 0 or 9 both give INFO while Params still stores the raw
             * number.
             */
            public Builder witLogLevel(int logLevel) {
                this.logLevel = logLevel;
                LocalAsrLog.setLevel(logLevel);
                return this;
            }

            /**
             * Each call makes a new Params from the current fields, so one Builder can produce
             * several independent snapshots.
             */
            public Params build(){
                return new Params(this);
            }
        }
    }

}
