// Stand-in for GPUImage's GPUImageVignetteFilter (gpuimage-library), on the CPU. Distances are in
// 0..1 image coordinates from the centre: pixels nearer than start keep their colour, pixels from
// end on take the vignette colour, and between the two they fade smoothly toward it.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

public class GPUImageVignetteFilter extends GPUImageFilter {
    private final float centerX, centerY;
    private final float[] color;
    private float start;
    private final float end;

    public GPUImageVignetteFilter(PointF center, float[] color, float start, float end) {
        this.centerX = center.x;
        this.centerY = center.y;
        this.color = color.clone();
        this.start = start;
        this.end = end;
    }

    public void setVignetteStart(float start) {
        this.start = start;
    }

    @Override
    void adjust(float[] rgb, float x, float y) {
        float d = (float) Math.hypot(x - centerX, y - centerY);
        float f;
        if (d <= start)
            f = 0f;
        else if (d >= end)
            f = 1f;
        else {
            float t = (d - start) / (end - start);
            f = t * t * (3f - 2f * t);
        }
        for (int i = 0; i < 3; i++)
            rgb[i] += (color[i] - rgb[i]) * f;
    }
}
