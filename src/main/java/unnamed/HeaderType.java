/*
 * Kinds of list header; HeaderBase checks them to skip the book controls or to switch how book
 * icons are shown.
 */
package unnamed;

enum HeaderType {
    SELF_MEDIA,
    NORMAL_CHANNEL,
    CHANNEL_GROUP,
    PUSH_LIST,
}
