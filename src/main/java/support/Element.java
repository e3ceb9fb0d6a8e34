package support;

/** Element type of the array that DialogCallback's third constructor takes as its owner. */
public final class Element {
}
