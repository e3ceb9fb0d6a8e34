/*
 * Talks to the game server and, in a second role, serves as a table of drawable ids for tinting.
 * The singleton built from the app holds a two-thread pool, a main-thread handler, stored
 * preferences, the server base URL, the session token and the logged-in user. request makes
 * blocking JSON calls on worker threads, and postResult and postError hand the outcomes to the
 * main thread. The no-arg constructor reuses the same fields as int arrays of drawable ids, which
 * getTintList matches against. The static helpers build tint lists, tiled progress layers and
 * color filters.
 */
package R;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;

import com.alvivel.ekoloko.R;

import app.MainApp;
import graphics.ColorMixer;
import support.CompatHelper;
import tasks.ApiTask;
import widget.DrawableRegistry;
import widget.DrawableTint;
import widget.ThemeHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiClient {
    public static ApiClient instance;

    /**
     * Typed Object because each constructor stores a different kind of value here: an
     * ExecutorService, a Handler and SharedPreferences for the API instance, or int arrays for the
     * tint-table instance. Callers cast to the role they expect.
     */
    public final Object executor;
    public final Object mainHandler;
    public final Object prefs;

    /**
     * These hold Strings in the API instance and int arrays in the tint-table instance. logout and
     * the tasks cast token to String, while getTintList casts it to int[].
     */
    public Serializable baseUrl;
    public Serializable token;
    /**
     * Set after a successful login and cleared by logout. ScoreTask overwrites its coin and gem
     * totals after a saved score.
     */
    public Object user;

    /**
     * Lazy singleton: the app argument matters only on the first call, and later calls return the
     * existing client whatever they pass.
     */
    public static synchronized ApiClient getInstance(MainApp app) {
        if (instance == null) instance = new ApiClient(app);
        return instance;
    }

    public ApiClient(MainApp app) {
        // Two worker threads, so at most two tasks submitted here run at the same time.
        executor = Executors.newFixedThreadPool(2);
        mainHandler = new Handler(Looper.getMainLooper());
        prefs = app.getApplicationContext().getSharedPreferences("ekoloko", Context.MODE_PRIVATE);
        baseUrl = ((SharedPreferences) prefs).getString("base_url", "https://game-server.example");
        // The token defaults to an empty string, which request treats as no Authorization header
        // and logout treats as nothing to hand to its task.
        token = ((SharedPreferences) prefs).getString("token", "");
    }

    public void logout() {
        // The old token is captured before clearing, so it can still be handed to the background
        // task after the in-memory and stored copies are gone.
        String stale = (String) token;
        token = "";
        user = null;
        ((SharedPreferences) prefs).edit().remove("token").apply();
        // A null or empty token submits no task.
        if (stale != null && !stale.isEmpty()) {
            ((ExecutorService) executor).execute(new ApiTask(this, 2, stale));
        }
    }

    // ---- raw HTTP ----

    public JSONObject request(String method, String path, JSONObject body, String bearer) throws IOException, JSONException {
        // The path is concatenated to baseUrl as it stands, for example the base URL followed by
        // "/mobile/login".
        HttpURLConnection c = (HttpURLConnection) new URL((String) baseUrl + path).openConnection();
        try {
            c.setRequestMethod(method);
            c.setConnectTimeout(10_000);
            c.setReadTimeout(15_000);
            c.setRequestProperty("Accept", "application/json");
            // Authorization is sent only for a non-empty bearer; the login call passes null.
            if (bearer != null && !bearer.isEmpty()) c.setRequestProperty("Authorization", "Bearer " + bearer);
            if (body != null) {
                byte[] payload = body.toString().getBytes(StandardCharsets.UTF_8);
                c.setDoOutput(true);
                // Fixed-length mode needs the byte count of the UTF-8 payload, not the character
                // count, and must be set before the output stream is opened.
                c.setFixedLengthStreamingMode(payload.length);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream os = c.getOutputStream()) { os.write(payload); }
            }
            // Statuses of 400 and above are not thrown. The error body is parsed and returned like
            // a success, so callers must check the status in key "0".
            int code = c.getResponseCode();
            InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
            // getErrorStream can return null when the server sent no body. That becomes an empty
            // string and then an IOException carrying the HTTP code.
            String text = (in == null) ? "" : readAll(in);
            if (text.isEmpty()) throw new IOException("empty response (HTTP " + code + ")");
            // A JSON array response is wrapped so every caller sees a {"0": ..., "1": ...} object.
            String trimmed = text.trim();
            // For example "[5,6]" becomes {"0":0,"1":[5,6]}, so a caller reading the status from
            // "0" sees 0 and treats the reply as a success.
            if (trimmed.startsWith("[")) {
                return new JSONObject().put("0", 0).put("1", new JSONArray(trimmed));
            }
            // Text that is not a JSON object throws JSONException, which the callers catch
            // together with IOException.
            return new JSONObject(trimmed);
        } finally {
            // Runs on every path, including when an exception is thrown.
            c.disconnect();
        }
    }

    /**
     * Joins lines without separators, so "a\nb" reads as "ab". The reader closes the stream when
     * it is done.
     */
    private static String readAll(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) sb.append(line);
        }
        return sb.toString();
    }

    /**
     * Posting to the main-looper handler makes the ApiTask of kind 5 run on the main thread
     * instead of the calling worker.
     */
    public void postError(final ResultCallback cb, final String msg) {
        ((Handler) mainHandler).post(new ApiTask(cb, 5, msg));
    }

    /**
     * Same hand-off as postError, with an ApiTask of kind 4 carrying the result object.
     */
    public void postResult(final ResultCallback cb, final Object result) {
        ((Handler) mainHandler).post(new ApiTask(cb, 4, result));
    }

    /**
     * Maps server status codes 1, 2, 3, 5, 6 and 7 to fixed Hebrew messages. Any other value, such
     * as 4 or the -1 that callers use when key "0" is missing, gets the generic unknown-error
     * message.
     */
    public static String errorMessage(int status) {
        switch (status) {
            case 1:
                return "שם משתמש או סיסמה שגויים";
            case 2:
                return "החשבון חסום";
            case 3:
                return "החשבון לא הופעל";
            case 5:
                return "יש להתחבר מחדש";
            case 6:
                return "יותר מדי ניסיונות, נסו שוב בעוד כמה דקות";
            case 7:
                return "שגיאת שרת";
            default:
                return "שגיאה לא ידועה";
        }
    }

    // ---- drawable tinting ----

    public static boolean contains(int[] ids, int icon) {
        // Linear scan; an empty array always yields false.
        for (int id : ids) if (id == icon) return true;
        return false;
    }

    /**
     * ColorStateList picks the first state set that matches, so the order disabled, pressed,
     * focused, empty matters. The empty set matches every state and must stay last as the fallback
     * to selectedColor.
     */
    public static ColorStateList createTintList(Context ctx, int selectedColor) {
        int disabled = ThemeHelper.getThemeAttrColor(ctx, R.attr.tintControlHighlight);
        return new ColorStateList(
                new int[][]{ThemeHelper.DISABLED_STATE_SET, ThemeHelper.PRESSED_STATE_SET,
                        ThemeHelper.FOCUSED_STATE_SET, ThemeHelper.EMPTY_STATE_SET},
                new int[]{ThemeHelper.getDisabledThemeAttrColor(ctx, R.attr.tintButtonNormal),
                        ColorMixer.compositeColors(disabled, selectedColor),
                        ColorMixer.compositeColors(disabled, selectedColor),
                        selectedColor});
    }

    /**
     * Meant for the tint-table instance: the contains checks cast mainHandler, token and user to
     * int[], which holds only for objects built by the no-arg constructor. Ids are tested in order
     * and the first match wins; an id with no match returns null.
     */
    public ColorStateList getTintList(Context ctx, int iconIdOrColor) {
        if (iconIdOrColor == 2131165204) return CompatHelper.getColorStateList(ctx, R.color.tint_icon);
        if (iconIdOrColor == 2131165250) return CompatHelper.getColorStateList(ctx, R.color.tint_switch_track);
        if (iconIdOrColor == 2131165249) {
            int[][] states = new int[3][];
            int[] colors = new int[3];
            ColorStateList existing = ThemeHelper.getThemeAttrColorStateList(ctx, R.attr.tintSwitchThumbNormal);
            // A stateful themed thumb list supplies its own disabled and default colors. Otherwise
            // the disabled color is derived from the plain theme color.
            if (existing != null && existing.isStateful()) {
                states[0] = ThemeHelper.DISABLED_STATE_SET;
                colors[0] = existing.getColorForState(states[0], 0);
                // The checked entry sits before the empty set so that the catch-all fallback does
                // not hide it.
                states[1] = ThemeHelper.CHECKED_STATE_SET;
                colors[1] = ThemeHelper.getThemeAttrColor(ctx, R.attr.tintControlActivated);
                states[2] = ThemeHelper.EMPTY_STATE_SET;
                colors[2] = existing.getDefaultColor();
            } else {
                states[0] = ThemeHelper.DISABLED_STATE_SET;
                colors[0] = ThemeHelper.getDisabledThemeAttrColor(ctx, R.attr.tintSwitchThumbNormal);
                states[1] = ThemeHelper.CHECKED_STATE_SET;
                colors[1] = ThemeHelper.getThemeAttrColor(ctx, R.attr.tintControlActivated);
                states[2] = ThemeHelper.EMPTY_STATE_SET;
                colors[2] = ThemeHelper.getThemeAttrColor(ctx, R.attr.tintSwitchThumbNormal);
            }
            return new ColorStateList(states, colors);
        }
        if (iconIdOrColor == 2131165192) return createTintList(ctx, ThemeHelper.getThemeAttrColor(ctx, R.attr.tintButtonNormal));
        if (iconIdOrColor == 2131165186) return createTintList(ctx, 0);
        if (iconIdOrColor == 2131165191) return createTintList(ctx, ThemeHelper.getThemeAttrColor(ctx, R.attr.tintAccent));
        if (iconIdOrColor == 2131165245 || iconIdOrColor == 2131165246) return CompatHelper.getColorStateList(ctx, R.color.tint_spinner);
        if (contains((int[]) mainHandler, iconIdOrColor)) return ThemeHelper.getThemeAttrColorStateList(ctx, R.attr.tintControlNormal);
        if (contains((int[]) token, iconIdOrColor)) return CompatHelper.getColorStateList(ctx, R.color.tint_edit_text);
        if (contains((int[]) user, iconIdOrColor)) return CompatHelper.getColorStateList(ctx, R.color.tint_checkable);
        if (iconIdOrColor == 2131165242) return CompatHelper.getColorStateList(ctx, R.color.tint_seek_thumb);
        return null;
    }

    /**
     * Returns three layers for a progress bar, with indices 0, 1 and 2 tagged as background,
     * secondary progress and progress.
     */
    public static LayerDrawable createTiledLayers(DrawableRegistry registry, Context ctx, int sizeRes) {
        int size = ctx.getResources().getDimensionPixelSize(sizeRes);
        Drawable background = registry.getDrawable(ctx, R.drawable.progress_tile_bg);
        Drawable secondary = registry.getDrawable(ctx, R.drawable.progress_tile_secondary);
        BitmapDrawable backgroundLayer;
        BitmapDrawable progressLayer;
        // A bitmap drawable that is already exactly size by size pixels is reused. Anything else
        // is rasterized into a new size by size ARGB_8888 bitmap, for example 16 by 16 for a 16px
        // dimension.
        if (background instanceof BitmapDrawable && background.getIntrinsicWidth() == size
                && background.getIntrinsicHeight() == size) {
            backgroundLayer = (BitmapDrawable) background;
            // The progress layer is a separate BitmapDrawable over the same bitmap, so the
            // horizontal repeat set below does not change how the background layer draws.
            progressLayer = new BitmapDrawable(backgroundLayer.getBitmap());
        } else {
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            background.setBounds(0, 0, size, size);
            background.draw(canvas);
            backgroundLayer = new BitmapDrawable(bitmap);
            progressLayer = new BitmapDrawable(bitmap);
        }
        // Only the progress layer tiles, repeating the square tile across the bar's width.
        progressLayer.setTileModeX(Shader.TileMode.REPEAT);
        BitmapDrawable secondaryLayer;
        if (secondary instanceof BitmapDrawable && secondary.getIntrinsicWidth() == size
                && secondary.getIntrinsicHeight() == size) {
            secondaryLayer = (BitmapDrawable) secondary;
        } else {
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            secondary.setBounds(0, 0, size, size);
            secondary.draw(canvas);
            secondaryLayer = new BitmapDrawable(bitmap);
        }
        LayerDrawable layers = new LayerDrawable(new Drawable[]{backgroundLayer, secondaryLayer, progressLayer});
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.secondaryProgress);
        layers.setId(2, android.R.id.progress);
        return layers;
    }

    public static void applyColorFilter(Drawable drawable, int color, PorterDuff.Mode mode) {
        // mutate gives the drawable its own state, so the filter does not reach other drawables
        // loaded from the same resource.
        Drawable mutated = drawable.mutate();
        if (mode == null) {
            // A null mode falls back to the shared default mode.
            mode = DrawableTint.DEFAULT_MODE;
        }
        PorterDuffColorFilter filter;
        // The filter lookup is serialized across threads on DrawableTint.class.
        synchronized (DrawableTint.class) {
            filter = DrawableRegistry.getPorterDuffColorFilter(color, mode);
        }
        mutated.setColorFilter(filter);
    }

    // Tint-table instance: the same fields hold drawable id lists instead of API state.
    public ApiClient() {
        // getTintList reads only mainHandler, token and user from this instance; their ids select
        // the control-normal, edit-text and checkable tint lists.
        executor = new int[]{2131165260, 2131165258, 2131165184};
        mainHandler = new int[]{2131165208, 2131165243, 2131165215, 2131165210, 2131165211, 2131165214, 2131165213};
        prefs = new int[]{2131165257, 2131165259, 2131165201, 2131165253, 2131165254, 2131165255, 2131165256};
        baseUrl = new int[]{2131165233, 2131165199, 2131165232};
        token = new int[]{2131165251, 2131165261};
        user = new int[]{2131165187, 2131165193, 2131165188, 2131165194};
    }
}
