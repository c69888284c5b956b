package com.dralara.android;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.ActionBarContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * The start (README): runs the app in Robolectric from its launcher, follows each started
 * activity until one stays, writes a PNG of that screen to target/start.png and prints the
 * activity's name and its visible texts. Run with: mvn -q test -Dtest=AppStart
 * Robolectric's pixel drawing has no native library for every machine (Linux on Arm), so the
 * PNG is drawn here from the laid-out views: backgrounds, texts, images, buttons and fields.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Activity shown = new AppDriver().start();
        View root = shown.getWindow().getDecorView();
        BufferedImage image = new BufferedImage(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        draw(g, root, 0, 0);
        File png = new File("target/start.png");
        ImageIO.write(image, "png", png);
        System.out.println("Shown: " + shown.getClass().getName());
        for (String text : AppDriver.visibleTexts(root)) {
            System.out.println("  " + text);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }

    private static Integer colorOf(Object drawable) {
        if (drawable instanceof ColorDrawable) return ((ColorDrawable) drawable).getColor();
        if (drawable instanceof GradientDrawable && ((GradientDrawable) drawable).getColor() != null) {
            return ((GradientDrawable) drawable).getColor().getDefaultColor();
        }
        return null;
    }

    private static void draw(Graphics2D g, View v, int x, int y) {
        if (v.getVisibility() != View.VISIBLE) return;
        x += v.getLeft() - v.getScrollX();
        y += v.getTop() - v.getScrollY();
        int w = v.getWidth(), h = v.getHeight();
        Integer fill = colorOf(v.getBackground());
        if (v instanceof ActionBarContainer) {
            // its background only forwards to the theme's colour, which the container keeps
            fill = colorOf(ReflectionHelpers.getField(v, "mBackground"));
        }
        if (fill != null) {
            g.setColor(new Color(fill, true));
            g.fillRect(x, y, w, h);
        }
        if (v instanceof ImageView) {
            g.setColor(new Color(0xE0E0E0));
            g.fillRect(x, y, w, h);
        }
        if (v instanceof Button || v instanceof EditText) {
            g.setColor(new Color(0x9E9E9E));
            g.setStroke(new BasicStroke(1));
            if (v instanceof Button) g.drawRoundRect(x, y, w - 1, h - 1, 8, 8);
            else g.drawLine(x, y + h - 2, x + w, y + h - 2);
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            boolean hint = t.getText().length() == 0 && t.getHint() != null;
            CharSequence text = hint ? t.getHint() : t.getText();
            if (text.length() > 0) {
                g.setColor(new Color(hint ? t.getCurrentHintTextColor() : t.getCurrentTextColor(), true));
                g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.round(t.getTextSize())));
                int tx = x + t.getTotalPaddingLeft();
                int ty = y + (h + Math.round(t.getTextSize() * 0.7f)) / 2;
                if (t.getLineCount() > 1) ty = y + t.getTotalPaddingTop() + Math.round(t.getTextSize());
                g.drawString(text.toString(), tx, ty);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) draw(g, group.getChildAt(i), x, y);
        }
    }
}
