package com.ivy.pixelview;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the pixel camera helper under its shrunk names (the library is not served).
 * The camera is a device: a helper built on a preview size gets no frame and has no camera to
 * switch to. A helper built on a Bitmap pixelates it for real at the size set by a(float) and, on
 * f(), hands the listener the .ipi text: a "columns rows" line, rows of colour indices, a
 * "line: n" colour count, then the n "#AARRGGBB index" colours.
 */
public class h {
    public interface a_2 {
        void onImageCaptured(byte[] jpeg);

        void onIpiStringCreated(String ipi, Bitmap bitmap);

        void onError(String error);
    }

    private final GPUImageView view;
    private final Bitmap source;
    private float pixelSize = 1;
    private a_2 listener;

    public h(Activity activity, GPUImageView view, GPUImageView.b_2 size) {
        this.view = view;
        this.source = null;
    }

    public h(Activity activity, GPUImageView view, Bitmap bitmap) {
        this.view = view;
        this.source = bitmap;
    }

    /**
     * Maps a progress of 0..100 onto min..max.
     */
    public static float a(int progress, float min, float max) {
        return min + (max - min) * progress / 100f;
    }

    public void a(float pixelSize) {
        this.pixelSize = Math.max(1, pixelSize);
        if (source != null) {
            view.setImageBitmap(pixelate(new StringBuilder()));
        }
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public boolean d() {
        return false;
    }

    public boolean e() {
        return false;
    }

    public void f() {
        if (source == null) {
            listener.onError("No camera on this device");
            return;
        }
        StringBuilder ipi = new StringBuilder();
        Bitmap bitmap = pixelate(ipi);
        listener.onIpiStringCreated(ipi.toString(), bitmap);
    }

    // Averages each block of pixelSize pixels, rounding channels to 6 levels so that the picture
    // keeps a small palette.
    private Bitmap pixelate(StringBuilder ipi) {
        int block = Math.max(1, Math.round(pixelSize));
        int cols = Math.max(1, source.getWidth() / block), rows = Math.max(1, source.getHeight() / block);
        int[] pixels = new int[source.getWidth() * source.getHeight()];
        source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        int[] cells = new int[cols * rows];
        Map<Integer, Integer> palette = new LinkedHashMap<>();
        ipi.append(cols).append(' ').append(rows);
        for (int r = 0; r < rows; r++) {
            ipi.append('\n');
            for (int c = 0; c < cols; c++) {
                long red = 0, green = 0, blue = 0;
                int n = 0;
                for (int y = r * block; y < Math.min((r + 1) * block, source.getHeight()); y++) {
                    for (int x = c * block; x < Math.min((c + 1) * block, source.getWidth()); x++) {
                        int p = pixels[y * source.getWidth() + x];
                        red += (p >> 16) & 0xFF;
                        green += (p >> 8) & 0xFF;
                        blue += p & 0xFF;
                        n++;
                    }
                }
                int color = 0xFF000000 | level(red / n) << 16 | level(green / n) << 8 | level(blue / n);
                cells[r * cols + c] = color;
                if (!palette.containsKey(color)) {
                    palette.put(color, palette.size());
                }
                ipi.append(c == 0 ? "" : " ").append(palette.get(color));
            }
        }
        ipi.append("\nline: ").append(palette.size());
        for (Map.Entry<Integer, Integer> e : palette.entrySet()) {
            ipi.append('\n').append(String.format("#%08X %d", e.getKey(), e.getValue()));
        }
        return Bitmap.createBitmap(cells, cols, rows, Bitmap.Config.ARGB_8888);
    }

    private static int level(long channel) {
        return (int) (Math.round(channel / 51.0) * 51);
    }
}
