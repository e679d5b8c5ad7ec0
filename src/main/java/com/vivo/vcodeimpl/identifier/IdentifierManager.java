package com.vivo.vcodeimpl.identifier;

/**
 * The device ids the SDK puts into uploads, read from the host app's identifier. Which ids may be
 * sent is set per module through setIdentifier flags: 1 did, 2 vaid/oaid/aaid, 4 the rest; without
 * flags every id is sent. Missing ids are empty strings.
 */
public final class IdentifierManager {
    public static final int FLAG_DID = 1;
    public static final int FLAG_OAID = 2;
    public static final int FLAG_OTHER = 4;

    private volatile IIdentifier identifier;
    private volatile int flags = FLAG_DID | FLAG_OAID | FLAG_OTHER;

    private IdentifierManager() {
    }

    private static class Holder {
        private static final IdentifierManager INSTANCE = new IdentifierManager();
    }

    public static IdentifierManager getInstance() {
        return Holder.INSTANCE;
    }

    public void setIdentifier(IIdentifier identifier) {
        this.identifier = identifier;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    private interface Getter {
        String get(IIdentifier id);
    }

    private String read(int flag, Getter getter) {
        IIdentifier id = identifier;
        if (id == null || (flags & flag) == 0) {
            return "";
        }
        try {
            String v = getter.get(id);
            return v == null ? "" : v;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public String getDid() {
        return read(FLAG_DID, IIdentifier::getDid);
    }

    public String getVaid() {
        return read(FLAG_OAID, IIdentifier::getVaid);
    }

    public String getAaid() {
        return read(FLAG_OAID, IIdentifier::getAaid);
    }

    public String getOaid() {
        return read(FLAG_OAID, IIdentifier::getOaid);
    }

    public String getAsid() {
        return read(FLAG_OTHER, IIdentifier::getAsid);
    }

    public String getEmmcid() {
        return read(FLAG_OTHER, IIdentifier::getEmmcid);
    }

    public String getGaid() {
        return read(FLAG_OTHER, IIdentifier::getGaid);
    }

    public String getGuid() {
        return read(FLAG_OTHER, IIdentifier::getGuid);
    }

    public String getSn() {
        return read(FLAG_OTHER, IIdentifier::getSN);
    }
}
