/*
 * Image view that draws its picture clipped to the largest circle centred in the view; in a
 * non-square view the circle's diameter is the shorter side.
 */
package com.fenlerix.myctu.exam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片按控件内切圆裁剪后绘制
 */
public class CicleAngleImageView extends ImageView {

    private Path path = new Path();

    public CicleAngleImageView(Context context) {
        super(context);
    }

    public CicleAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CicleAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // The path is reused across draws; without reset each frame would add another circle to
        // the clip shape.
        path.reset();
        // Example: a 200x100 view gives centre (100,50) and radius 50.
        path.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
        // The clip is set before super.onDraw so the image drawing itself is confined to the
        // circle.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
