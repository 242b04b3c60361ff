package elbedex.lib;

import android.content.Context;
import android.os.Looper;
import android.os.UserHandle;

import com.android.internal.content.PackageMonitor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// ShareActionProvider registers a PackageMonitor, and Robolectric 4.18.1 does not implement the
// IPackageManager call behind it on SDK 35; here registering does nothing, as no package changes.
@Implements(value = PackageMonitor.class, isInAndroidSdk = false)
public class ShadowPackageMonitor {
    @Implementation
    protected void register(Context context, Looper thread, UserHandle user, boolean externalStorage) {
    }
}
