package androidx.emoji2.text;

/**
 * Stand-in for the emoji library's font configuration (the served library keeps these members
 * to its own package): it holds the loader that fetches the emoji font.
 */
public class FontRequestEmojiCompatConfig {
    public final FontRequestMetadataLoader metadataLoader;

    public FontRequestEmojiCompatConfig(FontRequestMetadataLoader metadataLoader) {
        this.metadataLoader = metadataLoader;
    }
}
