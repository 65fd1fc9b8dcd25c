// Stand-in for GPUImage's GPUImageContrastFilter (gpuimage-library), on the CPU: contrast 1 keeps
// the image, above 1 spreads values away from mid-grey, below 1 pulls them toward it (0 = all grey).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageContrastFilter extends GPUImageFilter {
    private final float contrast;

    public GPUImageContrastFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    void adjust(float[] rgb, float x, float y) {
        for (int i = 0; i < 3; i++)
            rgb[i] = (rgb[i] - 0.5f) * contrast + 0.5f;
    }
}
