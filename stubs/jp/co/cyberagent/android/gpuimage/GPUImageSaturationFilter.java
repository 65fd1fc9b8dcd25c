// Stand-in for GPUImage's GPUImageSaturationFilter (gpuimage-library), on the CPU: mixes each pixel
// with its grey (luminance) value; 0 is grey, 1 keeps the image, above 1 deepens the colours.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSaturationFilter extends GPUImageFilter {
    private final float saturation;

    public GPUImageSaturationFilter(float saturation) {
        this.saturation = saturation;
    }

    @Override
    void adjust(float[] rgb, float x, float y) {
        float grey = 0.2126f * rgb[0] + 0.7152f * rgb[1] + 0.0722f * rgb[2];
        for (int i = 0; i < 3; i++)
            rgb[i] = grey + (rgb[i] - grey) * saturation;
    }
}
