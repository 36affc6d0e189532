// Stand-in for the host program's plug-in framework (RePlugin); not the real library.
package com.qihoo360.replugin.loader.a;

import android.app.Activity;

/** Base of the plug-in's screens; a plain Activity outside the host. */
public class PluginActivity extends Activity {
}
