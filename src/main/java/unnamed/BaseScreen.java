package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Default no-op screen hooks; subclasses override only the ones they need.
 */
public class BaseScreen {
    public void setPaused(boolean paused) {}
    public boolean isModal() { return false; }
    public void onFocus(boolean focus) {}
    public void onStart() {}
    public void onPointer(int key, boolean focus) {}
    public void onKeyEvent(int key, boolean focus) {}
    public boolean isKeyDown(int key) { return false; }
    public void onKey(int key) {}
    /**
     * Reads nothing from the stream and prints "Default".
     */
    public void load(DataInputStream dins) throws IOException { System.out.println("Default"); }
    public void onEnter() {}
    public void onExit() {}
    public void onUpdate() {}
    public void onRender() {}
    public void onAction(int action) {}
    public void onSelect(int action) {}
    public void reset() {}

}
