/*
 * Draws a knob over a round base and turns touches on the left half of the view into four-way
 * D-pad key codes. onTouch takes the angle from the base centre to the finger, moves the knob to
 * the finger or pins it to the base's rim, and stores the matching code in keyCode. A
 * StickRepeatThread, started from updateLayout, reads keyCode and running to resend the held code
 * and to signal its release. A lift less than 300 ms after a touch that reached the rim also sends
 * one ACTION_MULTIPLE event. blockedRects must be set before the first down or move event.
 */
package com.torvizo.wkremote.client.Control.gamepad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.torvizo.wkremote.client.R;

/**
 * 遥杆
 *
 */
public final class GamePadStick extends GamePadElement {
    /**
     * 摇杆背景位置
     */
    private float[] baseCenter;
    /**
     * 摇杆位置
     */
    private float stickStartX;
    private float stickStartY;
    /**
     * Holds the knob's top-left x and y, and at index 2 half its bitmap height, which is used to
     * centre the knob on a point.
     */
    private float[] stickPos;
    private int width = 0;
    private int height = 0;
    private Bitmap stickBitmap;
    private Bitmap baseBitmap;
    /**
     * While false, the next down or move places the base at the touch point and then locks it
     * again.
     */
    private boolean baseLocked = true;
    private float baseX;
    private float baseY;
    public Rect bounds = new Rect();
    private GamePadListener listener = null;
    Rect[] blockedRects = null;
    int keyCode = 0;
    boolean running = true;
    /**
     * Time of the latest down or move; it lets a lift tell a quick flick from a hold.
     */
    private long touchTime = 0;
    /**
     * Set only while the finger is outside the base radius, and cleared on lift.
     */
    private Direction pendingDirection = null;
    /**
     * Only the repeat thread updates this copy, to notice when keyCode changes.
     */
    int lastKeyCode = 0;
    Thread repeatThread = new StickRepeatThread(this);

    public GamePadStick(Context context, int width, int height) {
        super();
        this.width = width;
        this.height = height;
        this.stickBitmap = loadBitmap(context, R.drawable.game_stick);
        this.baseBitmap = loadBitmap(context, R.drawable.game_stick_bottom);
        // The base's top-left corner is placed at fixed fractions of the view size.
        this.baseX = this.width * 0.0859375f;
        this.baseY = this.height * 0.33194444f;
        updateLayout();
    }

    private void updateLayout() {
        // Holds the base centre x and y and its radius (half its height). Integer division drops
        // the odd pixel, so a 201 px base gives a radius of 100.
        this.baseCenter = new float[] {
                baseBitmap.getWidth() / 2 + baseX,
                baseBitmap.getHeight() / 2 + baseY,
                baseBitmap.getHeight() / 2};
        this.stickStartX = baseCenter[0] - stickBitmap.getWidth() / 2;
        this.stickStartY = baseCenter[1] - stickBitmap.getHeight() / 2;
        this.stickPos = new float[]{stickStartX, stickStartY, stickBitmap.getHeight() / 2};
        this.bounds = hitRect(this.baseBitmap, (int) baseX, (int) baseY);
        // Starts the thread that polls keyCode every 200 ms.
        repeatThread.start();
    }

    @Override
    public final void draw(Canvas canvas) {
        canvas.drawBitmap(this.baseBitmap, this.baseX, this.baseY, null);
        canvas.drawBitmap(this.stickBitmap, this.stickPos[0], this.stickPos[1], null);
    }

    /**
     * 角度转方向
     */
    private static Direction directionFromAngle(int degrees) {
        // Each 90-degree sector maps to one direction. Exactly 0, 45, 135, 225, 315 and 360 match
        // no test and return null, which keyCodeOf turns into 0.
        Direction direction = null;
        if (degrees < 45 && degrees > 0 || degrees < 360 && degrees > 315) {
            direction = Direction.RIGHT;
        } else if (degrees < 225 && degrees > 135) {
            direction = Direction.LEFT;
        } else if (degrees < 135 && degrees > 45) {
            direction = Direction.UP;
        } else if (degrees < 315 && degrees > 225) {
            direction = Direction.DOWN;
        }
        return direction;
    }

    /**
     * Turns onTouch's angle in radians, which runs from -π to π with y pointing down, into degrees
     * counter-clockwise. Example: a finger straight above gives -π/2, rounded to -90, returned as
     * 90 (UP). Straight below gives 90, which becomes 180 - 90 + 180 = 270 (DOWN).
     */
    private static int angleToDegrees(float angle) {
        int value = (int) Math.round(180 * (angle / Math.PI));
        if (value < 0) {
            value = -value;
        } else {
            value = 180 - value + 180;
        }
        return value;
    }

