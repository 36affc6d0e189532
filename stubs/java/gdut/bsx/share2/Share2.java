// Stand-in for the Share2 sharing library (gdut.bsx.share2); not the real library.
package gdut.bsx.share2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Shares one file through the system share sheet (ACTION_SEND in a chooser). */
public class Share2 {
    private final Builder b;

    private Share2(Builder builder) {
        this.b = builder;
    }

    public void shareBySystem() {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType(b.contentType)
                .putExtra(Intent.EXTRA_STREAM, b.fileUri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        b.activity.startActivity(Intent.createChooser(send, b.title));
    }

    public static class Builder {
        private final Activity activity;
        private String contentType;
        private Uri fileUri;
        private String title;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setShareFileUri(Uri fileUri) {
            this.fileUri = fileUri;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Share2 build() {
            return new Share2(this);
        }
    }
}
