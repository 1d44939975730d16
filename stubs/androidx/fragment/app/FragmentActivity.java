package androidx.fragment.app;

import android.app.Activity;

/**
 * Stand-in for androidx.fragment's FragmentActivity, used here only as an activity type.
 */
public class FragmentActivity extends Activity {
}
