/*
 * Static entry points into the native library: loading the class initializes Seq and then runs
 * _init once. register passes Java callbacks, prepare turns a configuration string into Settings,
 * start takes a descriptor as a long, and stop and reload follow it.
 */
package vc;

import go.Seq;

public abstract class Vc  {
    static {
        Seq.touch();
        _init();
    }

    private Vc() {} // uninstantiable

    // touch is called by bound classes to initialize this package
    public static void touch() {}

    private static native void _init();

    public static native void register(IRegister r);

    public static native String version();

    public static native void start(long tunFd);

    public static native Settings prepare(String configuration);

    public static native void stop();

    public static native String reload(String configuration);

    /**
     * Proxy for an IRegister implemented on the native side, held by handle and tracked like
     * Settings; every method is a native call.
     */
    private static final class proxyIRegister implements Seq.Proxy, IRegister {
        private final int refnum;

        @Override
        public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }

        proxyIRegister(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

        @Override public native int buildVersion();
        @Override public native String findPKG(int uid);
        @Override public native int findUID(int protocol, String saddr, int sport, String daddr, int dport);
        @Override public native String interfaceGetter();
        @Override public native void protect(int fd);
    }
}
