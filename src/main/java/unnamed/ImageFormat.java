/*
 * Its lower-cased constant name becomes the format query parameter of image URLs.
 */
package unnamed;

/**
 * The format an image is asked for from the image server.
 */
public enum ImageFormat {
    JPEG, PNG, GIF, THUMBNAIL;
}
