// Stand-in for CircleTextImageView (com.thinkcool, not served by any registry): an ImageView that
// crops its picture to fill (CENTER_CROP).
package com.thinkcool.circletextimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture stays rectangular here, while the real view clips it to a circle and can draw text.
 */
public class CircleTextImageView extends ImageView {

    public CircleTextImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
