/*
 * Copies files out of the app's assets.
 */
package com.melleLin.util;

import android.content.res.AssetManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AssetsUtil {
    /**
     * Writes the bytes of asset name to destPath, replacing any file there.
     */
    public static void copyAssetFile(AssetManager assets, String name, String destPath) throws IOException {
        try (InputStream in = assets.open(name); OutputStream out = new FileOutputStream(destPath)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
