/*
 * Shares through the system chooser from the running activity: an image file as a content URI
 * of the app's FileProvider (files and cache directories, see res/xml/soul_share_paths.xml), or
 * plain text.
 */
package org.cocos2dx.javascript.Soul;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import org.cocos2dx.javascript.SDKWrapper;

import java.io.File;
import java.io.FileNotFoundException;

public class SoulShare {
    public static void ShareImage(String path) throws FileNotFoundException {
        File file = new File(path);
        if (!file.isFile()) throw new FileNotFoundException(path);
        Activity activity = SDKWrapper.getInstance().getActivity();
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public static void ShareText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Activity activity = SDKWrapper.getInstance().getActivity();
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
