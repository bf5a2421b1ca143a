/*
 * Java proxy for a settings object that lives on the native side of a Seq bridge and is known here
 * only by an integer handle. Every getter and setter is native, so no field value is cached in
 * Java, and toString, hashCode and equals read each of the 31 fields across the bridge on every
 * call. Objects come either from the public constructor, which creates a fresh native object, or
 * from the package-private one, which wraps a handle the native side already owns, such as a
 * result of Vc.prepare.
 */
package vc;

import go.Seq;

public final class Settings implements Seq.Proxy {
    static {
        Vc.touch();
    }

    /**
     * Handle of the native object; every accessor and the Seq reference tracking work through it.
     */
    private final int refnum;

    /**
     * Raises the native-side reference count before the handle crosses the bridge, so the object
     * stays alive while the other side holds it, and returns the same handle.
     */
    @Override
    public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * Wraps an existing native object by handle; trackGoRef ties that reference to this proxy so
     * it can be released once the proxy is no longer reachable.
     */
    Settings(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    /**
     * Asks the native side for a new object and tracks its handle the same way as the wrapping
     * constructor.
     */
    public Settings() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    /**
     * Creates a native Settings object and returns its handle.
     */
    private static native int __New();

    /**
     * Each get and set pair reads or writes one field of the native object, so a value set here is
     * what later getters, toString and equals see.
     */
    public final native String getF1();
    public final native void setF1(String v);

    public final native String getT6();
    public final native void setT6(String v);

    public final native String getF2();
    public final native void setF2(String v);

    /**
     * Package lists are held as single strings; this class does not split or check them.
     */
    public final native String getDisallowPackage();
    public final native void setDisallowPackage(String v);

    public final native String getF3();
    public final native void setF3(String v);

    public final native String getAllowPackage();
    public final native void setAllowPackage(String v);

    public final native String getF4();
    public final native void setF4(String v);

    public final native String getF5();
    public final native void setF5(String v);

    public final native String getR4();
    public final native void setR4(String v);

    public final native String getT4();
    public final native void setT4(String v);

    public final native String getF6();
    public final native void setF6(String v);

    public final native String getSP();
    public final native void setSP(String v);

    public final native String getF7();
    public final native void setF7(String v);

    public final native String getR6();
    public final native void setR6(String v);

    public final native String getE6();
    public final native void setE6(String v);

    public final native String getF8();
    public final native void setF8(String v);

    public final native String getF9();
    public final native void setF9(String v);

    /**
     * MTU is the only int field; all the others are strings, which is why equals compares it with
     * != and hashCode boxes it.
     */
    public final native int getMTU();
    public final native void setMTU(int v);

    public final native String getF10();
    public final native void setF10(String v);

    public final native String getF11();
    public final native void setF11(String v);

    public final native String getDNS();
    public final native void setDNS(String v);

    public final native String getF12();
    public final native void setF12(String v);

    public final native String getE4();
    public final native void setE4(String v);

    public final native String getF13();
    public final native void setF13(String v);

    public final native String getF14();
    public final native void setF14(String v);

    public final native String getF15();
    public final native void setF15(String v);

    public final native String getF16();
    public final native void setF16(String v);

    public final native String getF17();
    public final native void setF17(String v);

    public final native String getF18();
    public final native void setF18(String v);

    public final native String getF19();
    public final native void setF19(String v);

    public final native String getF20();
    public final native void setF20(String v);


    /**
     * Appends every field as name:value followed by a comma, the last one included, giving e.g.
     * Settings{F1:a,T6:null,...,F20:b,}; null fields print as null.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Settings").append("{");
        b.append("F1:").append(getF1()).append(",");
        b.append("T6:").append(getT6()).append(",");
        b.append("F2:").append(getF2()).append(",");
        b.append("DisallowPackage:").append(getDisallowPackage()).append(",");
        b.append("F3:").append(getF3()).append(",");
        b.append("AllowPackage:").append(getAllowPackage()).append(",");
        b.append("F4:").append(getF4()).append(",");
        b.append("F5:").append(getF5()).append(",");
        b.append("R4:").append(getR4()).append(",");
        b.append("T4:").append(getT4()).append(",");
        b.append("F6:").append(getF6()).append(",");
        b.append("SP:").append(getSP()).append(",");
        b.append("F7:").append(getF7()).append(",");
        b.append("R6:").append(getR6()).append(",");
        b.append("E6:").append(getE6()).append(",");
        b.append("F8:").append(getF8()).append(",");
        b.append("F9:").append(getF9()).append(",");
        b.append("MTU:").append(getMTU()).append(",");
        b.append("F10:").append(getF10()).append(",");
        b.append("F11:").append(getF11()).append(",");
        b.append("DNS:").append(getDNS()).append(",");
        b.append("F12:").append(getF12()).append(",");
        b.append("E4:").append(getE4()).append(",");
        b.append("F13:").append(getF13()).append(",");
        b.append("F14:").append(getF14()).append(",");
        b.append("F15:").append(getF15()).append(",");
        b.append("F16:").append(getF16()).append(",");
        b.append("F17:").append(getF17()).append(",");
        b.append("F18:").append(getF18()).append(",");
        b.append("F19:").append(getF19()).append(",");
        b.append("F20:").append(getF20()).append(",");
        b.append("}");
        return b.toString();
    }

    /**
     * Arrays.hashCode over the same 31 values that equals compares, in a fixed order, so equal
     * objects hash alike; null strings contribute 0 and MTU is boxed to Integer.
     */
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {getF1(), getT6(), getF2(), getDisallowPackage(), getF3(), getAllowPackage(), getF4(), getF5(), getR4(), getT4(), getF6(), getSP(), getF7(), getR6(), getE6(), getF8(), getF9(), getMTU(), getF10(), getF11(), getDNS(), getF12(), getE4(), getF13(), getF14(), getF15(), getF16(), getF17(), getF18(), getF19(), getF20() });
    }

    /**
     * The instanceof test also rejects null; fields are then compared in declaration order and the
     * first mismatch returns false.
     */
    @Override public boolean equals(Object o) {
    if (o == null || !(o instanceof Settings)) {
        return false;
    }
    Settings that = (Settings)o;
        // Two nulls count as equal, null against a value does not, and otherwise String.equals
        // decides; the strings come back from native calls, so reference comparison would not be
        // enough.
        if (this.getF1() == null) {
            if (that.getF1() != null) {
                return false;
            }
        } else if (!this.getF1().equals(that.getF1())) {
            return false;
        }
        if (this.getT6() == null) {
            if (that.getT6() != null) {
                return false;
            }
        } else if (!this.getT6().equals(that.getT6())) {
            return false;
        }
        if (this.getF2() == null) {
            if (that.getF2() != null) {
                return false;
            }
        } else if (!this.getF2().equals(that.getF2())) {
            return false;
        }
        if (this.getDisallowPackage() == null) {
            if (that.getDisallowPackage() != null) {
                return false;
            }
        } else if (!this.getDisallowPackage().equals(that.getDisallowPackage())) {
            return false;
        }
        if (this.getF3() == null) {
            if (that.getF3() != null) {
                return false;
            }
        } else if (!this.getF3().equals(that.getF3())) {
            return false;
        }
        if (this.getAllowPackage() == null) {
            if (that.getAllowPackage() != null) {
                return false;
            }
        } else if (!this.getAllowPackage().equals(that.getAllowPackage())) {
            return false;
        }
        if (this.getF4() == null) {
            if (that.getF4() != null) {
                return false;
            }
        } else if (!this.getF4().equals(that.getF4())) {
            return false;
        }
        if (this.getF5() == null) {
            if (that.getF5() != null) {
                return false;
            }
        } else if (!this.getF5().equals(that.getF5())) {
            return false;
        }
        if (this.getR4() == null) {
            if (that.getR4() != null) {
                return false;
            }
        } else if (!this.getR4().equals(that.getR4())) {
            return false;
        }
        if (this.getT4() == null) {
            if (that.getT4() != null) {
                return false;
            }
        } else if (!this.getT4().equals(that.getT4())) {
            return false;
        }
        if (this.getF6() == null) {
            if (that.getF6() != null) {
                return false;
            }
        } else if (!this.getF6().equals(that.getF6())) {
            return false;
        }
        if (this.getSP() == null) {
            if (that.getSP() != null) {
                return false;
            }
        } else if (!this.getSP().equals(that.getSP())) {
            return false;
        }
        if (this.getF7() == null) {
            if (that.getF7() != null) {
                return false;
            }
        } else if (!this.getF7().equals(that.getF7())) {
            return false;
        }
        if (this.getR6() == null) {
            if (that.getR6() != null) {
                return false;
            }
        } else if (!this.getR6().equals(that.getR6())) {
            return false;
        }
        if (this.getE6() == null) {
            if (that.getE6() != null) {
                return false;
            }
        } else if (!this.getE6().equals(that.getE6())) {
            return false;
        }
        if (this.getF8() == null) {
            if (that.getF8() != null) {
                return false;
            }
        } else if (!this.getF8().equals(that.getF8())) {
            return false;
        }
        if (this.getF9() == null) {
            if (that.getF9() != null) {
                return false;
            }
        } else if (!this.getF9().equals(that.getF9())) {
            return false;
        }
        // Primitive field, compared by value with no null case.
        if (this.getMTU() != that.getMTU()) {
            return false;
        }
        if (this.getF10() == null) {
            if (that.getF10() != null) {
                return false;
            }
        } else if (!this.getF10().equals(that.getF10())) {
            return false;
        }
        if (this.getF11() == null) {
            if (that.getF11() != null) {
                return false;
            }
        } else if (!this.getF11().equals(that.getF11())) {
            return false;
        }
        if (this.getDNS() == null) {
            if (that.getDNS() != null) {
                return false;
            }
        } else if (!this.getDNS().equals(that.getDNS())) {
            return false;
        }
        if (this.getF12() == null) {
            if (that.getF12() != null) {
                return false;
            }
        } else if (!this.getF12().equals(that.getF12())) {
            return false;
        }
        if (this.getE4() == null) {
            if (that.getE4() != null) {
                return false;
            }
        } else if (!this.getE4().equals(that.getE4())) {
            return false;
        }
        if (this.getF13() == null) {
            if (that.getF13() != null) {
                return false;
            }
        } else if (!this.getF13().equals(that.getF13())) {
            return false;
        }
        if (this.getF14() == null) {
            if (that.getF14() != null) {
                return false;
            }
        } else if (!this.getF14().equals(that.getF14())) {
            return false;
        }
        if (this.getF15() == null) {
            if (that.getF15() != null) {
                return false;
            }
        } else if (!this.getF15().equals(that.getF15())) {
            return false;
        }
        if (this.getF16() == null) {
            if (that.getF16() != null) {
                return false;
            }
        } else if (!this.getF16().equals(that.getF16())) {
            return false;
        }
        if (this.getF17() == null) {
            if (that.getF17() != null) {
                return false;
            }
        } else if (!this.getF17().equals(that.getF17())) {
            return false;
        }
        if (this.getF18() == null) {
            if (that.getF18() != null) {
                return false;
            }
        } else if (!this.getF18().equals(that.getF18())) {
            return false;
        }
        if (this.getF19() == null) {
            if (that.getF19() != null) {
                return false;
            }
        } else if (!this.getF19().equals(that.getF19())) {
            return false;
        }
        if (this.getF20() == null) {
            if (that.getF20() != null) {
                return false;
            }
        } else if (!this.getF20().equals(that.getF20())) {
            return false;
        }
        // All 31 fields matched.
        return true;
    }

}
