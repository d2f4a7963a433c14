// Stand-in for the LeanCloud push SDK's AVException (not served by any registry).
package com.avos.avoscloud;

/**
 * Unlike LeanCloud's AVException, this one carries no error code.
 */
public class AVException extends Exception {

    public AVException(String message) {
        super(message);
    }
}
