// Stand-in for the Share2 sharing library (gdut.bsx.share2); not the real library.
package gdut.bsx.share2;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileUtil {
    /**
     * Content Uri of a file for other apps to read, served by the app's FileProvider with the
     * authority "<package>.fileProvider" (it must be declared in the manifest). contentType is
     * accepted as the callers pass it; the Uri does not depend on it.
     */
    public static Uri getFileUri(Context context, String contentType, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
    }
}
