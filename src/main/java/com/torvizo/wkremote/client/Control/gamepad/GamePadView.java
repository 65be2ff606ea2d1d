/*
 * A SurfaceView that hosts the gamepad. Once the surface exists, it builds the stick and seven
 * buttons from the view's current size, gives them the listener passed to the constructor, and
 * starts a thread that redraws every element about every 50 ms. Each touch event goes to every
 * element in list order, and each element checks its own hit area. surfaceDestroyed stops the
 * render loop and the stick's repeat thread and empties the element list.
 */
package com.torvizo.wkremote.client.Control.gamepad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.torvizo.wkremote.client.Control.gamepad.GamePadElement.GamePadListener;
import com.torvizo.wkremote.client.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 手柄界面
 */
public final class GamePadView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private Context context;
    private Thread thread;
    private boolean running = true;
    private SurfaceHolder holder;
    /**
     * Holds the canvas locked for the current frame; only run uses it.
     */
    private Canvas canvas;
    private Paint paint;
    /**
     * Filled in surfaceCreated and cleared in surfaceDestroyed. Both the render thread and touch
     * handling iterate it, and its order is the drawing order.
     */
    private List<GamePadElement> elements = new LinkedList<>();
    private GamePadStick stick;
    private GamePadButton buttonA;
    private GamePadButton buttonB;
    private GamePadButton buttonX;
    private GamePadButton buttonY;
    private GamePadButton buttonStart;
    private GamePadButton buttonSelect;
    private GamePadButton buttonBack;
    private GamePadListener listener;

    public GamePadView(Context context,GamePadListener listener) {
        super(context);
        setKeepScreenOn(true);
        this.context = context;
        holder = this.getHolder();
        holder.addCallback(this);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(this.getResources().getColor(R.color.game_pad_bg));
        setFocusable(true);
        setFocusableInTouchMode(true);
        setZOrderOnTop(true);
        // The listener is handed to the elements only in surfaceCreated, after they exist.
        this.listener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        running = true;
        // Positions depend on the size at this moment; surfaceChanged does not rebuild them.
        int screenW = this.getWidth();
        int screenH = this.getHeight();
        System.out.println("screenH=" + screenH + "---screenW=" + screenW);
        stick = new GamePadStick(this.context, screenW, screenH);
        // Positions are fractions of width and height. Example: a 1280 px width gives buttonA x =
        // 914.
        buttonA = new GamePadButton(this.context, screenW, screenH, 0.7140625f, 0.5708333f,
                KeyEvent.KEYCODE_BUTTON_A, R.drawable.game_button_a, R.drawable.game_button_a_press);
        buttonB = new GamePadButton(this.context, screenW, screenH, 0.8054687f, 0.4083333f,
                KeyEvent.KEYCODE_BUTTON_B, R.drawable.game_button_b, R.drawable.game_button_b_press);
        buttonX = new GamePadButton(this.context, screenW, screenH, 0.621875f, 0.4083333f,
                KeyEvent.KEYCODE_BUTTON_X, R.drawable.game_button_x, R.drawable.game_button_x_press);
        buttonY = new GamePadButton(this.context, screenW, screenH, 0.7140625f, 0.2305555f,
                KeyEvent.KEYCODE_BUTTON_Y, R.drawable.game_button_y, R.drawable.game_button_y_press);
        buttonSelect = new GamePadButton(this.context, screenW, screenH, 0.3921875f, 0.825f,
                KeyEvent.KEYCODE_BUTTON_SELECT, R.drawable.game_button_select, R.drawable.game_button_select_press);
        buttonStart = new GamePadButton(this.context, screenW, screenH, 0.51875f, 0.825f,
                KeyEvent.KEYCODE_BUTTON_START, R.drawable.game_button_start, R.drawable.game_button_start_press);
        buttonBack = new GamePadButton(this.context, screenW, screenH, 0.0234475f, 0.0416666f,
                0x11111, R.drawable.ic_back, R.drawable.ic_back);
        // The stick ignores touches from the select button's top-left corner to the bottom-right
        // of the view, and in a rectangle at the origin built from the back button's hit-rectangle
        // edges.
        Rect[] rects = {new Rect(buttonSelect.x,buttonSelect.y,screenW,screenH),
                new Rect(0, 0, buttonBack.hitRect.bottom, buttonBack.hitRect.right)};
        this.stick.blockedRects = rects;
        // The stick is added first, so it is drawn first and the buttons paint over it.
        elements.add(stick);
        elements.add(buttonA);
        elements.add(buttonB);
        elements.add(buttonX);
        elements.add(buttonY);
        elements.add(buttonStart);
        elements.add(buttonSelect);
        elements.add(buttonBack);
        thread = new Thread(this);
        thread.start();

        setOnGamePadListener(listener);
    }

    private void setOnGamePadListener(GamePadListener listener) {
        for (GamePadElement element : elements) {
            element.setListener(listener);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing both flags ends the render loop and the repeat loop at their next check, within
        // one sleep period.
        running = false;
        stick.running = false;
        elements.clear();
    }

    @Override
    public void run() {
        while (running) {
            try {
                // lockCanvas returns null while the surface is not ready; that frame is skipped,
                // but the loop still sleeps.
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    // Clears to transparent, then fills the whole view with the game_pad_bg colour
                    // before drawing the elements.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), paint);
                    Canvas canvas = this.canvas;
                    for (GamePadElement elem : elements) {
                        if (elem != null) {
                            elem.draw(canvas);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Posting only when a canvas was locked keeps lock and unlock paired. A drawing
                // exception is printed, and the frame is still posted.
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning true consumes every event, so the view keeps getting the move and up events of
        // the gesture.
        for (GamePadElement elem : elements) {
            if (elem != null) {
                elem.onTouch(e);
            }
        }

        return true;
    }
}
