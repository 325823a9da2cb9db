package unnamed;

/**
 * A text piece with a start and end range and a highlight flag.
 */
public class TitleItem {
    public String text;
    public int start;
    public int end;
    public boolean highlight;

    public TitleItem(String text, int start, int end) {
        // highlight defaults to false.
        this(text, start, end, false);
    }

    public TitleItem(String text, int start, int end, boolean highlight) {
        this.text = text;
        this.start = start;
        this.end = end;
        this.highlight = highlight;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TitleItem titleItem = (TitleItem) o;

        // All four fields must match. Null texts are equal to each other.
        return start == titleItem.start
                && end == titleItem.end
                && highlight == titleItem.highlight
                && !(text != null ? !text.equals(titleItem.text) : titleItem.text != null);

    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares.
        int result = text != null ? text.hashCode() : 0;
        result = 31 * result + start;
        result = 31 * result + end;
        result = 31 * result + (highlight ? 1 : 0);
        return result;
    }
}
