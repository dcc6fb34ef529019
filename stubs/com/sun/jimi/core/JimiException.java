/*
 * Stand-in for Sun's Jimi image library (com.sun.jimi.core), which no package registry serves.
 * Only what Gui/PlotBoard.saveImage calls; the encoding is handed on to javax.imageio.
 */
package com.sun.jimi.core;

public class JimiException extends Exception {

    public JimiException(String message) {
        super(message);
    }
}
