/*
 * Makes four-character picture codes. getBitmap picks a new random code, keeps it in the shared
 * instance, and draws it onto a 160x60 bitmap with random colour, skew and position, then adds
 * four random lines across it. getCode returns the code from the latest getBitmap, so it must be
 * read after the draw the user saw, and any later draw replaces it.
 */
package com.almevel.android.hscomm3.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图形验证码：每次getBitmap生成新的随机码并绘制，getCode返回最近一次的码
 */
public class VerificationCode {

    private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
    private static final int CODE_LENGTH = 4;
    private static final int WIDTH = 160, HEIGHT = 60;
    private static final int LINE_NUMBER = 4;

    private static VerificationCode instance;

    private final Random random = new Random();
    private String code = "";

    public static synchronized VerificationCode getInstance() {
        if (instance == null) {
            instance = new VerificationCode();
        }
        return instance;
    }

    public Bitmap getBitmap() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            sb.append(CHARS[random.nextInt(CHARS.length)]);
        }
        code = sb.toString();

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(HEIGHT * 0.6f);
        paint.setFakeBoldText(true);
        // step is 160 / 5 = 32, so glyph i starts at x = 32*i + 16 plus 0 to 9. The four glyphs
        // start between 16 and 121, which leaves the right edge free for the last glyph's width.
        int step = WIDTH / (CODE_LENGTH + 1);
        for (int i = 0; i < CODE_LENGTH; i++) {
            paint.setColor(randomColor());
            // Skew falls in [-0.5, 0.5) and is set again for each glyph, so each character leans
            // its own way.
            paint.setTextSkewX(random.nextFloat() - 0.5f);
            // The baseline is 60 * 0.7 = 42 shifted by -5 to +4, and the text size is 36, so every
            // glyph stays inside the 60-pixel height.
            canvas.drawText(String.valueOf(code.charAt(i)), step * i + step / 2 + random.nextInt(10),
                    HEIGHT * 0.7f + random.nextInt(10) - 5, paint);
        }
        // 干扰线
        paint.setStrokeWidth(2);
        for (int i = 0; i < LINE_NUMBER; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
                    random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    public String getCode() {
        return code;
    }

    private int randomColor() {
        // Each channel is below 160, which keeps text and lines dark enough to stand out on the
        // white background.
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}
