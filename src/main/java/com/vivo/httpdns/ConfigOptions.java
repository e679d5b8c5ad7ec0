/*
 * Holds an int bit set of sensitivity options built through Builder, with isSensitive and
 * isSensitiveStrict each testing one bit.
 */
package com.vivo.httpdns;

/**
 * 配置选项
 */
public class ConfigOptions {

    /** 选项标志 */
    protected int flags;

    public ConfigOptions(Builder builder) {
        flags = builder.flag;
    }

    public boolean isSensitive() {
        return hasFlag(flags, Flags.SENSITIVE);
    }

    public boolean isSensitiveStrict() {
        return hasFlag(flags, Flags.STRICT);
    }

    private boolean hasFlag(int flags, int flag) {
        return (flags & flag) != 0;
    }

    /**
     * 选项标志
     */
    public interface Flags {

        /** 空标志 */
        int NONE = 0x0000;

        int SENSITIVE = 0x0001;

        int STRICT = 0x0002;

        /** 所有标志 */
        int ALL = 0xffff;
    }

    public static final class Builder {
        private int flag;

        public ConfigOptions build() {
            return new ConfigOptions(this);
        }

        /**
         * Replaces the whole flag value rather than adding to it; SENSITIVE | STRICT (3) makes
         * both checks true, and a builder never given a value yields 0, so both are false.
         */
        public Builder setSensitiveFlag(int flag) {
            this.flag = flag;
            return this;
        }
    }
}
