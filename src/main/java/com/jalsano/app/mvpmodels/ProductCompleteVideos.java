package com.jalsano.app.mvpmodels;

import java.io.Serializable;

/**
 * A product video; nothing reads its fields.
 */
public class ProductCompleteVideos implements Serializable {
}
