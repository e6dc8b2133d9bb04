// Stand-in for androidx.core's ContextCompat (androidx.core is not served by Maven Central): only
// getColor, which the question screen calls. The app's minSdk is 23, where Context.getColor exists.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
