package com.valnerio.helpdesk.testing;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the framework's own TabHost run: Robolectric's built-in shadow puts tab buttons into the
 * TabHost instead of its TabWidget and never selects a tab, which the main screen relies on.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {
}
