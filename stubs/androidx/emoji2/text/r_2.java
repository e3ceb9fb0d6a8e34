package androidx.emoji2.text;

/**
 * Stand-in for the emoji library's font configuration (the library isn't on this build's class
 * path): it holds the loader that fetches the emoji font.
 */
public class r_2 {
    public final q_2 a;

    public r_2(q_2 a) {
        this.a = a;
    }
}
