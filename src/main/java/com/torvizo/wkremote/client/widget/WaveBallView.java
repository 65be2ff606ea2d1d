/*
 * Draws a circular ball filled with animated water up to a percentage level, topped by either a
 * percent label or an overlay image, and turns sensor readings into a tilt angle. A level sets the
 * water line (waterOffset) and the water colour; updateWavePath turns an elapsed time into a sine
 * outline at that line; onDraw clips that outline to a circle with a DST_IN bitmap mask.
 * onSizeChanged has to run before drawing, because it sets radius and creates the mask bitmap.
 * Several fields are package-private so other code in the package can update them.
 */
package com.torvizo.wkremote.client.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.torvizo.wkremote.client.R;

public class WaveBallView extends View implements SensorEventListener {

    long startTime;
    Path wavePath = new Path();
    /**
     * Half the inner width in pixels, set in onSizeChanged; the wave and the mask both live in a
     * 2*radius square.
     */
    int radius;
    int level;
    float rotation;
    int mode = WaveMode.TEXT_FULL;
    /**
     * Level requested by setLevel or setLevelSmooth; only setLevel also applies it at once.
     */
    int targetLevel;
    /**
     * Overlay alpha for the image modes; onDraw caps anything above 255.
     */
    int alpha = 0;
    float waveSpeed;
    private float waveHeight;

    private Point center = new Point();
    private Bitmap buffer;
    private int textSize = 0;
    /**
     * Y of the water line inside the square: 0 when full, 2*radius when empty.
     */
    private int waterOffset;

    private Paint maskPaint = new Paint();
    private Paint wavePaint = new Paint();
    private Paint textPaint = new Paint();
    private Context context;
    private Drawable hookOverlay;

    // rebuilds the wave outline for the given elapsed time
    static void updateWavePath(WaveBallView view, long elapsed) {
        float x = 0.0f;
        view.wavePath.reset();
        // The path starts bottom-left, follows the wave in 10 px steps, adds the exact right edge
        // so the last step never falls short, then closes along the bottom so everything below the
        // wave fills. At radius 100 the points are x = 0, 10 … 190, then 200.
        int size = view.radius * 2;
        view.wavePath.moveTo(0.0f, size);
        // waveSpeed (px per ms) times elapsed ms shifts the sine phase, so the crests travel along
        // x over time.
        float offset = view.waveSpeed * elapsed;
        for (; x < size; x += 10.0f) {
            view.wavePath.lineTo(x, view.waveY(x, offset));
        }
        view.wavePath.lineTo(size, view.waveY(size, offset));
        view.wavePath.lineTo(size, size);
        view.wavePath.close();
    }

    public WaveBallView(Context context) {
        this(context, null, 0);
    }

