/*
 * Loads sprite atlases from the assets folder atlas/: a name.json descriptor holding a frames
 * object and an optional texture name, plus the decoded texture. Atlases are cached by name in a
 * static map under synchronization. Frames are looked up by key, and findNumberedFrames gathers a
 * prefix followed by digits into an ordered list for Animation.
 */
package engine;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public final class TextureAtlas {

    public static final HashMap<String, TextureAtlas> CACHE = new HashMap<>();

    public final Bitmap texture;
    public final HashMap<String, AtlasFrame> frames;

    public TextureAtlas(Bitmap texture, HashMap<String, AtlasFrame> frames) {
        this.texture = texture;
        this.frames = frames;
    }

    public static synchronized TextureAtlas loadAtlas(AssetManager assets, String name) {
        // Failures are never cached; they are logged and return null, so a later call tries again.
        TextureAtlas cached = CACHE.get(name);
        if (cached != null) {
            return cached;
        }
        try {
            String json = readText(assets, "atlas/" + name + ".json");
            JSONObject root = new JSONObject(json);
            JSONObject framesJson = root.getJSONObject("frames");

            // The texture defaults to name.png, and any "atlas/" in it is removed because that
            // folder is prefixed below.
            String textureName = root.optString("texture", name + ".png")
                    .replace("atlas/", "");
            Bitmap texture;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try (InputStream in = assets.open("atlas/" + textureName,
                    AssetManager.ACCESS_STREAMING)) {
                texture = BitmapFactory.decodeStream(in, null, opts);
            } catch (IOException e) {
                // If the named texture cannot be opened, name.png is tried; if that fails too, the
                // IOException reaches the outer catch.
                try (InputStream in = assets.open("atlas/" + name + ".png")) {
                    texture = BitmapFactory.decodeStream(in, null, opts);
                }
            }
            // decodeStream returns null for data it cannot decode, and that case is turned into a
            // failure.
            if (texture == null) {
                throw new IOException("could not decode atlas texture " + name);
            }

            HashMap<String, AtlasFrame> map = new HashMap<>(framesJson.length() * 2);
            java.util.Iterator<String> keys = framesJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject f = framesJson.getJSONObject(key);
                // x, y, w and h are required, and a missing one throws and makes the whole load
                // fail; ox and oy default to 0, sw and sh default to w and h (untrimmed), and rot
                // defaults to false.
                int w = f.getInt("w");
                int h = f.getInt("h");
                map.put(key, new AtlasFrame(
                        f.getInt("x"), f.getInt("y"), w, h,
                        f.optInt("ox", 0), f.optInt("oy", 0),
                        f.optInt("sw", w), f.optInt("sh", h),
                        f.optBoolean("rot", false)));
            }

            TextureAtlas atlas = new TextureAtlas(texture, map);
            CACHE.put(name, atlas);
            Log.i("Atlas", "loaded atlas " + name + " (" + map.size()
                    + " frames, " + texture.getWidth() + "x" + texture.getHeight() + ")");
            return atlas;
        } catch (Exception e) {
            Log.e("Atlas", "failed to load atlas " + name, e);
            return null;
        }
    }

    public static String readText(AssetManager assets, String path) throws IOException {
        try (InputStream in = assets.open(path)) {
            // The buffer is sized from available(), so at most that many bytes are read.
            int size = in.available();
            byte[] buffer = new byte[size];
            int read = 0;
            while (read < size) {
                int n = in.read(buffer, read, size - read);
                // End of stream stops the loop early, and the string is built only from the bytes
                // actually read.
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(buffer, 0, read, StandardCharsets.UTF_8);
        }
    }

    public AtlasFrame getFrame(String name) {
        return frames.get(name);
    }

    public ArrayList<AtlasFrame> findNumberedFrames(String prefix) {
        java.util.ArrayList<String> keysArr = new java.util.ArrayList<>();
        for (String key : frames.keySet()) {
            // The key must be longer than the prefix and start with it, leaving a suffix of at
            // least one character.
            if (key.length() <= prefix.length() || !key.startsWith(prefix)) {
                continue;
            }
            String suffix = key.substring(prefix.length());
            if (suffix.isEmpty()) {
                continue;
            }
            boolean numeric = true;
            // Only keys whose suffix is all digits are kept.
            for (int i = 0; i < suffix.length(); i++) {
                char ch = suffix.charAt(i);
                if (ch < '0' || ch > '9') {
                    numeric = false;
                    break;
                }
            }
            if (numeric) {
                keysArr.add(key);
            }
        }
        // The keys are sorted as strings, so unpadded numbers order as run1, run10, run2.
        java.util.Collections.sort(keysArr);
        ArrayList<AtlasFrame> out = new ArrayList<>(keysArr.size());
        for (String key : keysArr) {
            out.add(frames.get(key));
        }
        return out;
    }
}
