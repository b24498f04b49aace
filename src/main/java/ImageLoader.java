/*
 * Loads an image resource by name through the MIDP Image API, logging each attempt with a running
 * counter, and returns null when loading fails with IOException.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
    private static int loadCount = 0;

    public static final Image loadImage(String imageName) {
        Image image = null;
        try {
            // Incremented before loading, so failed attempts are numbered too.
            loadCount++;
            image = Image.createImage(imageName);
            System.out.println( loadCount + "." + imageName + "\t loaded" );
        } catch (IOException e) {
            System.out.println( loadCount + "." + imageName + "\t load failed" );
        }
        return image;
    }
}
