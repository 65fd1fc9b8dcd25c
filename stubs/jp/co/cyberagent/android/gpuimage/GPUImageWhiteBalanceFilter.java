// Stand-in for GPUImage's GPUImageWhiteBalanceFilter (gpuimage-library), on the CPU. The
// temperature is in kelvin with 5000 as neutral: lower turns the picture cooler (bluer), higher
// warmer (more red and yellow). The tint moves green: negative adds green, positive takes it away
// (magenta); it is on a scale of about -100..100, so the small values the editor passes barely show.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageWhiteBalanceFilter extends GPUImageFilter {
    private final float warmth;
    private final float tint;

    public GPUImageWhiteBalanceFilter(float temperature, float tint) {
        // 4000 K gives -0.1, 6000 K +0.1, 8000 K +0.3.
        this.warmth = (temperature - 5000f) / 10000f;
        this.tint = tint / 100f;
    }

    @Override
    void adjust(float[] rgb, float x, float y) {
        rgb[0] *= 1f + warmth;
        rgb[1] *= 1f + warmth * 0.3f - tint;
        rgb[2] *= 1f - warmth;
    }
}
