import java.util.Vector;

// Lines of the debug log, shown by GameScreen's log viewer.
public final class Log {
    static Vector entries = new Vector();

    static String[] getLines() {
        String[] lines = new String[entries.size()];
        entries.copyInto(lines);
        return lines;
    }
}
