// Stand-in for the support library's FragmentActivity: Glide 3.7.0 checks for it; the app uses androidx.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {}
