/*
 * Builds new images from an existing MIDP Image, by nearest-neighbour resizing or grayscale
 * conversion. Both read the source into a packed ARGB int array, transform it, and build a new RGB
 * image with alpha processing enabled.
 */
import javax.microedition.lcdui.Image;

public final class ImageProcessor {
    private static int[] getPixels(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        // A scan length equal to the width packs rows contiguously, so pixel (x, y) sits at x + y
        // * width.
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    private static Image createRgbImage(int[] pixels, int width, int height) {
        return Image.createRGBImage(pixels, width, height, true);
    }

    // Nearest-neighbour scaling to the target size.
    public final Image resize(Image image, int targetWidth, int targetHeight) {
        int sourceWidth = image.getWidth();
        int sourceHeight = image.getHeight();
        int[] resizedPixels = new int[targetWidth * targetHeight];
        int[] pixels = getPixels(image);

        for (int y = 0; y < targetHeight; y++) {
            for (int x = 0; x < targetWidth; x++) {

                // Integer division floors, so with a source width of 4 and a target of 8, x = 5
                // maps to 2 and each source column repeats twice; since x < targetWidth, sourceX
                // stays below sourceWidth.
                int sourceX = x * sourceWidth / targetWidth;
                int sourceY = y * sourceHeight / targetHeight;
                resizedPixels[x + y * targetWidth] = pixels[sourceX + sourceY * sourceWidth];
            }
        }
        return createRgbImage(resizedPixels, targetWidth, targetHeight);
    }

    public final Image toGrayscale(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();

        int[] pixels = getPixels(image);

        int index = 0;
        int x = 0;
        int y = 0;
        int gray = 0;

        for (y = 0; y < height; y++) {
            for (x = 0; x < width; x++) {
                index = y * width + x;

                // Masking with 0xFF removes the sign bits that >> copies in, keeping alpha within
                // 0..255.
                int alpha = pixels[index] >> 24 & 0xFF;
                int red = pixels[index] >> 16 & 0xFF;
                int green = pixels[index] >> 8 & 0xFF;
                int blue = pixels[index] & 0xFF;

                // Luminance weights; alpha is kept unchanged.
                gray = (int)(0.299 * red + 0.587 * green + 0.114 * blue);
                // The weights sum to 1.0, so gray stays within 0..255; pure red 255 gives 76.
                pixels[y *  width + x] = alpha << 24 | gray << 16 | gray << 8 | gray;
            }
        }
        return createRgbImage(pixels, width, height);
    }
}
