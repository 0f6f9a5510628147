package com.jeremyfeinstein.slidingmenu.lib;

/** Stand-in for the SlidingMenu library's SlidingMenu: the app only declares a field of this type. */
public class SlidingMenu {
}
