// Stand-in for the host program's plug-in framework (RePlugin); not the real library.
package com.qihoo360.replugin;

import android.app.ActivityThread;
import android.content.Context;

public class RePlugin {
    /** The Context the host hands to the plug-in; here the running application's context. */
    public static Context getHostContext() {
        return ActivityThread.currentApplication();
    }
}
