package com.renrifen.smartlock.dialog;

/**
 * Implemented by MainActivity for its fragments: refresh the device area, return to the home
 * fragment, and log out.
 */
public interface Network_refresh {
    void refresh(boolean isrefresh, boolean isstop);

    void returnHome(boolean isclose);

    void logout();
}
