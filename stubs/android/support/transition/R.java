package android.support.transition;

/** Stand-in for the support library's generated R class (served only as an AAR); it holds no ids. */
public final class R {
    private R() {
    }
}
