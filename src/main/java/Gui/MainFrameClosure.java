/*
 * Routes the main window's close request to the controller's exitGui, so shutdown goes through the
 * controller.
 */
package Gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MainFrameClosure extends WindowAdapter {
    private final MainFrame mainFrame;

    MainFrameClosure(MainFrame mainFrame) {
        this.mainFrame = mainFrame;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        mainFrame.controller.exitGui();
    }
}
