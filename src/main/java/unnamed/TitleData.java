/*
 * Carries one title string, built from a LabelEvent and displayed by WebToolbarView.
 */
package unnamed;

public class TitleData implements ContentItem {
    public String title;
}
