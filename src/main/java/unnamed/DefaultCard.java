/*
 * Adds nothing to QAItem, so instances behave as a QAItem does.
 */
package unnamed;

public class DefaultCard extends QAItem {
}
