package com.valnerio.helpdesk.testing;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Lets the framework's own TabHost.TabSpec run (see RealTabHostShadow). */
@Implements(TabHost.TabSpec.class)
public class RealTabSpecShadow {
}
