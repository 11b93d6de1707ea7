/*
 * Opens a URL in whichever app handles a view intent for it, and can check beforehand whether any
 * such app exists.
 */
package com.galvarex;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class SIFWebBrowse
{
    public void LaunchWebBrowserWithURL(String url)
    {
        MabLog.msg("Launch web browser with URL called in Java class WebBrowse");

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        MabActivity.getInstance().startActivity(browserIntent);
    }

    /**
     * Asks the package manager for activities that match a view intent with MATCH_DEFAULT_ONLY.
     * True means at least one would accept the URL, a check that LaunchWebBrowserWithURL does not
     * make itself.
     */
    public boolean CanOpenURL(String url)
    {
        MabLog.msg("Can open URL called in Java class WebBrowse");

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        final PackageManager pkg_manager = MabActivity.getInstance().getBaseContext().getPackageManager();
        List<ResolveInfo>activities = pkg_manager.queryIntentActivities(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);

        return activities.size() > 0;
    }
}
