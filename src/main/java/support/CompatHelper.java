package support;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.content.res.ColorStateList;
import android.util.Log;

import androidx.emoji2.text.FontRequestEmojiCompatConfig;
import androidx.emoji2.text.FontRequestMetadataLoader;

/**
 * Static helpers for colours and the emoji font, and, as an instance, the callback that an emoji
 * font load reports to.
 */
public class CompatHelper {
    /** Authority of the downloadable fonts provider that serves the emoji font. */
    public static final String FONT_PROVIDER = "com.google.android.gms.fonts";

    public static ColorStateList getColorStateList(Context context, int id) {
        return context.getColorStateList(id);
    }

    /** The emoji font configuration, or null when the device has no emoji font provider. */
    public static FontRequestEmojiCompatConfig createFontConfig(Context context) {
        ProviderInfo provider = context.getPackageManager().resolveContentProvider(FONT_PROVIDER, 0);
        return provider == null ? null : new FontRequestEmojiCompatConfig(new FontRequestMetadataLoader(context, provider));
    }

    /** Without the font, emoji are drawn with the system font. */
    public void onLoadFailed(Throwable thrown) {
        Log.w("Emoji", "emoji font not loaded", thrown);
    }
}
