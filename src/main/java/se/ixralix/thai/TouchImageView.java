package se.ixralix.thai;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of the single-picture dialog (single_img in single_touchimageview).
 */
public class TouchImageView extends ImageView
{
    public TouchImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
