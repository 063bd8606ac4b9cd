/*
 * A plain mutable holder with public fields and no checks on start or end.
 */
package pl.bramevex.myconf.common;

/**
 * A piece of text and the span laid over it from start to end.
 */
public class TextItem {
    public String text;
    public LinkSpan span;
    public int start;
    public int end;
}