    @SuppressLint("NewApi")
    public WaveBallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        // From API 11 on, the view uses a software layer, and the saveLayer and DST_IN mask in
        // onDraw are rendered there.
        if (Build.VERSION.SDK_INT >= 11) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        textSize = 0;
        maskPaint.setColor(Color.BLACK);
        maskPaint.setStyle(Style.FILL_AND_STROKE);
        maskPaint.setAntiAlias(true);
        // DST_IN keeps the water already drawn only where the mask bitmap is opaque, which is
        // inside the circle.
        maskPaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));

        int sb_level_def = this.context.getResources().getColor(R.color.sb_level_def);
        wavePaint.setColor(sb_level_def);
        wavePaint.setStyle(Style.FILL_AND_STROKE);
        wavePaint.setAntiAlias(true);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Style.FILL);

        waveHeight = (float)dpToPx(4);
        // With xdpi 320, dpToPx(40) is 80, so the wave moves 0.08 px per ms.
        waveSpeed = (float)dpToPx(40) / 1000;
        hookOverlay = getResources().getDrawable(R.drawable.speedball_hook_overlay);
    }

    public WaveBallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public void setWaveHeightInDp(int dp) {
        waveHeight = dpToPx(dp);
    }

    public void setLevel(int level) {
        if (level > 100) {
            level = 100;
        } else if (level < 0) {
            // A negative level becomes 45, and anything above 100 is capped at 100.
            level = 45;
        }
        targetLevel = level;
        setLevelInternal(level);
    }

    public void setLevelSmooth(int level) {
        if (level > 100) {
            level = 100;
        } else if (level < 0) {
            level = 45;
        }
        // Only the target changes; level, waterOffset and colour stay as they were until
        // setLevelInternal is called.
        targetLevel = level;
    }

    final void setLevelInternal(int levelInternal) {
        level = levelInternal;
        // Radius 100 and level 40 give 200*60/100 = 120, so the water line sits 120 px from the
        // top of the 200 px square. Integer division truncates.
        waterOffset = radius * 2 * (100 - levelInternal) / 100;
        // The green channel falls as the level rises: 227 at level 0, 127 at level 100.
        wavePaint.setColor(Color.rgb(113, (227 - levelInternal), 255));
    }

    static final class WaveMode {
        protected WaveMode() {
        }

        public static final int TEXT_FULL = 1;
        public static final int TEXT_PERCENT = 2;
        public static final int TEXT_LEVEL = 3;
        public static final int IMAGE_HOOK = 4;
        public static final int IMAGE_BOUNDS = 5;
        public static final int IMAGE_ALPHA = 6;

        private static final int[] ALL_MODES = new int[] { TEXT_FULL, TEXT_PERCENT, TEXT_LEVEL,
                IMAGE_HOOK, IMAGE_BOUNDS, IMAGE_ALPHA };

        public static int[] values() {
            // Returns a copy so callers cannot alter the shared array.
            return ALL_MODES.clone();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both dimensions, so the view measures as a square sized by
        // its width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        printLog("onSizeChanged");
        if (w != h) {
            printLog("view is not a square!");
        }
        // Only the left padding is read; it is applied on both sides here and used for the top
        // offset in onDraw.
        int innerWidth = w - (getPaddingLeft() * 2);
        radius = innerWidth / 2;
        waterOffset = radius * 2 * (100 - level) / 100;
        // A new bitmap on each size change; it holds a filled circle that serves only as the alpha
        // mask for DST_IN, so its colour does not matter.
        buffer = Bitmap.createBitmap(radius * 2, radius * 2, Config.ARGB_8888);
        Canvas bufferCanvas = new Canvas(buffer);
        bufferCanvas.drawARGB(0, 0, 0, 0);
        bufferCanvas.drawCircle(radius, radius, radius, wavePaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int centerX = getWidth();
        int centerY = getHeight();
        center.x = centerX / 2;
        center.y = centerY / 2;

        // At level 4 or below, no water is drawn at all.
        if (level > 4) {
            int padLeft = getPaddingLeft();
            // saveLayer isolates the water so the mask affects only it; restore then composites
            // the result onto the view.
            canvas.saveLayer(padLeft, padLeft, centerX - padLeft, centerY
                    - padLeft, null, Canvas.ALL_SAVE_FLAG);
            canvas.translate(padLeft, padLeft);
            // Rotations of 0.0005 degrees or less are skipped.
            if (Math.abs(rotation) > 0.0005f) {
                canvas.rotate(rotation, radius, radius);
            }
            canvas.drawARGB(0, 0, 0, 0);
            canvas.drawPath(wavePath, wavePaint);
            canvas.drawBitmap(buffer, 0, 0, maskPaint);
            canvas.restore();
        }

        switch (mode) {
            case WaveMode.IMAGE_HOOK:
            case WaveMode.IMAGE_ALPHA:
            case WaveMode.IMAGE_BOUNDS:
                if (alpha > 255) {
                    hookOverlay.setAlpha(255);
                } else {
                    hookOverlay.setAlpha(alpha);
                }
                hookOverlay.setBounds(0, 0, getWidth(), getHeight());
                hookOverlay.draw(canvas);
                break;
            case WaveMode.TEXT_FULL:
            case WaveMode.TEXT_LEVEL:
            case WaveMode.TEXT_PERCENT:
            default:
                // A textSize of 0 means automatic: one fifth of the view width, e.g. 40 px for a
                // 200 px view.
                textPaint.setTextSize(textSize == 0 ? (float)(centerX / 5) : textSize);
                // The arithmetic yields level itself, so level 37 is shown as "37%".
                String text = String.format("%.0f", (float)level * 1 / 100 * 100);
                text += "%";
                float textWidth = textPaint.measureText(text, 0, text.length());
                // The baseline sits at 1.5 times center.x, three quarters of the way down a square
                // view; textSize/2 is 0 when the size is automatic.
                canvas.drawText(text, center.x - textWidth / 2, center.x * 1.5f - textSize / 2,
                        textPaint);
                break;
        }
    }

    final float waveY(float absX, float offset) {
        // The wave swings waveHeight above and below waterOffset, and screen y grows downward. The
        // phase advances 2π every 2*radius/0.9 px of x, about 222 px at radius 100.
        return (float)(waveHeight * Math.sin((0.9f * absX + offset) * Math.PI / radius) + waterOffset);
    }

    private void printLog(String logStr) {
    }

    private int dpToPx(int dp) {
        // Uses the physical horizontal dpi: with xdpi 240, 4 dp becomes round(4*1.5) = 6 px.
        float xdpi = getContext().getResources().getDisplayMetrics().xdpi;
        float pixcel = xdpi / 160;
        return Math.round(dp * pixcel);
    }

    SensorManager sensorManager;
    float tilt;

    @Override
    public void onSensorChanged(SensorEvent event) {
        float xAxis = event.values[0];
        float yAxis = event.values[1];
        float zAxis = event.values[2];
        // A z reading above 9.46 in magnitude resets tilt to 0.
        if (Math.abs(zAxis) > 9.46f) {
            tilt = 0;
        } else {
            // Tilt is the angle between the (x, y) reading and the y axis, acos(y/|xy|) in
            // degrees, negated unless x > 0 and clamped to ±60. For x = y = 1, acos(0.707) gives
            // 45.
            double tilt_tan_trigon = Math.sqrt((yAxis * yAxis + xAxis * xAxis));
            double tilt_rad = Math.acos(yAxis / tilt_tan_trigon);
            double tilt_deg = Math.toDegrees(tilt_rad);
            if (xAxis > 0)
                tilt = (float)tilt_deg;
            else
                tilt = (float)(-tilt_deg);
            if (tilt > 60.0f) {
                tilt = 60.0f;
            }
            if (tilt < -60.0f) {
                tilt = -60.0f;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    Runnable waveRunnable = new WaveBallAnimator(this);

}
