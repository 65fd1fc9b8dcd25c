// Stand-in for GPUImage's GPUImageView (gpuimage-library): instead of a GL surface it shows the
// filtered image, rendered on the CPU by its GPUImage, in an inner ImageView fitted to the view.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.util.AttributeSet;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class GPUImageView extends FrameLayout {
    private final GPUImage gpuImage;
    private final ImageView imageView;

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gpuImage = new GPUImage(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImage(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
        imageView.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
    }

    public void setFilter(GPUImageFilter filter) {
        gpuImage.setFilter(filter);
        imageView.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }
}
