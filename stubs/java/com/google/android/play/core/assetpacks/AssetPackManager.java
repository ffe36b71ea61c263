package com.google.android.play.core.assetpacks;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of the Play Asset Delivery stand-in: an installed pack is a folder under the app's
 * files/assetpacks, its assets in the folder's assets.
 */
public class AssetPackManager {
    private final Context context;

    AssetPackManager(Context context) {
        this.context = context;
    }

    public Map<String, AssetPackLocation> getPackLocations() {
        Map<String, AssetPackLocation> locations = new HashMap<>();
        File[] packs = new File(context.getFilesDir(), "assetpacks").listFiles(File::isDirectory);
        for (int i = 0; packs != null && i < packs.length; i++) {
            locations.put(packs[i].getName(), new AssetPackLocation(new File(packs[i], "assets").getPath()));
        }
        return locations;
    }
}
