package com.jalsano.app.mvpmodels;

/**
 * Part of the home data; nothing reads its fields.
 */
public class HomeHotkeyword {
}
