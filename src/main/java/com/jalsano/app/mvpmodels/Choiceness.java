package com.jalsano.app.mvpmodels;

/**
 * Entry of the choiceness list; nothing reads its fields.
 */
public class Choiceness {
}
