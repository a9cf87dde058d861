/*
 * Holds an x and a y position as floats, both starting at zero; its setters and getters are
 * private, so only code inside the class can reach them.
 */
package com.Rendaza.findtheowl;

public class Figur {
    private float fXPosition = 0;
    private float fYPosition = 0;

    private void setXPosition(float XPos) {
        fXPosition = XPos;
    }
    private void setYPosition(float YPos) {
        fYPosition = YPos;
    }
    private float getXPosition() {
        return fXPosition;
    }
    private float getYPosition() {
        return fYPosition;
    }
}
