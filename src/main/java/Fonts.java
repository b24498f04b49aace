// The text and image tools shared by the game's screens.
public interface Fonts {
    TextPainter textPainter = new TextPainter();
    TextDrawer textDrawer = new TextDrawer();
    TextDrawer roundFont = new TextDrawer();

    ImageProcessor imageFilter = new ImageProcessor();
    ImageProcessor imageTransformer = imageFilter;

    int textColor = 0xFFFFFF;
    int highlightColor = 0xFFCC00;
    int dimColor = 0x669900;

    // the round banner's style
    int STYLE_ROUND = TextDrawer.WIDE;
}
