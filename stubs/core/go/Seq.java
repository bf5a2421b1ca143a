// Stand-in for gomobile's Java runtime (go.Seq), which is not served: only the members that the
// bindings in vc/ call. The Go library behind them is not here, so there is nothing to load or to
// keep alive across the language boundary.
package go;

public final class Seq {
  /** A Java object that stands for a Go object, known to Go by its refnum. */
  public interface Proxy {
    int incRefnum();
  }

  private Seq() {}

  /** Loads and initialises the Go library in the real runtime; here there is none. */
  public static void touch() {}

  /** Tells Go that obj holds refnum; no Go side holds references here. */
  public static void trackGoRef(int refnum, Proxy obj) {}

  /** Tells Go that refnum is handed on once more; no Go side counts them here. */
  public static void incGoRef(int refnum, Proxy obj) {}
}