    @Override
    public final void onTouch(MotionEvent e) {
        // The right half belongs to the buttons, so the knob goes back to rest and keyCode clears;
        // the repeat thread then sends the release.
        if (e.getX() > width / 2) {
            stickPos[0] = stickStartX;
            stickPos[1] = stickStartY;
            keyCode = 0;
            return;
        } else if (e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_MOVE) {
            touchTime = System.currentTimeMillis();
            // A touch inside any blocked rectangle is ignored without moving the knob.
            for (Rect rect : blockedRects) {
                if (rect.contains((int) e.getX(), (int) e.getY())) {
                    return;
                }
            }
            // 未锁定时，把摇杆底座移到触摸位置
            if (!baseLocked) {
                // Centres the base on the finger and keeps it at least one radius from the left
                // and top edges. If less than a diameter remains below, the base moves up to three
                // radii from the bottom.
                baseX = e.getX() - baseCenter[2];
                baseY = e.getY() - baseCenter[2];
                if (baseX < baseCenter[2]) {
                    baseX = baseCenter[2];
                }
                if (baseY < baseCenter[2]) {
                    baseY = baseCenter[2];
                }
                if (height - baseY < baseCenter[2] * 2) {
                    baseY = height - baseCenter[2] * 3;
                }
                updateLayout();
                baseLocked = !baseLocked;
                return;
            }
            float dx = baseCenter[0];
            float dy = baseCenter[1];
            float ex = e.getX();
            float ey = e.getY();
            // acos gives 0..π, and the sign flips when the finger is above the centre. A touch
            // exactly on the centre divides zero by zero; the NaN rounds to 0, becomes 360 degrees
            // and yields no direction.
            float angle = (float) Math.acos((ex - dx) / (float) Math.sqrt(Math.pow(ex - dx, 2) + Math.pow(dy - ey, 2)));
            if (ey < dy) {
                angle = -angle;
            }
            // Inside the base radius the knob follows the finger; outside, it sits on the rim at
            // the same angle and the direction is kept for a flick.
            if (Math.sqrt(Math.pow(baseCenter[0] - (int) e.getX(), 2) +
                    Math.pow(baseCenter[1] - (int) e.getY(), 2)) < baseCenter[2]) {
                stickPos[0] = (int) e.getX() - stickPos[2];
                stickPos[1] = (int) e.getY() - stickPos[2];
            } else {
                pendingDirection = directionFromAngle(angleToDegrees(angle));
                // 摇杆放在底座圆周上: X = R*cos(θ) + A, Y = R*sin(θ) + B
                stickPos[0] = baseCenter[0] + (float) (baseCenter[2] * Math.cos(angle)) - stickPos[2];
                stickPos[1] = (float) (baseCenter[2] * Math.sin(angle)) + baseCenter[1] - stickPos[2];
            }
            // keyCode is set whether or not the finger left the base, so any offset from the
            // centre holds a direction.
            this.keyCode = keyCodeOf(directionFromAngle(angleToDegrees(angle)));
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            if (System.currentTimeMillis() - touchTime < 300 && pendingDirection != null) {
                dispatchKey(keyCodeOf(pendingDirection), KeyEvent.ACTION_MULTIPLE);
            }
            pendingDirection = null;
            stickPos[0] = stickStartX;
            stickPos[1] = stickStartY;
            this.keyCode = 0;
        }
    }

    @Override
    public final void setListener(GamePadListener listener) {
        this.listener = listener;
    }

    /**
     * A null direction gives 0, which the repeat thread treats as no key held.
     */
    private static int keyCodeOf(Direction direction) {
        int keyCode = 0;
        if (direction != null) {
            switch (direction) {
                case LEFT:
                    keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
                    break;
                case RIGHT:
                    keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
                    break;
                case UP:
                    keyCode = KeyEvent.KEYCODE_DPAD_UP;
                    break;
                case DOWN:
                    keyCode = KeyEvent.KEYCODE_DPAD_DOWN;
                    break;
            }
        }
        return keyCode;
    }

    /**
     * Called from the UI thread on lift and from the repeat thread; without a listener it does
     * nothing.
     */
    final void dispatchKey(int keyCode, int keyAction) {
        if (null != listener) {
            listener.onStick(keyCode, keyAction);
        }
    }

    public enum Direction {
        UP("up"), DOWN("down"), LEFT("left"), RIGHT("right");

        String value;

        Direction(String value) {
            this.value = value;
        }
    }
}
