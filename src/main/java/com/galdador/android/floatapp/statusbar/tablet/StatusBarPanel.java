/*
 * A one-method hit test; each implementer decides which of its views count as content.
 */
package com.galdador.android.floatapp.statusbar.tablet;

/**
 * A panel that tells touches on its content from touches outside it; RecentsActivity's
 * TouchOutsideListener dismisses the panel for the latter.
 */
public interface StatusBarPanel {
    public boolean isInContentArea(int x, int y);
}
