/*
 * Stand-in for android.support.v7.app.AppCompatActivity (appcompat-v7). The served appcompat
 * versions need support-v4 >= 23, which breaks ActionBarSherlock; the app only uses the
 * FragmentActivity behaviour (onCreate/onDestroy, getSupportFragmentManager).
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
