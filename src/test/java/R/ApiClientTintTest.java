/*
 * Checks ApiClient's tint helpers under Robolectric against a context themed with AppTheme. One
 * test reads tint lists by drawable id and checks each list's colour in three states. Another
 * checks the three-layer drawable built by createTiledLayers. A third checks that applyColorFilter
 * sets the filter held in DrawableRegistry's cache.
 */
package R;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.ContextThemeWrapper;

import com.alvivel.ekoloko.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import widget.DrawableRegistry;

/** The tint table read against AppTheme (res/values/colors.xml; Material dark disabledAlpha 0.3). */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTintTest {
    static final int E = android.R.attr.state_enabled, P = android.R.attr.state_pressed,
            C = android.R.attr.state_checked, F = android.R.attr.state_focused;
    /**
     * Wrapping the application in AppTheme makes theme attribute lookups resolve against that
     * theme.
     */
    final Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    /** Disabled (no state), enabled+on, enabled only. */
    static void list(ColorStateList l, int on, int disabled, int onColor, int def) {
        // An empty state set lacks state_enabled, so it matches the disabled entry; the default of
        // 1 fails the check if no entry matches.
        assertEquals(disabled, l.getColorForState(new int[0], 1));
        assertEquals(onColor, l.getColorForState(new int[]{E, on}, 1));
        assertEquals(def, l.getColorForState(new int[]{E}, 1));
    }

    @Test
    public void tintListsComeFromTheTheme() {
        // getTintList is an instance method, while createTiledLayers and applyColorFilter are
        // called statically.
        ApiClient t = new ApiClient();
        // colour resources: disabled #FFBDBDBD, activated #FF2E7D32, normal #FF616161
        list(t.getTintList(ctx, 2131165204), P, 0xFFBDBDBD, 0xFF2E7D32, 0xFF616161);
        list(t.getTintList(ctx, 2131165250), C, 0xFFBDBDBD, 0xFF2E7D32, 0xFF616161);
        list(t.getTintList(ctx, 2131165245), P, 0xFFBDBDBD, 0xFF2E7D32, 0xFF616161);
        list(t.getTintList(ctx, 2131165242), P, 0xFFBDBDBD, 0xFF2E7D32, 0xFF616161);
        list(t.getTintList(ctx, 2131165251), F, 0xFFBDBDBD, 0xFF2E7D32, 0xFF616161);
        list(t.getTintList(ctx, 2131165187), C, 0xFFBDBDBD, 0xFF2E7D32, 0xFF616161);
        // theme attr tintControlNormal: one colour in every state
        list(t.getTintList(ctx, 2131165208), P, 0xFF616161, 0xFF616161, 0xFF616161);
        // switch thumb: switch_thumb #FFFAFAFA at alpha 0.3, activated when checked
        list(t.getTintList(ctx, 2131165249), C, 0x4DFAFAFA, 0xFF2E7D32, 0xFFFAFAFA);
        // createTintList: pressed/focused = highlight #40000000 over the selected colour
        list(t.getTintList(ctx, 2131165192), P, 0x4D9E9E9E, 0xFF767676, 0xFF9E9E9E);
        // Focused is #40000000 drawn over 0xFFFF8F00, so each channel becomes c × 191 / 255: 0xFF
        // gives 0xBF and 0x8F gives 0x6B. The disabled alpha 0x4D is 255 × 0.3 = 76.5, rounded to
        // 77.
        list(t.getTintList(ctx, 2131165191), F, 0x4D9E9E9E, 0xFFBF6B00, 0xFFFF8F00);
        // Expecting 0 for enabled-only shows a real entry of colour 0, since a lookup with no
        // match returns 1.
        list(t.getTintList(ctx, 2131165186), P, 0x4D9E9E9E, 0x40000000, 0);
        // This id gets no tint list.
        assertNull(t.getTintList(ctx, 2131165260));
    }

    @Test
    public void tiledLayersTileOnlyTheProgressLayer() {
        // Every layer's bitmap is as wide as the pixel size of the given dimension.
        LayerDrawable l = ApiClient.createTiledLayers(new DrawableRegistry(), ctx, android.R.dimen.app_icon_size);
        int size = ctx.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        assertEquals(3, l.getNumberOfLayers());
        int[] ids = {android.R.id.background, android.R.id.secondaryProgress, android.R.id.progress};
        for (int i = 0; i < 3; i++) {
            assertEquals(ids[i], l.getId(i));
            assertEquals(size, ((BitmapDrawable) l.getDrawable(i)).getBitmap().getWidth());
        }
        // Only the progress layer repeats across; the background layer has no tile mode.
        assertEquals(Shader.TileMode.REPEAT, ((BitmapDrawable) l.findDrawableByLayerId(android.R.id.progress)).getTileModeX());
        assertNull(((BitmapDrawable) l.findDrawableByLayerId(android.R.id.background)).getTileModeX());
    }

    @Test
    public void colorFilterIsTheCachedOneOnAMutatedDrawable() {
        Drawable d = ctx.getDrawable(R.drawable.progress_tile_bg);
        // A null mode falls back to SRC_IN.
        ApiClient.applyColorFilter(d, 0xFF123456, null);
        // assertSame shows the filter is the cached instance, not just an equal one.
        assertSame(DrawableRegistry.getPorterDuffColorFilter(0xFF123456, PorterDuff.Mode.SRC_IN), d.getColorFilter());
        ApiClient.applyColorFilter(d, 0xFF123456, PorterDuff.Mode.MULTIPLY);
        assertSame(DrawableRegistry.getPorterDuffColorFilter(0xFF123456, PorterDuff.Mode.MULTIPLY), d.getColorFilter());
        // A fresh drawable from the same resource has no filter, so the filter did not reach the
        // resource's shared state.
        assertNull(ctx.getDrawable(R.drawable.progress_tile_bg).getColorFilter());
    }
}
