// Stand-in for the support library's Fragment: Glide 3.7.0 refers to it; the app uses androidx.
package android.support.v4.app;

public class Fragment {}
