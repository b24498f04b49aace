// Something that draws itself on a Graphics; BitmapFont is one.
public abstract class Renderable {
}
